/*
 * Reports app launches to the ad tracker using event IDs from the SDK settings. The first-boot IDs
 * are sent once per install, tracked by a flag in private preferences, and the boot IDs are sent
 * on every call. Nothing is sent unless the settings report their event IDs as set.
 */
package com.galratix.asdk.api.dmp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;

import aiad.AiadTracker;

/**
 * 広告計測SDKへ起動イベントを渡します。
 */
public final class AiadSdkWrapper {

    private static final String PREFERENCES_NAME = "AiadSdkWrapper";
    private static final String FIRST_BOOT_SENT_KEY = "FirstBootSentKey";

    private AiadSdkWrapper() {
    }

    /**
     * イベントIDがすべて設定されている場合、初回起動イベントをインストールごとに一度、起動イベントを毎回渡します。
     */
    public static void init(final Context context) {
        DmmSdkSetting settings = DmmSdk.getSettings();
        if (!settings.isSetAiadEventId()) {
            return;
        }
        SharedPreferences pre = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // First-boot IDs go out before the boot IDs, so a first launch with first-boot 101 and
        // boot 201, 202 sends 101, 201, 202.
        if (!pre.getBoolean(FIRST_BOOT_SENT_KEY, false)) {
            for (Long id : settings.getFirstBootEventIds()) {
                AiadTracker.sendEvent(id);
            }
            // The flag is written only after every first-boot ID was sent; clearing app data
            // removes it, so they are sent again.
            pre.edit().putBoolean(FIRST_BOOT_SENT_KEY, true).commit();
        }
        for (Long id : settings.getBootEventIds()) {
            AiadTracker.sendEvent(id);
        }
    }
}
