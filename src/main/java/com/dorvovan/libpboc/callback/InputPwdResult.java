package com.dorvovan.libpboc.callback;

import com.dorvovan.libpboc.Status;

/**
 * The answer to a PIN request, posted on the EventBus for the kernel.
 */
public class InputPwdResult {
    private final Status status;
    private boolean isBypass;

    public InputPwdResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isBypass() {
        return isBypass;
    }

    public void setIsBypass(boolean isBypass) {
        this.isBypass = isBypass;
    }
}
