/*
 * Runs the SDK's drawer menu under Robolectric against the stub server that SdkTestSupport starts.
 * Each test first calls startStub with a user id, grade and adult flag, then startMain, then
 * clicks drawer items by their resource id name and checks the Intent the activity launches.
 * Store-backed items depend on whether installStoreApp has put the store package on the device.
 * The settings item depends on the guest settings and the grade. The tests also cover the logout
 * confirmation, the first-start toast and its side, the drawer lock attribute and the invite page.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galratix.asdk.api.ui.DmmDrawerLayout;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.api.ui.DmmNavigationView;
import com.galratix.asdk.api.ui.DmmWebViewActivity;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends SdkTestSupport {

    /**
     * Target of the ACTION_VIEW intents that the header, my-game and announce items send when the
     * store package is absent.
     */
    private static final String DOWNLOAD = "http://www.galratix.com/app/-/appstore/download/";

    /**
     * waitFor runs the main looper between polls, so a click whose launch is posted or waits on
     * background work is still caught. The one-element array lets the lambda hand the intent out.
     * getNextStartedActivity consumes the intent, so each call sees only the next launch. With no
     * launch, waitFor fails after its 10-second limit.
     */
    private static Intent clickAndGetIntent(Activity act, String button) {
        click(act, button);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Web-view pages are told apart only by the int extra "PAGE". The default 0 means a missing
     * extra fails here unless page 0 is expected.
     */
    private static void assertPage(Intent intent, int page) {
        assertEquals(DmmWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getIntExtra("PAGE", 0));
    }

    @Test
    public void withoutTheStoreAppLinksOpenTheDownloadPageAndThePortal() throws Exception {
        // installStoreApp is never called here, so the store package is absent and the
        // store-backed items fall back to the browser.
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();
        for (String button : new String[] { "navigation_header", "drawer_mygame", "drawer_announce" }) {
            Intent intent = clickAndGetIntent(act, button);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(DOWNLOAD, intent.getDataString());
        }
        // Each portal item maps to its own fixed PAGE value: point 7, setting 4, inquiry 3.
        assertPage(clickAndGetIntent(act, "drawer_point"), 7);
        assertPage(clickAndGetIntent(act, "drawer_setting"), 4);
        assertPage(clickAndGetIntent(act, "drawer_inquiry"), 3);
        // The terms item opens its URL directly instead of going through DmmWebViewActivity.
        assertEquals("http://portal.galratix.com/app/-/rule/", clickAndGetIntent(act, "drawer_term").getDataString());
    }

    @Test
    public void storeLinksOpenTheStoreAppWhenItIsInstalled() throws Exception {
        startStub("10001", "2", true);
        installStoreApp(true);
        DmmMainActivity act = startMain();
        // Each row pairs a drawer item with the class-name suffix that is expected to follow the
        // store package name.
        String[][] links = { { "navigation_header", ".activity.MainActivity" }, { "drawer_mygame", ".activity.MyAppActivity" },
                { "drawer_announce", ".activity.AnnouncementListActivity" } };
        for (String[] link : links) {
            Intent intent = clickAndGetIntent(act, link[0]);
            assertEquals("com.galratix.app.store" + link[1], intent.getComponent().getClassName());
            // The profile served with adult set to true is expected to come through as the
            // "extrakeyIsAdult" extra.
            assertTrue(intent.getBooleanExtra("extrakeyIsAdult", false));
        }
        // The package is removed after the activity has started, and the header then falls back to
        // a download URL. So the store check is made on each click, not once at start.
        installStoreApp(false);
        assertEquals("http://www.dmm.co.jp/app/-/appstore/download/",
                clickAndGetIntent(act, "navigation_header").getDataString());
    }

    @Test
    public void inAGuestModeGradeOneGoesToTheUpgradeAndOthersToThePage() throws Exception {
        startStub("10001", "1", false);
        DmmMainActivity act = startMain();
        // useSettings replaces DmmSdk's settings after start-up, so this guest_sandbox
        // configuration applies only to the clicks that follow.
        useSettings(setting("developmentMode", "guest_sandbox", "appIdSandbox", "100001", "consumerKeySandbox", "k",
                "consumerSecretSandbox", "s", "gameName", "g"));
        // In guest mode, a grade-1 profile sends the settings item to the upgrade URL instead of
        // page 4.
        assertEquals("http://portal.galratix.com/app/-/guest/upgrade/",
                clickAndGetIntent(act, "drawer_setting").getDataString());
        // The stub is restarted with grade 2 while the same activity stays open. The test expects
        // page 4, so the grade is not fixed at start-up.
        startStub("10001", "2", false);
        assertPage(clickAndGetIntent(act, "drawer_setting"), 4);
    }

    @Test
    public void logoutClearsTheUserAndTheRequestApiAndRestarts() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();
        DmmApi before = DmmApi.getRequestApi();
        click(act, "drawer_sandbox_logout");
        // Logout first asks for confirmation, and only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted after the confirmation run, such as the toast and the
        // restart.
        shadowOf(act.getMainLooper()).idle();

        // A fresh SandboxUserInfo reads the stored user, so null shows the stored id was removed,
        // not just a cached copy.
        assertNull(new SandboxUserInfo(act).getUserId());
        assertNotSame(before, DmmApi.getRequestApi());
        assertEquals("ログアウトしました", ShadowToast.getTextOfLatestToast());
        // Logout relaunches DmmMainActivity and finishes the current instance.
        assertEquals(DmmMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void theFirstStartBalloonShowsOnceOnTheMenuSide() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();
        // Exactly one toast, the first-start balloon, appears. Its arrow points left because the
        // menu drawer is on the left (see StartTest).
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().startsWith("←"));
        // A second initializeDmmMenu on the same activity shows no new toast, so the balloon
        // appears only once.
        DmmSdk.initializeDmmMenu(act);
        assertEquals(1, ShadowToast.shownToastCount());

        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the "IsFirstStartKey" preferences makes this activity count as a first start
        // again.
        other.getSharedPreferences("IsFirstStartKey", 0).edit().clear().commit();
        FrameLayout content = new FrameLayout(other);
        // A navigation view with right layout_gravity puts the menu on the right, which flips the
        // balloon's arrow to the end of its text.
        content.addView(new DmmNavigationView(other, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_gravity, "right").build()));
        other.setContentView(content);
        DmmSdk.initializeDmmMenu(other);
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().endsWith("→"));
    }

    @Test
    public void slideEnabledFalseLocksTheDrawer() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();
        // The SDK's DmmDrawerLayout is the first child of the activity's content view.
        DmmDrawerLayout shown = (DmmDrawerLayout) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, shown.getDrawerLockMode(Gravity.LEFT));

        // The custom slideEnabled attribute is looked up by name in the app's own package.
        int slideEnabled = act.getResources().getIdentifier("slideEnabled", "attr", act.getPackageName());
        DmmDrawerLayout locked = new DmmDrawerLayout(act, Robolectric.buildAttributeSet()
                .addAttribute(slideEnabled, "false").build());
        assertFalse(locked.isSlideEnabled());
        // With slideEnabled false, the constructor locks the left drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, locked.getDrawerLockMode(Gravity.LEFT));
    }

    @Test
    public void openInviteDialogOpensTheInvitePage() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();
        // The invite page starts synchronously, so no waitFor is needed before reading the intent.
        DmmSdk.openInviteDialog(act);
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertPage(intent, 5);

        // Building the web-view activity from that same intent shows that PAGE 5 resolves to the
        // invite URL and its title.
        DmmWebViewActivity page = Robolectric.buildActivity(DmmWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://portal.galratix.com/app/-/invite/", shadowOf(web).getLastLoadedUrl());
        assertEquals("友達招待", page.getTitle());
    }
}
