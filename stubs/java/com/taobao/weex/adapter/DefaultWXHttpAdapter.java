// Stand-in for the Weex SDK's default HTTP adapter (not served by any registry): reads the text at a URL with the JDK, for WXSDKInstance.renderByUrl.
package com.taobao.weex.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DefaultWXHttpAdapter {

    public String loadText(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
