/*
 * A Weex URIAdapter that redirects one remote font address to a copy in local storage, unpacking
 * it from the app assets on first use. Every other request keeps its Uri.
 */
package com.renvora.mpos.weex.extend;

import android.content.Context;
import android.net.Uri;

import com.renvora.mpos.common.Constant;
import com.renvora.mpos.weex.constant.WxConstants;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 支持uri字符串转换
 * 将服务器的字体地址，转为本地文件地址
 *
 */
public class FontUriAdpater implements URIAdapter {
    @Override
    public Uri rewrite(WXSDKInstance instance, String type, Uri uri) {
        // Only type font with the exact FONT_URL text is redirected; the comparison is on the full
        // Uri string.
        if ("font".equals(type) && WxConstants.FONT_URL.equals(uri.toString())) {
            String path = Constant.LOCAL_FILE_PATH + "font_xhg98haghd.ttf";
            File font = new File(path);
            // The copy runs synchronously on the thread calling rewrite, and a file Uri for the
            // path is returned even when the copy failed.
            if (!font.exists()) {
                copyBigDataToSD(path, WXEnvironment.getApplication(), "font" + "/" + "font_xhg98haghd.ttf");
            }
            return Uri.fromFile(font);
        }
        return uri;
    }

    @Override
    public Uri rewrite(String s, String s1, Uri uri) {
        return uri;
    }

    /**
     * Replaces any existing file, then streams the asset across in 2048-byte chunks until read
     * returns -1 at end of stream.
     */
    private void copyBigDataToSD(String strOutFileName, Context ctx, String fileName) {
        try {
            File myCaptureFile = new File(strOutFileName);
            if (myCaptureFile.exists()) {
                myCaptureFile.delete();
            }
            myCaptureFile.createNewFile();
            OutputStream myOutput = new FileOutputStream(strOutFileName);
            InputStream myInput = ctx.getAssets().open(fileName);
            byte[] buffer = new byte[2048];
            int length = myInput.read(buffer);
            while(length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        } catch (Exception e) {
            // A partly written file is removed, so that the next rewrite copies it again.
            new File(strOutFileName).delete();
        }
    }
}
