/*
 * Shows a promotional banner decoded from a local image file, and when tapped opens the download
 * link in an external viewer with the device id appended; the close button only finishes.
 * GumpSDK.checkExchange supplies the "bitmap" path and "downUrl" extras and sets returnActivity
 * before starting this screen. On destroy the window passes that activity back to GumpSDK.start,
 * so the normal start flow resumes however the banner was closed.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.util.DeviceInfo;
import com.lormebex.sdk.util.ResourceHelper;

public class ExchangeWindow extends Activity {
    private ImageView bannerImage, closeButton;
    /**
     * Static hand-off slot set by GumpSDK.checkExchange and consumed once in onDestroy.
     */
    public static Activity returnActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(GumpSDK.screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceHelper.getLayoutId(getApplicationContext(), "ex_win"));
        bannerImage = findViewById(ResourceHelper.getViewId(getApplicationContext(), "web"));
        closeButton = findViewById(ResourceHelper.getViewId(getApplicationContext(), "close"));

        Intent intent = getIntent();
        String bitmapPath = intent.getStringExtra("bitmap");
        final String downUrl = intent.getStringExtra("downUrl");

        // decodeFile returns null for a missing or undecodable file, which leaves the banner empty
        // instead of failing.
        bannerImage.setImageBitmap(BitmapFactory.decodeFile(bitmapPath));
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                // The device id is joined with "&", so downUrl must already contain a query string
                // for the result to stay a valid query.
                it.setData(Uri.parse(downUrl + "&deviceId=" + DeviceInfo.getDeviceId(ExchangeWindow.this)));
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                ExchangeWindow.this.finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExchangeWindow.this.finish();
            }
        });
        // Stamped as soon as the window is created, before the user taps or closes anything.
        GumpPreference.getInstance(this).setLastExchangeTime(System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (returnActivity != null) {
            GumpSDK.start(returnActivity);
            // Cleared after use so a later destroy of another instance does not start the flow a
            // second time.
            returnActivity = null;
        }
    }
}
