/*
 * Checks start-up against the stub server: sign-in sets the settings and shows the left-hand menu,
 * the signed-in sandbox user is stored and reused on a later start, and page views reach the
 * stub's /pv handler with the guest flag.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.asdk.api.ui.DmmDrawerLayout;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.core.DmmSdkCore;
import com.galratix.asdk.core.sandbox.entity.SandboxUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {

    @Test
    public void startSignsInAndShowsTheMenu() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startMain();

        assertTrue(DmmSdk.isInitialized());
        assertEquals("Sample Game", DmmSdk.getSettings().getGameName());
        assertEquals("10001", DmmSdk.getSettings().getUserId());
        // The sandbox logout item is expected to be visible after this sign-in.
        assertEquals(View.VISIBLE, act.findViewById(id("drawer_sandbox_logout")).getVisibility());
        ViewGroup content = act.findViewById(android.R.id.content);
        assertEquals(Gravity.LEFT, ((DmmDrawerLayout) content.getChildAt(0)).getDrawerGravity());
    }

    @Test
    public void sandboxUserIsKeptAndReadBackWithoutFetching() throws Exception {
        startStub("10001", "2", true);
        startMain();
        // The user id is stored, so a fresh SandboxUserInfo can read it back.
        assertEquals("10001", new SandboxUserInfo(RuntimeEnvironment.getApplication()).getUserId());

        startMain();
        // Across two starts the stub saw one profile request, so the second start used the stored
        // user instead of fetching it again.
        assertEquals(1, stub.getProfileRequests());
        assertEquals("10001", DmmSdkCore.getSettings().getUserId());
        // The adult flag is also restored from the stored user, not only the id.
        assertTrue(DmmSdkCore.getSettings().isAdult());
    }

    @Test
    public void sendPvReachesTheLogServerWithTheGuestFlag() throws Exception {
        startStub("10001", "2", false);
        startMain();
        // Start-up alone sends one PV with guest=0. sendPv(true) then adds a second one with
        // guest=1, and the stub keeps them in arrival order.
        waitFor(() -> stub.getPvs().size() == 1);
        DmmSdk.sendPv(true);
        waitFor(() -> stub.getPvs().size() == 2);
        assertEquals("app_id=100001&user_id=10001&guest=0", stub.getPvs().get(0));
        assertEquals("app_id=100001&user_id=10001&guest=1", stub.getPvs().get(1));
    }
}
