/*
 * Robolectric tests for the public SDK entry points: initialization from the bundled configuration
 * resource, the initialized flag, the not-initialized error, listener dispatch, the default HTTP
 * client, launch tracking and settings parsing. The parsing tests pass configurations to setting
 * as alternating key and value strings. useSettings and setStatic adjust the SDK's static state
 * between cases.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aiad.AiadTracker;

@RunWith(RobolectricTestRunner.class)
public class DmmSdkTest extends SdkTestSupport {

    /**
     * Smallest configuration accepted in release mode: development mode, app ID, consumer key and
     * secret, and game name. Per missingOrWrongRequiredKeysThrow, dropping any one of these makes
     * setting throw.
     */
    private static final String[] RELEASE = { "developmentMode", "release", "appId", "1", "consumerKey", "k",
            "consumerSecret", "s", "gameName", "g" };

    /**
     * Loads the bundled configuration through the same resource lookup DmmMainActivity uses.
     */
    private static void initialize() {
        Application app = RuntimeEnvironment.getApplication();
        DmmSdk.initialize(app, app.getResources().getIdentifier("dmm_asdk_configuration", "xml", app.getPackageName()));
    }

    /**
     * Appends extra pairs after RELEASE; a key given twice, such as bootEventId, stays in twice.
     */
    private static String[] release(String... more) {
        List<String> all = new ArrayList<String>(Arrays.asList(RELEASE));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    @Test
    public void initializeReadsTheShippedSettings() {
        initialize();
        DmmSdkSetting settings = DmmSdk.getSettings();
        // Expected values come from the bundled resource; its boot IDs 201 and 202 reappear in the
        // launch-tracking test.
        assertEquals("sandbox", settings.getDevelopmentMode());
        assertEquals("100001", settings.getAppId());
        assertEquals("sandbox-consumer-key", settings.getConsumerKey());
        assertEquals(Arrays.asList(201L, 202L), settings.getBootEventIds());
        assertTrue(settings.isSetAiadEventId());
    }

    @Test
    public void getSettingsBeforeInitializeThrows() throws Exception {
        // With no settings held, getSettings throws instead of returning null.
        useSettings(null);
        assertThrows(DmmSdkNotInitializedException.class, DmmSdk::getSettings);
    }

    @Test
    public void initializedStateIsSetAndCleared() {
        initialize();
        assertTrue(DmmSdk.isInitialized());
        DmmSdk.clearInitialized();
        assertFalse(DmmSdk.isInitialized());
    }

    @Test
    public void dispatchedEventsReachEveryRegisteredListener() {
        final List<String> got = new ArrayList<String>();
        TaskEventListener a = event -> got.add("a");
        TaskEventListener b = event -> got.add("b");
        DmmSdk.registerTaskEventListener(a);
        DmmSdk.registerTaskEventListener(b);
        // The first dispatch reaches a then b in registration order; after a is removed only b
        // runs, giving a, b, b.
        DmmSdk.dispatchTaskEvent(new TaskEvent());
        DmmSdk.unregisterTaskEventListener(a);
        DmmSdk.dispatchTaskEvent(new TaskEvent());
        // Removing b as well leaves no listener registered once the test ends.
        DmmSdk.unregisterTaskEventListener(b);
        assertEquals(Arrays.asList("a", "b", "b"), got);
        // null is rejected at registration with InvalidParameterException, not when dispatching.
        assertThrows(InvalidParameterException.class, () -> DmmSdk.registerTaskEventListener(null));
    }

    @Test
    public void defaultHttpClientHasA30SecondTimeoutAndCanBeReplaced() throws Exception {
        // Clearing the static field makes getDefaultHttpClient create its default client, whose
        // 30000 ms connection timeout is then checked.
        setStatic(DmmSdk.class, "DEFAULT_HTTP_CLIENT", null);
        assertEquals(30000, HttpConnectionParams.getConnectionTimeout(DmmSdk.getDefaultHttpClient().getParams()));
        DefaultHttpClient client = new DefaultHttpClient();
        DmmSdk.setDefaultHttpClient(client);
        assertSame(client, DmmSdk.getDefaultHttpClient());
        // A replacement client may not be null.
        assertThrows(InvalidParameterException.class, () -> DmmSdk.setDefaultHttpClient(null));
    }

    @Test
    public void initializeHandsTheFirstBootIdsOnceAndTheBootIdsEachTime() {
        // Clears the recorded events, so only this test's two initializations count.
        AiadTracker.getSentEvents().clear();
        initialize();
        initialize();
        // Trace: the first initialize sends first-boot 101 and then boot 201, 202. The second
        // finds the first-boot flag already saved and sends only 201, 202.
        assertEquals(Arrays.asList(101L, 201L, 202L, 201L, 202L), AiadTracker.getSentEvents());
    }

    @Test
    public void eachModeReadsTheKeysOfItsTarget() throws Exception {
        // Both release and sandbox keys are given, so each mode shows which set it picks.
        String[] keys = { "appId", "1", "consumerKey", "k", "consumerSecret", "s", "appIdSandbox", "2",
                "consumerKeySandbox", "ks", "consumerSecretSandbox", "ss", "gameName", "g" };
        // Sandbox with a capital S checks that the mode is accepted in any case and reported
        // lower-case.
        for (String mode : new String[] { "release", "guest_release", "Sandbox", "guest_sandbox" }) {
            List<String> all = new ArrayList<String>(Arrays.asList(keys));
            all.addAll(Arrays.asList("developmentMode", mode));
            DmmSdkSetting settings = setting(all.toArray(new String[0]));
            // Modes ending in sandbox expect the sandbox keys (2, ks, ss); the others expect the
            // release keys (1, k, s).
            boolean sandbox = mode.toLowerCase().endsWith("sandbox");
            assertEquals(mode.toLowerCase(), settings.getDevelopmentMode());
            assertEquals(sandbox ? "2" : "1", settings.getAppId());
            assertEquals(sandbox ? "ks" : "k", settings.getConsumerKey());
            assertEquals(sandbox ? "ss" : "s", settings.getConsumerSecret());
        }
    }

    @Test
    public void missingOrWrongRequiredKeysThrow() {
        // Cases in order: no development mode; the unknown mode debug; release without appId,
        // without consumerKey, then without consumerSecret; sandbox mode with only release keys;
        // no gameName; themeColor red; and only a gameName whose value is a single <.
        String[][] bad = { { "gameName", "g" }, { "developmentMode", "debug", "appId", "1", "consumerKey", "k",
                "consumerSecret", "s", "gameName", "g" }, { "developmentMode", "release", "consumerKey", "k",
                "consumerSecret", "s", "gameName", "g" }, { "developmentMode", "release", "appId", "1",
                "consumerSecret", "s", "gameName", "g" }, { "developmentMode", "release", "appId", "1",
                "consumerKey", "k", "gameName", "g" }, { "developmentMode", "sandbox", "appId", "1", "consumerKey",
                "k", "consumerSecret", "s", "gameName", "g" }, { "developmentMode", "release", "appId", "1",
                "consumerKey", "k", "consumerSecret", "s" }, release("themeColor", "red"), { "gameName", "<" } };
        for (String[] xml : bad) {
            // The configuration is the assertion message, so a failure shows which case did not
            // throw.
            assertThrows(Arrays.toString(xml), DmmSdkInitializationException.class, () -> setting(xml));
        }
    }

    @Test
    public void optionalKeysFallBackToTheirDefaults() throws Exception {
        // Only the required keys are given, so every optional getter returns its default.
        DmmSdkSetting settings = setting(release());
        assertEquals(0, settings.getThemeColor());
        assertEquals("pink", settings.getGuestColor());
        assertEquals("prod", settings.getEnvironment());
        assertEquals(Long.valueOf(0), settings.getWebViewTimeoutValue());
        assertEquals(DmmSdkSetting.GUEST_ORIENTATION_PORTRAIT, settings.getGuestOrientation());
        assertTrue(settings.getBootEventIds().isEmpty());
        // With no event IDs configured, isSetAiadEventId is false, so AiadSdkWrapper.init sends
        // nothing.
        assertFalse(settings.isSetAiadEventId());
    }

    @Test
    public void optionalKeysAreReadWhenGiven() throws Exception {
        // These values expect several parsing rules. BLACK gives theme 1 and white gives 0. The
        // non-numeric timeout 30s falls back to 0, while 30000 is kept. Landscape with a capital L
        // is accepted. The list 1,,2, skips its empty entries. Repeated bootEventId keys
        // accumulate.
        DmmSdkSetting settings = setting(release("themeColor", "BLACK", "guestColor", "blue", "environment", "stg",
                "webViewTimeoutValue", "30s", "guestOrientation", "Landscape", "firstBootEventId", "1,,2,",
                "bootEventId", "3", "bootEventId", "4", "signUpEventId", "5", "spendEventId", "6"));
        assertEquals(1, settings.getThemeColor());
        assertEquals(0, setting(release("themeColor", "white")).getThemeColor());
        assertEquals("blue", settings.getGuestColor());
        assertEquals("stg", settings.getEnvironment());
        assertEquals(Long.valueOf(0), settings.getWebViewTimeoutValue());
        assertEquals(Long.valueOf(30000), setting(release("webViewTimeoutValue", "30000")).getWebViewTimeoutValue());
        assertEquals(DmmSdkSetting.GUEST_ORIENTATION_LANDSCAPE, settings.getGuestOrientation());
        // Landscape orientation also selects the landscape guest background.
        assertEquals("guest_bg_land", settings.getGuestBackground());
        assertEquals(Arrays.asList(1L, 2L), settings.getFirstBootEventIds());
        assertEquals(Arrays.asList(3L, 4L), settings.getBootEventIds());
        // True here with first-boot, boot, sign-up and spend IDs all present.
        assertTrue(settings.isSetAiadEventId());
    }
}
