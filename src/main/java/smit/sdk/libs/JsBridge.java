/*
 * Connects a JsWebView page to native code. init loads an empty HTML page that pulls in two script
 * assets; it must run first, since it stores the web view and the BeepLedManager used later.
 * registerHandler exposes a named handler to the page's script. LOG messages are logged, Buzzer
 * and SM41LED messages are numeric codes that choose a DataCallback message or an LED setting, and
 * other names pass their data to the DataCallback. callHandler calls a script function and passes
 * its response to the same callback.
 */
package smit.sdk.libs;

import android.content.Context;
import android.util.Log;

public class JsBridge {
    private int mode = 1;
    private JsWebView webView;
    private DataCallback callback;
    private int counter = 0;
    private BeepLedManager deviceHelper = null;
    private String tag = "JSBridge";

    public interface DataCallback {
        void onData(String data);
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void init(JsWebView webView, Context mContext) {
        deviceHelper = BeepLedManager.getInstance(mContext);
        this.webView = webView;

        StringBuilder htmlString = new StringBuilder();
        htmlString.append("<html>");
        htmlString.append("<head>");
        htmlString.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");
        htmlString.append("<script src=\"file:///android_asset/js/file/cryptico.js\"></script>");
        htmlString.append("<script src=\"file:///android_asset/js/file/smit-sdk-js-v2.0.7.min.js\"></script>");
        htmlString.append("</head>");
        htmlString.append("<body>");
        htmlString.append("</body>");
        htmlString.append("</html>");

        // The asset base URL becomes the page's origin, and the page's script tags point into the
        // app's assets under it.
        webView.loadDataWithBaseURL("file:///android_asset", htmlString.toString(), "text/html", "utf-8", null);
    }

    /**
     * 注册 js 调用的处理方法
     * @param handlerName 传的方法名
     */
    public void registerHandler(final String handlerName) {

        webView.registerHandler(handlerName, new JsMessageHandler() {

            @Override
            public void onMessage(String data, JsResponseCallback responseCallback) {
                Log.d(tag, "get data from js function：" + handlerName);
                try {
                    // Firmware progress messages, marked by both strings, go to the callback
                    // before the name check, whatever the handler name.
                    if (data.contains("[updateFirmwareLoading]") && data.contains("count")){
                        JsBridge.this.callback.onData(data);
                    }
                    if (handlerName.equals("LOG")) {
                        //log打印
                        Log.d(tag, "Log： " +data);
                    } else if (handlerName.equals("Buzzer")) {
                        Log.e(tag, "Buzzer");
                        Log.e(tag, "data  " + data);
                        // Data is a numeric result code: 0 makes no callback, 88 and 146 give
                        // "BuzzerLong", and anything else gives "BuzzerShort". Text that is not a
                        // number throws and is caught and logged below.
                        int ret = Integer.parseInt(data);
                        if (ret == 0) {
                            Log.d(tag, "read card success!");
                        } else if (ret == 88) {
                            Log.d(tag, "降级交易!");
                            callback.onData("BuzzerLong");
                        } else if (ret == 146) {//嘟嘟长叫

                            Log.d(tag, "刷卡超时!");
                            callback.onData("BuzzerLong");
                        } else {
                            Log.d(tag, "刷卡失败!");
                            callback.onData("BuzzerShort");
                        }
                    } else if (handlerName.equals("SM41LED")) {
                        Log.e(tag, "SM41LED");
                        Log.e(tag, "SM41LED  " + data);
                        // Codes 0, 1 and 2 pass (false, false, true), (false, true, true) and
                        // (true, false, false) to setLeds; other codes change nothing.
                        int ret = Integer.parseInt(data);
                        if (ret == 0) {
                            Log.d(tag, "NFC上电成功!");
                            deviceHelper.setLeds(false, false, true);
                        } else if (ret == 1) {
                            Log.d(tag, "NFC读取卡数据成功!");
                            deviceHelper.setLeds(false, true, true);
                        }else if(ret == 2){
                            Log.d(tag, "NFC读取卡数据失败!");
                            deviceHelper.setLeds(true, false, false);
                        }
                    } else if (callback != null) {
                        callback.onData(data);
                    } else {
                        Log.w(tag, "callback is null2");
                    }
                } catch (Exception e) {
                    Log.e(tag, "handler " + handlerName + " failed", e);
                }
            }
        });
    }

    /**
     * 调用 js 方法
     * @param functionName js内的方法名
     */
    public void callHandler(String functionName, String  data) {

        webView.callHandler(functionName, data, new JsResponseCallback() {
            @Override
            public void onResponse(String  data) {
                Log.d(tag, "get data from js function interface：" + data);
                try {
                    // Responses from script go to the same DataCallback as handler data; an
                    // exception thrown by it is caught and ignored.
                    if (callback != null) {
                        callback.onData(data);
                    } else {
                        Log.w(tag, "callback is null4");
                    }
                } catch (Exception e) {

                }
            }
        });
    }
}
