// Stand-in for the MTA analytics SDK's start-up error (not served by any registry).
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
