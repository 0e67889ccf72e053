/*
 * Launcher screen. onCreate initializes the SDK from the app's dmm_asdk_configuration XML
 * resource, then a background task signs the user in. Once the task completes, the UI thread
 * inflates the layout, sets up the menu and sends a page view. In sandbox modes a user ID saved on
 * the device is reused without a network call; otherwise the profile is fetched and, in sandbox
 * modes, saved for next time. The menu is shown even when sign-in fails, with no user set.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.galratix.asdk.api.DmmApi;
import com.galratix.asdk.api.DmmPeopleResponse;
import com.galratix.asdk.api.DmmPerson;
import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;
import com.galratix.asdk.core.sandbox.util.DmmCommonUtil;
import com.galratix.asdk.core.util.Util;

import java.io.IOException;

/**
 * SDKを初期化し、ユーザーをログインさせてからメニューを表示する起動画面です。
 */
public class DmmMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DmmSdk.initialize(this, getResources().getIdentifier("dmm_asdk_configuration", "xml", getPackageName()));
        new SignInTask().execute();
    }

    /**
     * ログイン後にメニューを表示し、初回バルーンとアクセスログを送ります。
     */
    private void showMenu() {
        setContentView(getResources().getIdentifier("activity_dmm_main", "layout", getPackageName()));
        DmmSdk.initializeDmmMenu(this);
        // The guest flag comes from the configured development mode, not from the signed-in user.
        DmmSdk.sendPv(Util.isGuestMode());
    }

    /**
     * サンドボックスでは保持しているユーザーを、なければプロフィールを取得してログインします。
     */
    private class SignInTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String mode = DmmSdk.getSettings().getDevelopmentMode();
            // Both sandbox modes count here; the guest flag for the page view is decided
            // separately.
            boolean sandbox = DmmSdkSetting.DEVELOPMENT_MODE_SANDBOX.equals(mode)
                    || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX.equals(mode);
            SandboxUserInfo userInfo = new SandboxUserInfo(DmmMainActivity.this);
            // Any previous user is cleared first, so a failed or empty profile leaves the SDK
            // signed out rather than holding the last user.
            DmmSdkCore.setUser(null, false);
            // Only a non-empty saved ID counts; release modes always fetch the profile.
            if (sandbox && !DmmCommonUtil.isEmpty(userInfo.getUserId())) {
                DmmSdkCore.setUser(userInfo.getUserId(), userInfo.isAdult());
                return null;
            }
            try {
                DmmPeopleResponse res = DmmApi.getRequestApi().requestProfile().execute();
                // Only the first person of a successful reply is used; an empty list leaves the
                // user unset.
                if (res.isSuccess() && !res.getPersons().isEmpty()) {
                    DmmPerson person = res.getPersons().get(0);
                    DmmSdkCore.setUser(person.getId(), person.isAdult());
                    if (sandbox) {
                        userInfo.saveUserInfo(person.getId(), person.isAdult());
                    }
                }
            } catch (IOException e) {
                // Network and parse failures are printed and still lead to the menu in
                // onPostExecute.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showMenu();
        }
    }
}
