package smit.sdk.libs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON messages between the SDK and its protocol script.
 */
public class JsonUtils {

    /** A command: {"msg_type": type, "params": params} (params omitted when null). */
    public String buildCmdJson(int msgType, String params) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg_type", msgType);
            if (params != null) {
                json.put("params", new JSONObject(params));
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /** The start (authentication) message: mode, customer id and auth flag. */
    public String buildAuthJson(int mode, int customerId, int auth) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
            json.put("customer_id", customerId);
            json.put("auth", auth);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /** Whether the text is a JSON object. */
    public boolean isValidJson(String text) {
        if (text == null) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Whether the text is a JSON object with both "schedule" and "status" (firmware progress). */
    public boolean hasScheduleAndStatus(String text) {
        if (!isValidJson(text)) return false;
        try {
            JSONObject json = new JSONObject(text);
            return json.has("schedule") && json.has("status");
        } catch (JSONException e) {
            return false;
        }
    }
}
