/*
 * Tests the menu footer's recommended games, which come from the stub's /api/home answer and its
 * image files. startWithRecommendations waits until the first slot is visible. slot reduces a slot
 * to one "title colour badge" string, so a single assert covers the text, the loaded image and the
 * new badge. The tests also cover adult filtering, taps with and without the store app, Volley
 * threads ending when the screen closes, and how GetHomeInfoConnection routes errors. The expected
 * strings depend on the rows in stubs/data/apps.tsv and on the image files.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.galratix.asdk.api.ui.DmmMainActivity;
import com.galratix.asdk.core.store.DmmApiError;
import com.galratix.asdk.core.store.DmmListener;
import com.galratix.asdk.core.store.GetHomeInfoConnection;
import com.galratix.asdk.core.ui.ExpandableHeightImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest extends SdkTestSupport {

    private static DmmMainActivity startWithRecommendations() {
        DmmMainActivity act = startMain();
        // Home info and images load on background threads, so the slot turns visible only after
        // several looper turns.
        waitFor(() -> act.findViewById(id("reccomend_game_1")).getVisibility() == View.VISIBLE);
        return act;
    }

    /** The title, image colour and "new" badge that a recommend slot shows. */
    private static String slot(DmmMainActivity act, String name) {
        View slot = act.findViewById(id(name));
        assertEquals(View.VISIBLE, slot.getVisibility());
        // The views are looked up inside the slot, because each slot repeats the same child ids.
        return ((TextView) slot.findViewById(id("gridItemAppName"))).getText() + " "
                + image((ExpandableHeightImageView) slot.findViewById(id("gridItemAppImage"))) + " "
                + (slot.findViewById(id("icon_new")).getVisibility() == View.VISIBLE ? "new" : "-");
    }

    /** The colour of the image, once loaded in place of the grey ico_loading. */
    private static String image(ExpandableHeightImageView view) {
        // The image counts as loaded only when its pixel differs from the opaque grey of the
        // loading placeholder. Masking drops the alpha: 0xFF43A047 & 0xFFFFFF gives 0x43A047,
        // formatted as "#43A047".
        waitFor(() -> pixel(view) != 0xFF9E9E9E);
        return String.format("#%06X", pixel(view) & 0xFFFFFF);
    }

    private static int pixel(ExpandableHeightImageView view) {
        // The drawable is assumed to be a BitmapDrawable. For the solid-colour images, any pixel
        // gives the same colour, so (1,1) is enough.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void theMenuShowsTheFirstTwoAndroidAppsButNotThisApp() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startWithRecommendations();
        assertEquals(View.VISIBLE, act.findViewById(id("navigation_footer")).getVisibility());
        // The first slot is the first Android app among the non-adult rows, and its "-" shows that
        // its new flag is off.
        assertEquals("星降る王国の物語 〜はじまりの冒険と七つの鍵をめぐる長い旅〜 #43A047 -",
                slot(act, "reccomend_game_1"));
        assertEquals("パズルアリーナ #FB8C00 new", slot(act, "reccomend_game_2"));
    }

    @Test
    public void anAdultUserGetsTheAdultApps() throws Exception {
        startStub("10001", "2", true);
        DmmMainActivity act = startWithRecommendations();
        // An adult profile makes the SDK ask with is_adult=1, and the stub then keeps only the
        // rows whose adult field is 1.
        assertTrue(slot(act, "reccomend_game_1").startsWith("深夜のカードバトル "));
        assertTrue(slot(act, "reccomend_game_2").startsWith("夜想曲コレクション "));
    }

    @Test
    public void aTapOpensTheStoreDetailOrTheDownloadPage() throws Exception {
        startStub("10001", "2", false);
        DmmMainActivity act = startWithRecommendations();
        act.findViewById(id("reccomend_game_1")).performClick();
        // Without the store package, a slot tap falls back to the download page.
        assertEquals("http://www.galratix.com/app/-/appstore/download/",
                shadowOf(act).getNextStartedActivity().getDataString());

        installStoreApp(true);
        act.findViewById(id("reccomend_game_1")).performClick();
        Intent detail = shadowOf(act).getNextStartedActivity();
        // With the store installed, the same tap opens the store's URI, and the app id from the
        // home info is passed as "extrakeyAppId".
        assertEquals("dmmgamestore://netgame", detail.getDataString());
        assertEquals("200001", detail.getStringExtra("extrakeyAppId"));
    }

    @Test
    public void closingTheScreenStopsTheRequestThreads() throws Exception {
        startStub("10001", "2", false);
        // Threads left over from earlier work are counted first, so only this screen's request
        // threads have to end.
        int before = requestThreads();
        ActivityController<DmmMainActivity> screen = Robolectric.buildActivity(DmmMainActivity.class).setup();
        // The null check is needed because the slot view does not exist until sign-in has shown
        // the menu.
        waitFor(() -> screen.get().findViewById(id("reccomend_game_1")) != null
                && screen.get().findViewById(id("reccomend_game_1")).getVisibility() == View.VISIBLE);
        // Waiting for the first image ensures the requests have actually run before the screen is
        // torn down.
        slot(screen.get(), "reccomend_game_1");
        screen.pause().stop().destroy();
        // Passes only if destroying the activity brings the Volley thread count back to its
        // earlier level.
        waitFor(() -> requestThreads() <= before);
    }

    private static int requestThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only live threads whose class is in Volley's package are counted. Threads of other
            // classes are ignored.
            if (thread.isAlive() && thread.getClass().getName().startsWith("com.android.volley.")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anUnreadableAnswerOrANetworkErrorGoesToTheErrorListeners() throws Exception {
        startStub("10001", "2", false);
        final List<String> got = new ArrayList<String>();
        DmmListener<String> listener = new DmmListener<String>() {
            @Override
            public void onResponse(String response) {
                got.add("response");
            }

            @Override
            public void onErrorResponse(DmmApiError error) {
                // Errors that begin with "Unreadable home info" are reduced to "unreadable". Any
                // other message is kept as it is, so it shows up in the final assert.
                got.add(error.getMessage().startsWith("Unreadable home info") ? "unreadable" : error.getMessage());
            }
        };
        // With the stub running, the answer arrives, but the test expects it to reach
        // onErrorResponse as unreadable when typed as String, never onResponse.
        new GetHomeInfoConnection<String>(RuntimeEnvironment.getApplication(), new HashMap<String, String>(),
                String.class, listener, (VolleyError error) -> got.add("network")).connection();
        waitFor(() -> got.size() == 1);
        // With the server stopped, the second request fails at the network level and goes to the
        // Volley error listener instead.
        stub.stop();
        new GetHomeInfoConnection<String>(RuntimeEnvironment.getApplication(), new HashMap<String, String>(),
                String.class, listener, (VolleyError error) -> got.add("network")).connection();
        waitFor(() -> got.size() == 2);
        // The order is fixed because each waitFor waits for exactly one more entry.
        assertEquals("[unreadable, network]", got.toString());
    }
}
