// Stand-in for the old WeChat SDK's request base (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** The ConstantsAPI command type of the request. */
    public abstract int getType();
}
