/*
 * Opens a Sobot customer-service chat tagged with merchant details. init saves the app key and
 * partner id through SobotSPUtil and initializes the SDK. Callers then chain with(context), the
 * field setters and start(), which builds a manager, copies the four fields into a map and passes
 * it with the context to SobotUtils.startSobot.
 */
package com.prisator.feature.sobot;

import android.content.Context;

import com.sobot.chat.SobotApi;

import java.util.HashMap;
import java.util.Map;

public class SobotManager {

    /**
     * Any builder field left unset is stored here as a null value, since HashMap accepts nulls.
     */
    private Map<String, String> customerFields;

    private Context context;

    private SobotManager(Builder builder) {
        this.context = builder.context;
        customerFields = new HashMap<>();
        customerFields.put("merch_no", builder.merchNo);
        customerFields.put("merch_id", builder.merchId);
        customerFields.put("busi_type", builder.busiType);
        customerFields.put("merch_name", builder.merchName);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static void init(Context context, String appKey, String partnerId) {
        SobotSPUtil.saveStringData(context, "sobot_appkey", appKey);
        SobotSPUtil.saveStringData(context, "sobot_partnerId", partnerId);
        SobotApi.initSobotSDK(context, appKey, partnerId);
    }

    private void start() {
       SobotUtils.startSobot(context,customerFields);
    }

    public static class Builder {

        private String merchNo, merchId, busiType, merchName;

        private Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder mercgNo(String merchNo) {
            this.merchNo = merchNo;
            return this;
        }

        public Builder merchId(String merchId) {
            this.merchId = merchId;
            return this;
        }

        public Builder busiType(String busiType) {
            this.busiType = busiType;
            return this;
        }

        public Builder merchName(String merchName) {
            this.merchName = merchName;
            return this;
        }

        /**
         * Each call builds a fresh manager and opens a new chat, and the returned manager has no
         * public instance methods.
         */
        public SobotManager start() {
            SobotManager manager = new SobotManager(this);
            manager.start();
            return manager;
        }

    }
}
