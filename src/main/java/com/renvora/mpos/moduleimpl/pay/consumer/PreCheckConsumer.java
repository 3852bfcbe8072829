package com.renvora.mpos.moduleimpl.pay.consumer;

import android.text.TextUtils;

import com.renvora.mpos.http.error.JLException;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * The first check of a trade a page starts (pay.startPay): the input must be a JSON object of a
 * trade type the app can pay.
 */
public class PreCheckConsumer implements Consumer<String> {

    @Override
    public void accept(String tradeJson) throws Exception {
        if (TextUtils.isEmpty(tradeJson)) {
            throw new JLException("交易参数异常");
        }
        JSONObject trade;
        try {
            trade = new JSONObject(tradeJson);
        } catch (Exception e) {
            throw new JLException("交易参数格式错误");
        }
        String type = trade.optString("type");
        if (!TextUtils.isEmpty(type) && !"bank_card".equals(type) && !"bank_nfc".equals(type) && !"qrcode".equals(type)) {
            throw new JLException("不支持的交易类型:" + type);
        }
    }
}
