// Stand-in for the Weex SDK's image quality type (not served by any registry): the app only passes it through, so it has no values.
package com.taobao.weex.dom;

public enum WXImageQuality {
}
