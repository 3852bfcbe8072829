/*
 * Checks a trade JSON before payment starts and throws JLException with a user-facing message at
 * the first problem. The problems are an empty string, an amount that is empty, non-numeric or not
 * positive, or, on any device other than the NFC type, an offline Bluetooth link.
 */
package com.renvora.mpos.trade.consumer;

import android.content.Context;
import android.text.TextUtils;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.moduleimpl.pay.bluetooth.BluetoothHelper;
import com.renvora.mpos.trade.DeviceType;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.TradeBean;
import com.renvora.mpos.util.GsonUtil;

import io.reactivex.functions.Consumer;

public class PayCheckConsumer implements Consumer<String> {

    private Context mContext;

    public PayCheckConsumer(Context context){
        this.mContext = context;
    }

    @Override
    public void accept(String tradeJson) throws Exception {
        if(TextUtils.isEmpty(tradeJson)){
            throw new JLException("交易参数异常");
        }

        TradeBean tradeBean = GsonUtil.get(tradeJson, TradeBean.class);
        String amount = tradeBean.getAmount();

        if (TextUtils.isEmpty(amount)) {// 输入无效金额
            throw new JLException("交易金额不能为空");
        }
        // isDigitsOnly rejects signs and decimal points, so "12.50" and "-1" fail here; "0" and
        // "000" pass and are caught by the next check.
        if(!TextUtils.isDigitsOnly(amount)){
            throw new JLException("交易金额格式不正确");
        }
        if(Double.parseDouble(amount) <= 0){
            throw new JLException("交易金额不能为0");
        }
        String posSn = PosUtils.getPOSSN();
        DeviceType curDevice = JlDeviceEngine.getInstance().getDeviceType(posSn);
        if(curDevice != DeviceType.NFC){
            boolean isOnLine = BluetoothHelper.isOnline();
            if( !isOnLine) {
                // Bluetooth management is started before throwing, but the current call still
                // fails.
                BluetoothHelper.getInstance().startBluetoothManage(mContext, null);
                throw new JLException("蓝牙未连接");
            }
        }

    }
}
