package com.dorvovan.common;

import java.io.File;

/**
 * A file to be sent to the device.
 */
public class FileBean {
    private final String path;

    public FileBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getFileLength() {
        return (int) new File(path).length();
    }
}
