/*
 * Polls for push messages in the background on a single scheduled thread, posts a notification for
 * each message, and acknowledges each one posted. The first poll runs one interval after creation,
 * and each poll reschedules itself using the interval of the last message received. START_STICKY
 * asks the system to recreate the service after it is killed, which restarts the chain from
 * onCreate. onDestroy shuts the scheduler down, which ends the chain.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.net.client.RequestInterceptor;
import com.lormebex.sdk.net.rest.DefaultRestClient;
import com.lormebex.sdk.net.rest.RestResponse;
import com.lormebex.sdk.push.PushMessageFetcher;
import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.NotificationBuilder;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {
    /**
     * With a single thread, polls never overlap, and intervalMillis is only touched from that
     * thread after startup.
     */
    private ScheduledExecutorService scheduler =  Executors.newSingleThreadScheduledExecutor();
    private NotificationManager notificationManager;
    /**
     * 15 * 60 * 1000 = 900000 ms, used until the first message supplies its own interval.
     */
    private long intervalMillis = 15 * 60 * 1000L;
    public void onCreate() {
        super.onCreate();
        scheduler.schedule(pollTask, intervalMillis, TimeUnit.MILLISECONDS);
        // Assigned right after scheduling; the first poll waits a whole interval, so the manager
        // is set by the time it runs.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public void onDestroy() {
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * A TimerTask, but it is only ever run as a Runnable by the executor; no Timer is involved.
     */
    TimerTask pollTask = new TimerTask() {
        public void run() {
            List<PushMessage> messages = new PushMessageFetcher(getApplicationContext()).fetchMessages();
            if (messages != null) {
                NotificationBuilder builder = new NotificationBuilder();
                for (PushMessage m : messages) {
                    // Treated as milliseconds, and the last message in the list wins. The interval
                    // is taken even from a message whose notification is null and skipped.
                    intervalMillis = m.interval;
                    Notification notification = builder.build(getApplicationContext(), m);
                    if (notification == null) {
                        continue;
                    }
                    try {
                        // The notification id is m.id + 1, while the id saved to preferences is
                        // m.id itself.
                        notificationManager.notify(m.id + 1, notification);
                        GumpPreference.getInstance(getApplicationContext()).savePushId(String.valueOf(m.id));
                        reportAck();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This reschedule is the only thing that keeps polling alive; if this line is not
            // reached, polling stops until the service is recreated.
            scheduler.schedule(pollTask, intervalMillis, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Starts a new thread for each acknowledged notification; the response status is only logged,
     * and failures are not retried.
     */
    private void reportAck() {
        new Thread() {
            public void run() {
                DefaultRestClient client = DefaultRestClient.createWithBaseUrl(getApplicationContext(), "http://pb.tracker.example");
                client.addInterceptor(new RequestInterceptor());
                RestResponse result = client.get("ping?app=sdk&stream=sce")
                        .addParam("sdk_app_id", GumpSDK.appId)
                        .addParam("event", "push_ack")
                        .addParam("device_id", DeviceInfo.getDeviceId(getApplicationContext()))
                        .execute();
                Log.d("PushService", "ping?app=sdk&stream=sce," + result.getStatusCode());
            }
        }.start();
    }
}
