package com.prisator.feature.sobot;

import android.content.Context;

import com.sobot.chat.SobotApi;

import java.util.Map;

/**
 * Opens the customer-service chat with the merchant's fields attached.
 */
public class SobotUtils {

    public static void startSobot(Context context, Map<String, String> customerFields) {
        SobotApi.startSobotChat(context, customerFields);
    }
}
