/*
 * Holds the stub server for one test and the helpers every test class shares. startStub must run
 * before startMain, because the SDK's first sign-in request already goes through the proxy it
 * sets. The @After hook stops whichever server the last startStub left in the stub field. waitFor
 * is the one polling loop the other helpers and tests build on. setting and useSettings let a test
 * swap in settings without running DmmSdk.initialize.
 */
package com.galratix.asdk.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Xml;

import com.galratix.asdk.api.ui.DmmMainActivity;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

import stub.StubServer;

/**
 * Starts the stub server for a test and points the SDK's HTTP at it through the proxy settings.
 * Where the command line already names a proxy port (the README's start), the stub server running
 * there is used instead.
 */
abstract class SdkTestSupport {

    /**
     * Read once when the class loads, so the http.proxyPort that startStub later writes never
     * changes it. Only a value given on the command line counts.
     */
    private static final Integer EXTERNAL_PORT = Integer.getInteger("http.proxyPort");

    protected StubServer stub;

    @After
    public void stopStub() {
        // stub stays null when an external server is used, so there is nothing to stop.
        if (stub != null) {
            stub.stop();
        }
    }

    protected void startStub(String userId, String grade, boolean adult) throws Exception {
        // Stops any earlier server first, so a second call in one test replaces it, for example to
        // change the grade.
        stopStub();
        if (EXTERNAL_PORT == null) {
            // Port 0 lets the system choose a free port.
            stub = StubServer.start(0, userId, grade, adult);
        }
        int port = EXTERNAL_PORT == null ? stub.getPort() : EXTERNAL_PORT;
        // The JVM proxy properties cover URL connections. The SDK's Apache client keeps its own
        // parameters, so it is given the same proxy separately.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ConnRouteParams.setDefaultProxy(DmmSdk.getDefaultHttpClient().getParams(), new HttpHost("127.0.0.1", port));
    }

    /** Starts DmmMainActivity and waits until its sign-in has shown the menu. */
    protected static DmmMainActivity startMain() {
        final DmmMainActivity act = Robolectric.buildActivity(DmmMainActivity.class).setup().get();
        // Sign-in finishes asynchronously, and the header id only exists once the menu has been
        // inflated.
        waitFor(() -> act.findViewById(id("navigation_header")) != null);
        return act;
    }

    static int id(String name) {
        // The lookup is fixed to the SDK's package, so a name that is not defined there gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.galratix.asdk");
    }

    /** Installs the store app on the device, or removes it. */
    static void installStoreApp(boolean installed) {
        String name = "com.galratix.app.store";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        if (!installed) {
            packages.removePackage(name);
            return;
        }
        // A minimal PackageInfo with only the package name set is installed. That is enough for
        // lookups of the store package by name.
        PackageInfo store = new PackageInfo();
        store.packageName = name;
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = name;
        packages.installPackage(store);
    }

    static void click(Activity act, String name) {
        act.findViewById(id(name)).performClick();
    }

    /** Runs the main looper, frames included, until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time at most.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the paused main looper's clock by 20 ms and runs whatever is due.
            // The condition is only checked after the first idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads, such as HTTP and image loading, time to
                // progress between looper turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Settings read from root children given as tag, text, tag, text... */
    static DmmSdkSetting setting(String... tagsAndTexts) throws Exception {
        // Texts are added without escaping, so they must not contain < or &. An odd number of
        // arguments throws on the missing text. For example, ("a", "1") builds
        // <config><a>1</a></config>.
        StringBuilder xml = new StringBuilder("<config>");
        for (int i = 0; i < tagsAndTexts.length; i += 2) {
            xml.append('<').append(tagsAndTexts[i]).append('>').append(tagsAndTexts[i + 1])
                    .append("</").append(tagsAndTexts[i]).append('>');
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml.append("</config>").toString()));
        return new DmmSdkSetting(parser);
    }

    /** Puts settings in place as DmmSdk.initialize would, or none at all. */
    static void useSettings(DmmSdkSetting settings) throws Exception {
        setStatic(DmmSdk.class, "SETTINGS", settings);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared in that exact class. The null target works
        // because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
