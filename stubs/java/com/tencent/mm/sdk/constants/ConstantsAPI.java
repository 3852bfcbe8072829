// Stand-in for the old WeChat SDK's command types (not served by any registry; own values).
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
