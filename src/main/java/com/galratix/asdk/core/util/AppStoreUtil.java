/*
 * Static helpers for the companion store app. One looks up its installed package by a fixed
 * package name. The other opens the portal's guest-upgrade page with an ACTION_VIEW intent, which
 * any app able to show the URL can handle.
 */
package com.galratix.asdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galratix.asdk.core.DmmSdkCore;

/**
 * ゲーム管理アプリ（ストアアプリ）に関する処理
 */
public final class AppStoreUtil {

    private static final String STORE_APP_PACKAGE = "com.galratix.app.store";

    private AppStoreUtil() {
    }

    /**
     * ゲーム管理アプリのパッケージ情報を返します。
     *
     * @throws PackageManager.NameNotFoundException インストールされていない場合
     */
    public static PackageInfo getStoreAppPackageInfo(final Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 requests only basic package info; a missing package throws instead of returning
        // null.
        return context.getPackageManager().getPackageInfo(STORE_APP_PACKAGE, 0);
    }

    /**
     * ポータルのゲスト会員アップグレード画面を開きます。
     */
    public static void callGuestUpGrade(final Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DmmSdkCore.getPortalAppEndpoints().getGuestUpgrade()));
        // startActivity throws ActivityNotFoundException when no app can handle the URL; this
        // method does not catch it.
        activity.startActivity(intent);
    }
}
