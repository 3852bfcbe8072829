/*
 * Stand-in for com.quintic.libota.otaManager, which sends a firmware image to the K100 over BLE.
 * It sends the image to the test reader a quarter at a time, one quarter per progress poll, and
 * the reader takes it when all has arrived.
 */
package com.quintic.libota;

import java.io.File;
import java.io.FileInputStream;

import testreader.TestReader;

public class otaManager {
    private byte[] image;
    private int sent;
    private long start;

    public bleGlobalVariables.otaResult otaStart(String path, BluetoothLeInterface link) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
        } catch (Exception e) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FILE_ERROR;
        }
        if (data.length == 0) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FILE_ERROR;
        }
        image = data;
        sent = 0;
        start = System.currentTimeMillis();
        return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    }

    /** extra: percent, bytes per second, elapsed seconds. */
    public bleGlobalVariables.otaResult otaGetProcess(int[] extra) {
        if (image == null) {
            return bleGlobalVariables.otaResult.OTA_RESULT_NOT_STARTED;
        }
        sent = Math.min(image.length, sent + (image.length + 3) / 4);
        if (sent == image.length && !TestReader.get().updateFirmware(TestReader.Family.K100, image)) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FAILED;
        }
        long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
        extra[0] = (int) (100L * sent / image.length);
        extra[1] = (int) (sent / seconds);
        extra[2] = (int) seconds;
        return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    }

    public void otaGetResult(byte[] notifyData) {
    }

    public void notifyWriteDataCompleted() {
    }

    public void otaStop() {
        image = null;
    }
}
