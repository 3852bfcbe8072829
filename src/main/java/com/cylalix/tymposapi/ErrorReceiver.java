package com.cylalix.tymposapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;

/**
 * Receives the SDK's "INTENT_ERROR" broadcasts and hands their extras, as a map, to the handler as
 * message 1001.
 */
class ErrorReceiver extends BroadcastReceiver {
    private final Handler handler;

    ErrorReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, Object> error = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                error.put(key, extras.get(key));
            }
        }
        handler.obtainMessage(1001, error).sendToTarget();
    }
}
