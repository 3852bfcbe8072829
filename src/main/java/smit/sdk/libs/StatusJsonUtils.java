package smit.sdk.libs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results as the listener receives them.
 */
public class StatusJsonUtils {

    /**
     * The JSON with "status" as two decimal digits ("0" and 0 give "00", 8 gives "08"); text that
     * is not JSON, or has no numeric status, is returned unchanged.
     */
    public static String normalizeStatus(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("status")) {
                int status = Integer.parseInt(json.get("status").toString().trim());
                json.put("status", String.format("%02d", status));
            }
            return json.toString();
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            return result;
        }
    }
}
