package com.renvora.mpos.weex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisator.http.download.utils.MD5Util;
import com.renvora.mpos.WeexServerTest;
import com.renvora.mpos.WeexTestSupport;
import com.renvora.mpos.bean.WeexBundle;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.weex.constant.WxConstants;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Where a page's bundle comes from: the cached file when its content matches the server's token,
 * else the copy in the app's assets, else the server.
 */
public class WeexCacheTest extends WeexServerTest {
    @Test
    public void cachedBundleElseAssetsElseServer() throws Exception {
        String home = WxConstants.baseUrl() + "index/home.js";
        String cardPay = WxConstants.baseUrl() + "index/cardPay.js";
        // home.js is shipped in assets and cardPay.js is not, so before any download the first
        // maps to its asset path and the second falls back to its URL.
        assertEquals("file://assets/dist/index/home.js", WeexCache.getCacheWithUrl(home));
        assertEquals(cardPay, WeexCache.getCacheWithUrl(cardPay));

        WeexCache.updateWeexBundles();
        // The download runs in the background, so the test polls until the answer becomes an
        // absolute path.
        WeexTestSupport.waitFor("the cached bundle", () -> WeexCache.getCacheWithUrl(cardPay).startsWith("/"));
        File cached = new File(WeexCache.getCacheWithUrl(cardPay));
        WeexBundle bundle = Repository.getInstance().getCacheWeexBundle(cardPay);
        assertEquals(bundle.getToken(), MD5Util.getFileMD5(cached));

        // Appending text changes the file's MD5, so the cached copy no longer matches the token.
        try (FileWriter writer = new FileWriter(cached, true)) {
            writer.write("// changed");
        }
        assertEquals(cardPay, WeexCache.getCacheWithUrl(cardPay));
        // A fresh download is expected without another update call; the wait ends when the
        // recorded path again hashes to the token.
        WeexTestSupport.waitFor("the bundle downloaded again",
                () -> bundle.getToken().equals(MD5Util.getFileMD5(new File(bundle.getPath()))));
        assertTrue(WeexCache.getCacheWithUrl(cardPay).startsWith("/"));
    }
}
