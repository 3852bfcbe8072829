package com.dorvovan.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads files for downloads to the device.
 */
public class FileOperation {

    /** The whole file, or null if it cannot be read. */
    public static byte[] readFileByByte(FileBean fileBean) {
        byte[] data = new byte[fileBean.getFileLength()];
        try (FileInputStream in = new FileInputStream(fileBean.getPath())) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Block number blockIndex (from 1) of 1024-byte blocks, length bytes long, or null if it
     * cannot be read.
     */
    public static byte[] readFileByRandomAccess(FileBean fileBean, int blockIndex, int length) {
        byte[] data = new byte[length];
        try (RandomAccessFile file = new RandomAccessFile(fileBean.getPath(), "r")) {
            file.seek((long) (blockIndex - 1) * 1024);
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
