// Stand-in for the WeChat open SDK's request base (written here instead of the served package: payment and sign-in service).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    /** The ConstantsAPI command type of the request. */
    public abstract int getType();
}
