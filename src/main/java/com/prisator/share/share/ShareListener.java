/*
 * Receives the result of one share: success, failure with a cause, or cancel.
 */
package com.prisator.share.share;

public interface ShareListener {
    void shareSuccess();

    void shareFailure(Exception e);

    void shareCancel();
}
