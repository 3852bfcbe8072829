// Stand-in for the Weex SDK's URI rewrite hook (not served by any registry): WXSDKInstance.renderByUrl passes its bundle url through it.
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

public interface URIAdapter {

    Uri rewrite(WXSDKInstance instance, String type, Uri uri);

    Uri rewrite(String bundleUrl, String type, Uri uri);
}
