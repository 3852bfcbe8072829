// Stand-in for the old WeChat SDK's shared message (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public byte[] thumbData;
}
