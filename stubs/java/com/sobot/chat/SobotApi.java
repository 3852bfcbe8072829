// Stand-in for the Sobot customer-service SDK's entry (not served by any registry; an outside chat service, so a plain stand-in that
// calls nothing outside): initialising keeps the app key and partner id in the app's preferences "sobot_standin"; opening a chat
// keeps the customer fields there too.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {

    public static void initSobotSDK(Context context, String appKey, String partnerId) {
        context.getSharedPreferences("sobot_standin", Context.MODE_PRIVATE).edit()
                .putString("appKey", appKey)
                .putString("partnerId", partnerId)
                .apply();
    }

    public static void startSobotChat(Context context, java.util.Map<String, String> customerFields) {
        context.getSharedPreferences("sobot_standin", Context.MODE_PRIVATE).edit()
                .putString("chatFields", String.valueOf(customerFields))
                .apply();
    }
}
