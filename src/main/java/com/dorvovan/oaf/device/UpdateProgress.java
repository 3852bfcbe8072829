package com.dorvovan.oaf.device;

/**
 * Firmware update progress: state 0 while updating or done, other values are errors; progress in
 * percent.
 */
public class UpdateProgress {
    private int state;
    private int progress;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
