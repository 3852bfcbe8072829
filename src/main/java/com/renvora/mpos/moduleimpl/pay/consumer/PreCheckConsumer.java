package com.renvora.mpos.moduleimpl.pay.consumer;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * The first check of a trade a page starts (pay.startPay): the input must be a JSON object. A
 * failure is a local one ("2002"), reported to the page without a result page.
 */
public class PreCheckConsumer implements Consumer<String> {

    @Override
    public void accept(String tradeJson) throws Exception {
        try {
            new JSONObject(tradeJson);
        } catch (Exception e) {
            throw new JLException(ErrorCode.PAY_CHECK, "交易参数异常");
        }
    }
}
