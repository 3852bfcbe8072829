package smit.sdk.libs;

/**
 * Receives the protocol script's answer to a call.
 */
public interface JsResponseCallback {

    void onResponse(String data);
}
