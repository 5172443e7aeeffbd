/*
 * An AsyncTask base that checks the activity's connectivity first. It runs the task only when an
 * active network is connected; otherwise it logs the skip and the task never runs.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.lormebex.sdk.util.Logger;

public abstract class NetworkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final Activity activity;

    public NetworkTask(Activity activity) {
        this.activity = activity;
    }

    @SafeVarargs
    public final void executeIfNetOk(Params... params) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network at all.
        if (info != null && info.isConnected()) {
            execute(params);
        } else {
            Logger.log("NetworkTask", "no network, " + getClass().getName() + " not run");
        }
    }
}
