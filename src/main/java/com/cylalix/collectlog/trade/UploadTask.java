package com.cylalix.collectlog.trade;

import android.util.Log;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends an encrypted trade log to the log server at ip:port over a plain socket.
 */
class UploadTask extends Thread {
    private static final int TIMEOUT_MS = 10000;
    private final String ip;
    private final int port;
    private final String data;

    UploadTask(CollectTradeLog log, String ip, int port, String data) {
        this.ip = ip;
        this.port = port;
        this.data = data;
    }

    @Override
    public void run() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(data.getBytes("UTF-8"));
            out.flush();
        } catch (Exception e) {
            Log.w("UploadTask", "trade log upload failed: " + e);
        }
    }
}
