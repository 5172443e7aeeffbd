package com.android.vending.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String a = "com.android.vending.billing.PURCHASES_UPDATED";
    private final a b;

    /**
     * Notified whenever this receiver gets a broadcast.
     */
    public interface a {
        void a();
    }

    public IabBroadcastReceiver(a broadCastListener) {
        this.b = broadCastListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this.b != null) {
            this.b.a();
        }
    }
}
