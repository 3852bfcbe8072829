/*
 * Stand-in for smit.sdk.libs.JsWebView, the WebView that runs the GW reader's protocol script (the
 * script files are not in the tree). It does the script's work in Java: "Start" and "Exec" give the
 * frame to send (as hex text, to the call's response callback); "MsgFromJava" takes a received
 * frame (hex) and hands its JSON result to the registered "MsgToJava" handler.
 */
package smit.sdk.libs;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import testreader.GwDevice;

public class JsWebView {
    private final Map<String, JsMessageHandler> handlers = new HashMap<>();

    public JsWebView(Context context) {
    }

    /** The page that would load the protocol script; the script's work is done here instead. */
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }

    public void registerHandler(String name, JsMessageHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, JsResponseCallback callback) {
        if ("Start".equals(name)) {
            callback.onResponse(HexUtils.bytesToHex(GwDevice.frame(1, data)));
        } else if ("Exec".equals(name)) {
            try {
                JSONObject command = new JSONObject(data);
                JSONObject params = command.optJSONObject("params");
                callback.onResponse(HexUtils.bytesToHex(GwDevice.frame(command.getInt("msg_type"),
                        params == null ? null : params.toString())));
            } catch (JSONException e) {
                callback.onResponse("{\"status\":\"07\",\"msg\":\"param error\"}");
            }
        } else if ("MsgFromJava".equals(name)) {
            JsMessageHandler handler = handlers.get("MsgToJava");
            if (handler != null) {
                handler.onMessage(GwDevice.text(HexUtils.hexToBytes(data)), callback);
            }
        }
    }
}
