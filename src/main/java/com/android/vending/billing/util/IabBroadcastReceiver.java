/*
 * Turns every broadcast it receives into one no-argument callback on the listener given at
 * construction; the intent is not inspected, so only the receiver's registration limits it to
 * ACTION.
 */
package com.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private final IabBroadcastListener listener;

    /**
     * Notified whenever this receiver gets a broadcast.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener broadCastListener) {
        this.listener = broadCastListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is accepted, and broadcasts are then silently ignored.
        if (this.listener != null) {
            this.listener.receivedBroadcast();
        }
    }
}
