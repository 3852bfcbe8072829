package smit.sdk.libs;

/**
 * Receives a message the protocol script sends to a registered handler.
 */
public interface JsMessageHandler {

    void onMessage(String data, JsResponseCallback responseCallback);
}
