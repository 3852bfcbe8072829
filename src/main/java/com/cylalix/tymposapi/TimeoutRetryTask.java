package com.cylalix.tymposapi;

import android.os.Handler;

/**
 * Started by the message handler after an interaction timeout while connected.
 */
class TimeoutRetryTask extends Thread {
    private final Handler handler;

    TimeoutRetryTask(Handler handler) {
        this.handler = handler;
    }
}
