/*
 * Stores one user ID and adult flag in a private preferences file, so sandbox sign-in can skip the
 * profile request on later launches. Every getter reads the file, so values saved through one
 * instance are visible to others.
 */
package com.galratix.asdk.core.sandbox.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * サンドボックスでログインしたユーザーを端末に保持します。
 */
public class SandboxUserInfo {

    private static final String PREFERENCES_NAME = "SandboxUserInfo";
    private static final String USER_ID_KEY = "UserId";
    private static final String ADULT_KEY = "IsAdult";

    private final SharedPreferences pre;

    public SandboxUserInfo(final Context context) {
        pre = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保持しているユーザーID。保持していない場合はnull
     */
    public String getUserId() {
        return pre.getString(USER_ID_KEY, null);
    }

    public boolean isAdult() {
        return pre.getBoolean(ADULT_KEY, false);
    }

    public void saveUserInfo(final String userId, final boolean adult) {
        // commit writes synchronously; DmmMainActivity calls this from its background task.
        pre.edit().putString(USER_ID_KEY, userId).putBoolean(ADULT_KEY, adult).commit();
    }

    public void clearUserInfo() {
        // Removes both keys, so afterwards getUserId returns null and isAdult returns false.
        pre.edit().clear().commit();
    }
}
