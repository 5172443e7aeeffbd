/*
 * Gives each Robolectric test a fresh VendorServer on a free port and sends the JVM's HTTP traffic
 * to it through the proxy properties. It also resets GumpSDK's static settings and builds a plain
 * Activity to act as the game; teardown stops the server and clears the proxy. Tests wait for
 * asynchronous SDK work with await, which init and awaitStarted build on.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vendor.VendorServer;

/** A game's Activity, and the server stand-in behind the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected VendorServer server;
    protected Activity game;

    @Before
    public void setUpSdk() throws Exception {
        server = new VendorServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // fbId and vkId are static, so values left by an earlier test's init would otherwise carry
        // into this one.
        GumpSDK.fbId = null;
        GumpSDK.vkId = 0;
        GumpSDK.setFBEnable(true);
        GumpSDK.setVKEnable(false);
        GumpSDK.setLogoShow(false);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownSdk() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the main looper until the value is there (not null, not false), 10 s at most. */
    protected static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        T v;
        // A Boolean supplier ends the wait only when it gives true; any other non-null value ends
        // it at once.
        while ((v = value.get()) == null || Boolean.FALSE.equals(v)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            // Idling runs whatever has been posted to the main looper, so callbacks posted there
            // get the chance to set the value.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return v;
    }

    protected int init(String appKey) throws InterruptedException {
        // -1 means no callback yet, which await sees as null, so init returns the first code
        // GumpSDK.init reports.
        int[] code = {-1};
        GumpSDK.init(game, "1001", appKey, c -> code[0] = c);
        return await(() -> code[0] == -1 ? null : code[0]);
    }

    protected Intent awaitStarted(Activity activity) throws InterruptedException {
        // Each call takes the next started intent off the shadow's queue, so a later call waits
        // for a later start.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }
}
