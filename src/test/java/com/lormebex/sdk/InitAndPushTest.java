/*
 * Robolectric tests for start-up, the push poller, the debug log switch and the REST client. They
 * call init with a good key and with a bad one, run PushService's poll task by hand and read the
 * posted notifications, and capture request URLs with an interceptor. Results are checked on
 * GumpSDK fields, GumpPreference, the notification manager and the events the server records.
 */
package com.lormebex.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import com.lormebex.sdk.net.client.RequestInterceptor;
import com.lormebex.sdk.net.rest.DefaultRestClient;
import com.lormebex.sdk.net.rest.RestResponse;
import com.lormebex.sdk.util.Logger;

import java.net.HttpURLConnection;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class InitAndPushTest extends SdkTestBase {

    @Test
    public void initFetchesParamsStartsPushAndRecordsActive() throws Exception {
        // A good key must fill the fb and vk ids and the stored app id, start PushService, and in
        // time record the active event on the server.
        assertEquals(GumpSDK.CODE.OK, init("demo-key"));
        assertEquals("fb-app-1001", GumpSDK.fbId);
        assertEquals(7001, GumpSDK.vkId);
        assertEquals("1001", GumpPreference.getInstance(game).getAppId());
        assertEquals(PushService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
        await(() -> server.events.contains("active"));
    }

    @Test
    public void initFailsWithWrongKeyOrNoServer() throws Exception {
        // A wrong key and a stopped server must both give the same error code.
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, init("wrong-key"));
        server.stop();
        assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, init("demo-key"));
    }

    @Test
    public void pushPostsEachMessageOnceAndAcks() throws Exception {
        GumpPreference.getInstance(game).setAppId("1001");
        assertEquals("", GumpPreference.getInstance(game).getPushIds());
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // The poll runs twice so the test can check that ids already seen are saved only once,
        // giving "1,2".
        service.pollTask.run();
        service.pollTask.run();
        Set<String> shown = new HashSet<>();
        for (Notification n : shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertEquals(Set.of("Daily gift: Your daily gift is waiting.", "New event: The winter event starts today."), shown);
        assertEquals("1,2", GumpPreference.getInstance(game).getPushIds());
        // The service must take up the interval the server sent, 600000 ms, which is ten minutes.
        assertEquals(600000L, (long) ReflectionHelpers.getField(service, "intervalMillis"));
        // The test waits for the two acks instead of checking for them at once.
        await(() -> Collections.frequency(server.events, "push_ack") == 2);
        service.onDestroy();
        // Destroying the service must shut down its executor so that no further poll runs.
        assertTrue(((java.util.concurrent.ExecutorService) ReflectionHelpers.getField(service, "scheduler")).isShutdown());
    }

    @Test
    public void debugStateSwitchesTheLog() {
        GumpSDK.setDebugState(true);
        Logger.log("DebugTest", "shown");
        GumpSDK.setDebugState(false);
        Logger.log("DebugTest", "hidden");
        // Only the message logged while debug was on may appear.
        assertEquals(List.of("shown"), ShadowLog.getLogsForTag("DebugTest").stream().map(l -> l.msg).toList());
    }

    @Test
    public void pathWithItsOwnQueryIsJoinedAndGzipAnswerRead() {
        List<String> sent = new ArrayList<>();
        DefaultRestClient client = DefaultRestClient.createWithBaseUrl(game, "http://pb.tracker.example/");
        client.addInterceptor(new RequestInterceptor() {
            public void intercept(HttpURLConnection connection) {
                sent.add(connection.getURL().toString());
            }
        });
        RestResponse response = client.get("ping?app=sdk&stream=sce").addParam("event", "push ack").execute();
        // The path's own query is continued with &, the device parameters come before the
        // caller's, and the space in "push ack" is sent as %20.
        assertEquals(List.of("http://pb.tracker.example/ping?app=sdk&stream=sce&model=" + Uri.encode(Build.MODEL)
                + "&osVersion=" + Build.VERSION.RELEASE + "&event=push%20ack"), sent);
        assertEquals(List.of("push ack"), server.events);
        // A parsed result code of 100000 shows that the body was read and decoded as JSON.
        assertEquals(100000, response.getResultCode()); // the stand-in answered gzip, as asked
    }

    @Test
    public void failedRequestGivesMinusOneAndNoThrow() {
        RestResponse notFound = DefaultRestClient.create(game).get("/nothing/here").execute();
        // A 404 keeps its status but gets result code -1 and no data; with the server stopped, the
        // status stays -1 as well, and neither call throws.
        assertEquals(List.of(404, -1), List.of(notFound.getStatusCode(), notFound.getResultCode()));
        assertNull(notFound.getData());
        server.stop();
        RestResponse noAnswer = DefaultRestClient.create(game).get("/v1/facebookparam.do").execute();
        assertEquals(List.of(-1, -1), List.of(noAnswer.getStatusCode(), noAnswer.getResultCode()));
    }
}
