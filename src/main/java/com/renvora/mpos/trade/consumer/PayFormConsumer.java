/*
 * Turns a trade JSON and the card data from the reader into a signed transaction request.
 * formDealJson adds the card fields, and getCalSign joins the key fields into the string the
 * reader signs. The result of calMacAndSign is merged back as mac_value, trans_sign and, when
 * present, cert_no. The merged JSON is emitted as one string; otherwise the chain fails with the
 * reader's error or a signing error.
 */
package com.renvora.mpos.trade.consumer;

import android.text.TextUtils;

import com.renvora.mpos.moduleimpl.pay.payutil.BusinessDealUtil;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.PayCardInfo;
import com.renvora.mpos.trade.PayCardMode;
import com.renvora.mpos.trade.SignResult;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.PayListener;
import com.renvora.mpos.util.ByteUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFormConsumer implements Function<PayCardInfo, ObservableSource<String>>{
    /**
     * Parsed into a new JSONObject on each subscription, so the same instance can form several
     * requests from it.
     */
    String mTradeJson;
    public PayFormConsumer(String tradeJson){
        this.mTradeJson = tradeJson;
    }

    @Override
    public ObservableSource<String> apply(final PayCardInfo payCardInfo) throws Exception {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {

                // Built inside subscribe, so an exception from formDealJson, such as an unknown
                // card mode or a non-hex serial, reaches the subscriber as an error.
                final String tradeJson = formDealJson(mTradeJson, payCardInfo);

                CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
                cardReader.calMacAndSign(getCalSign(tradeJson), new PayListener<SignResult>() {
                    @Override
                    public void onError(String code, String msg) {
                        emitter.onError(new Exception(msg));
                    }

                    @Override
                    public void onSucc(SignResult signResult) {
                        //组装交易请求json
                        try {
                            // Rebuilt from the formed JSON, so the signature fields sit on top of
                            // the same card fields that were signed.
                            JSONObject object = new JSONObject(tradeJson);
                            object.put("mac_value", signResult.getMac());
                            object.put("trans_sign", signResult.getSign());
                            if(!TextUtils.isEmpty(signResult.getCert_no())){
                                object.put("cert_no", signResult.getCert_no());
                            }
                            emitter.onNext(object.toString());
                        }catch (JSONException jex){
                            jex.printStackTrace();
                            emitter.onError(new Exception("签名失败"));
                        }

                    }
                });
            }
        });
    }


    /**
     * Returns a new JSON string. Card number, amount, tracks, PIN and IC data are passed through
     * ByteUtils.strToBaseString before they are stored.
     */
    private String formDealJson(String tradeJson, PayCardInfo payCardInfo) throws Exception {
        JSONObject object = new JSONObject(tradeJson);

        PayCardMode cardMode = payCardInfo.getMode();

        object.put("card_no", ByteUtils.strToBaseString(payCardInfo.getCardno().trim()));

        String trueSum = object.optString("amount");

        // When getAmountFen yields twelve zeros, the amount field is sent empty instead of
        // encoded.
        if ("000000000000".equals(BusinessDealUtil.getAmountFen(trueSum))) {
            object.put("amount", "");
        } else {
            object.put("amount", ByteUtils.strToBaseString(BusinessDealUtil.getAmountFen(trueSum)));
        }
        //支付方式
        String pins = payCardInfo.getPins();

        // input_type codes by mode are RF 071/072, SWIPE 021/022, ICC 051/052 and NFC 081/082. A
        // code ends in 1 when a PIN was entered and in 2 when pins is empty. Any other mode,
        // including null, throws.
        if (PayCardMode.RF == cardMode) {
            if (TextUtils.isEmpty(pins)) {
                object.put("input_type", "072");
            } else {
                object.put("input_type", "071");
            }
        } else if (PayCardMode.SWIPE == cardMode) {

            if (TextUtils.isEmpty(pins)) {
                object.put("input_type", "022");
            } else {
                object.put("input_type", "021");
            }
        } else if (PayCardMode.ICC == cardMode) {
            if (TextUtils.isEmpty(pins)) {
                object.put("input_type", "052");
            } else {
                object.put("input_type", "051");
            }

        } else if (PayCardMode.NFC == cardMode) {
            if (TextUtils.isEmpty(pins)) {
                object.put("input_type", "082");
            } else {
                object.put("input_type", "081");
            }
        } else {
            throw new Exception("刷卡类型不能为空");
        }

        if (TextUtils.isEmpty(payCardInfo.getCardSerial())){
            object.put("icc_seqno", "");
        }else {
            // The card serial is read as hex and stored as a decimal of at least four digits,
            // padded with zeros; for example, "0A" becomes 10 and then "0010". A value that is not
            // hex makes parseInt throw.
            String cardserno = payCardInfo.getCardSerial();
            int serno = Integer.parseInt(cardserno, 16);
            cardserno = "" + serno;
            while (cardserno.length() < 4) {
                cardserno = "0" + cardserno;
            }
            object.put("icc_seqno", "" + cardserno);
        }
        //二磁道和三磁道
        object.put("track2", ByteUtils.strToBaseString(payCardInfo.getTrack2()));
        object.put("track3", ByteUtils.strToBaseString(payCardInfo.getTrack3()));

        object.put("pin", ByteUtils.strToBaseString(pins));
        object.put("security_code", "2610000000000000");
        object.put("ic_card_data", ByteUtils.strToBaseString(payCardInfo.getIc55()));
        object.put("reserved_field", "");
        //商户类型
        object.put("merch_type", "1");

        return object.toString();
    }


    /**
     * Builds the calMacAndSign input from card number, amount, track 2, track 3 and PIN after
     * stringDeBaseStr, each followed by "|". If those values are "123", "000000000100" and three
     * empty strings, the result is "123|000000000100||||". A missing key gives a JSONException,
     * and the method then returns null.
     */
    private String getCalSign(String tradeJson) {
        try {
            JSONObject object = new JSONObject(tradeJson);

            StringBuilder builder = new StringBuilder();
            String card_no = object.getString("card_no");
            String amount = object.getString("amount");
            String track2 = object.getString("track2");
            String track3 = object.getString("track3");
            String pin = object.getString("pin");

            card_no = ByteUtils.stringDeBaseStr(card_no);
            amount = ByteUtils.stringDeBaseStr(amount);
            track2 = ByteUtils.stringDeBaseStr(track2);
            track3 = ByteUtils.stringDeBaseStr(track3);
            pin = ByteUtils.stringDeBaseStr(pin);

            builder.append(card_no).append("|")
                    .append(amount).append("|")
                    .append(track2).append("|")
                    .append(track3).append("|")
                    .append(pin).append("|");
            return builder.toString();

        }catch (JSONException jsex){
            jsex.printStackTrace();
        }
        return null;
    }

}
