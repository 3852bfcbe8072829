// Stand-in for the Weex SDK's checked exception (not served by any registry).
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
