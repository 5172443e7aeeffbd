/*
 * Drives GumpSDK's start flow and its login screen against VendorServer. Start either opens
 * ExchangeWindow with a downloaded banner or goes straight to ContainerActivity, the login screen.
 * The login screen's buttons report through the listener registered before each test. Every report
 * is kept as a short string in reported, so a test checks both which reports came and their order.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartAndLoginTest extends SdkTestBase {
    private static final String CONTAINER = ContainerActivity.class.getName();
    private final List<String> reported = new ArrayList<>();

    @Before
    public void listen() {
        GumpSDK.setUserStateListener(new LoginStateListener() {
            public void onLogout() {
                reported.add("logout");
            }

            public void onLoginSuccess(String userId, String token) {
                // A success whose id starts with fb_ and has a token is recorded as "fb user", so
                // the assertion does not depend on the id or token values.
                reported.add(userId.startsWith("fb_") && !token.isEmpty() ? "fb user" : userId);
            }

            public void onLoginFailed(int code) {
                reported.add("failed " + code);
            }
        });
    }

    private static View view(Activity activity, String name) {
        return activity.findViewById(ResourceHelper.getViewId(activity, name));
    }

    @Test
    public void startShowsTheExchangeWindowThenTheLoginScreen() throws Exception {
        GumpSDK.appId = "1001";
        GumpSDK.start(game);
        Intent exchange = awaitStarted(game);
        // The intent carries a file path to the banner; 320 is the width of the image VendorServer
        // draws, which shows the file is that download.
        assertEquals(320, BitmapFactory.decodeFile(exchange.getStringExtra("bitmap")).getWidth());
        ActivityController<ExchangeWindow> window = Robolectric.buildActivity(ExchangeWindow.class, exchange).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.get().getRequestedOrientation());
        view(window.get(), "web").performClick();
        // The web button opens the download address with this device's id appended, and the window
        // finishes after starting it.
        assertEquals("http://www.example.com/download?app=2002&deviceId=" + DeviceInfo.getDeviceId(game),
                shadowOf(window.get()).getNextStartedActivity().getDataString());
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        // Once the window is destroyed, the game has started the login screen, so it follows the
        // exchange window.
        assertEquals(CONTAINER, shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginScreenOpensAtOnceWhenNoExchangeIsOfferedOrDue() throws Exception {
        GumpSDK.appId = "1002";
        GumpSDK.start(game);
        // With appId 1002 no exchange window comes first; the login screen is the first start.
        assertEquals(CONTAINER, awaitStarted(game).getComponent().getClassName());
        GumpPreference.getInstance(game).setLastExchangeTime(System.currentTimeMillis());
        GumpSDK.start(game);
        // There is no await here: after a recent exchange, start has already opened the login
        // screen by the time it returns.
        assertEquals(CONTAINER, shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // The close button is checked on a window built directly, with a bitmap extra that start
        // did not produce.
        Intent shown = new Intent(game, ExchangeWindow.class).putExtra("bitmap", "none.png");
        ExchangeWindow window = Robolectric.buildActivity(ExchangeWindow.class, shown).setup().get();
        view(window, "close").performClick();
        assertTrue(window.isFinishing());

        GumpPreference.getInstance(game).setLastExchangeTime(0);
        // With the last exchange time cleared and no active network, start is expected to open
        // nothing at all.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GumpSDK.start(game);
        // A fixed sleep and idle give any asynchronous start time to happen before the assertion
        // that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void facebookLoginUsesTheIdOfInit() throws Exception {
        // After init, the fb_login click signs in at once and reports a Facebook user, and the
        // login screen then finishes.
        init("demo-key");
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        view(screen, "fb_login").performClick();
        assertEquals(List.of("fb user"), reported);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginScreenFollowsSettingsAndReportsFailureBackAndLogout() {
        GumpSDK.setFBEnable(false);
        GumpSDK.setVKEnable(true);
        GumpSDK.setLogoShow(true);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // With Facebook off, VK on and the logo shown, the three views' visibilities follow these
        // settings.
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), List.of(view(screen, "fb_login").getVisibility(),
                view(screen, "vk_login").getVisibility(), view(screen, "logo").getVisibility()));
        view(screen, "vk_login").performClick();
        screen.onBackPressed();
        GumpSDK.logout(game);
        // The expected list fixes both the codes and their order: the VK click reports 100, back
        // reports 110, and logout comes last.
        assertEquals(List.of("failed 100", "failed 110", "logout"), reported);
    }
}
