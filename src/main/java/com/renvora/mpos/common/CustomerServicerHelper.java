/*
 * Starts the Sobot chat for the merchant who is logged in, using the stored user info as the
 * merchant's identity.
 */
package com.renvora.mpos.common;

import android.content.Context;

import com.prisator.feature.sobot.SobotManager;
import com.renvora.mpos.bean.UserInfo;
import com.renvora.mpos.database.Repository;

/**
 * Opens the customer service chat for the merchant who is logged in.
 */
public class CustomerServicerHelper {
    private static final String SOBOT_APP_KEY = "YOUR_SOBOT_APP_KEY";
    private static final String BUSI_TYPE = "mpos";

    public static void openService(Context context) {
        // A stored user is required here; with a null user, the calls below cannot run.
        UserInfo user = Repository.getInstance().getUserInfo();
        // init runs again on every open, before with(), and uses the customer id as the chat user.
        SobotManager.init(context, SOBOT_APP_KEY, user.getCustomer_id());
        SobotManager.with(context)
                .mercgNo(user.getMerch_no())
                .merchId(user.getCustomer_id())
                .busiType(BUSI_TYPE)
                .merchName(user.getMerch_name())
                .start();
    }
}
