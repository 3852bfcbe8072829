/*
 * Wraps the reader's asynchronous card read as an Observable. The trade JSON is parsed into a
 * TradeBean and stored on JlDeviceEngine. startReadcard then reports card data, a PIN prompt or an
 * error through its listener.
 */
package com.renvora.mpos.trade.consumer;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.PayCardInfo;
import com.renvora.mpos.trade.TradeBean;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.trade.device.OnReadCardListener;
import com.renvora.mpos.trade.readcard.ReadCardContact;
import com.renvora.mpos.util.GsonUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class ReadcardConsumer implements Function<String, ObservableSource<PayCardInfo>> {

    ReadCardContact.View mView;
    public ReadcardConsumer(ReadCardContact.View pview){
        this.mView = pview;
    }

    @Override
    public ObservableSource<PayCardInfo> apply(final String tradeJson) throws Exception {

        return Observable.create(new ObservableOnSubscribe<PayCardInfo>() {
            @Override
            public void subscribe(final ObservableEmitter<PayCardInfo> emitter) throws Exception {
                // Stored before reading starts, so the engine holds the current trade while the
                // card is read; each subscription sets it again.
                JlDeviceEngine.getInstance().setTradeBean(GsonUtil.get(tradeJson,TradeBean.class));
                CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
                if(cardReader == null){
                    emitter.onError(new Exception("暂不支持的机型!"));
                    return;
                }
                cardReader.startReadcard(new OnReadCardListener() {
                    @Override
                    public void onSucc(PayCardInfo cardInfo) {
                        emitter.onNext(cardInfo);
                    }

                    @Override
                    public void onInputPin() {
                        // The PIN prompt only updates the view, which may be null. Nothing is
                        // emitted, so the chain keeps waiting for onSucc or onError.
                        if(mView != null){
                            mView.showInputPin(PosUtils.getPOSSN());
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        // Reader errors become a JLException carrying only the message; the code
                        // is not passed on.
                        emitter.onError(new JLException(msg));
                    }
                });
            }
        });
    }
}
