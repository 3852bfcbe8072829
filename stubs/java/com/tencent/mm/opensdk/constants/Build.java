// Stand-in for the WeChat open SDK's API levels (written here instead of the served package: payment and sign-in service; own values).
package com.tencent.mm.opensdk.constants;

public class Build {
    public static final int PAY_SUPPORTED_SDK_INT = 1;
}
