/*
 * Drives one card-read attempt as a single RxJava chain and reports each stage to the View.
 * startReadcard announces the read, runs the pay check, gets the main and work keys, reads the
 * card and builds the payment form. It ends in showReadCardSucc with the resulting JSON or in
 * showReadCardError with the error's message. The retry counter and the Disposable are instance
 * state: startReadcard resets the counter, and stop cancels the Disposable before telling the
 * device's card reader to stop.
 */
package com.renvora.mpos.trade.readcard;

import android.content.Context;

import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.pay.PosUtils;
import com.renvora.mpos.trade.JlDeviceEngine;
import com.renvora.mpos.trade.consumer.MainKeyConsumer;
import com.renvora.mpos.trade.consumer.PayCheckConsumer;
import com.renvora.mpos.trade.consumer.PayFormConsumer;
import com.renvora.mpos.trade.consumer.ReadcardConsumer;
import com.renvora.mpos.trade.consumer.WorkKeyConsumer;
import com.renvora.mpos.trade.device.CardReader;
import com.renvora.mpos.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ReadCardPresenter implements ReadCardContact.Presenter {

    Context mContext;
    ReadCardContact.View mView;
    private String tradeJson;
    private int retryMainKeyErrorTime = 0;
    private Disposable mDisposable;
    private int MAX_RETRY_TIMES = 1;//主密钥错误重试次数


    /**
     * Decides whether a failed key stage is retried. Emitting 0 resubscribes the upstream, while
     * passing the error on ends the chain with it.
     */
    Function<Observable<Throwable>, ObservableSource<Integer>> mainkeyRetryObservaber = new Function<Observable<Throwable>, ObservableSource<Integer>>() {
        @Override
        public ObservableSource<Integer> apply(Observable<Throwable> observable) throws Exception {
            return observable.flatMap(new Function<Throwable, ObservableSource<Integer>>() {

                @Override
                public ObservableSource<Integer> apply(Throwable e) throws Exception {

                    if (e instanceof JLException) { //如果返回错误码 且为主密钥错误 重新获取密钥
                        if ("L0".equals(((JLException) e).getErrorCode())) {
                            // The count is compared before it is incremented. With MAX_RETRY_TIMES
                            // at 1, the first L0 sees 0 < 1 and retries, and the second sees 1 < 1
                            // and fails.
                            if (retryMainKeyErrorTime++ < MAX_RETRY_TIMES) {
                                return Observable.just(0);
                            }
                        }
                    }
                    return Observable.error(e);


                }
            });

        }
    };

    public ReadCardPresenter(Context context, ReadCardContact.View view, String tradeJsonStr) {
        mContext = context;
        mView = view;
        tradeJson = tradeJsonStr;

    }

    @Override
    public void startReadcard() {
        // Resetting here gives each press of the retry button its own allowance of main-key
        // retries.
        retryMainKeyErrorTime = 0;


        // Subscribing and the first doOnNext steps run on the main thread, and the final observeOn
        // brings the result back there in case the flatMap steps switched threads. retryWhen
        // resubscribes everything above it, so a main-key retry repeats showReadCard, the pay
        // check and both key steps. Failures while reading the card or building the form come
        // after retryWhen and go straight to the error handler.
        mDisposable = Observable.just(tradeJson).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {//开始读卡，回调设备序列号，可以为空


                        String posSn = PosUtils.getPOSSN();
                        if (mView != null) {
                            mView.showReadCard(posSn);
                        }

                    }
                })
                .doOnNext(new PayCheckConsumer(mContext))
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mView.showMsg("交易初始化中...");
                    }
                })
                .flatMap(new MainKeyConsumer())
                .flatMap(new WorkKeyConsumer())
                .retryWhen(mainkeyRetryObservaber)//主密钥错误时重试
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        mView.showMsg("正在读卡...");
                    }
                })
                .flatMap(new ReadcardConsumer(mView))
                .flatMap(new PayFormConsumer(tradeJson))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String jsonStr) throws Exception {
                        LogUtil.d("读卡成功");
                        // The stored trade JSON is replaced by the result, so a later
                        // startReadcard would start from the result.
                        tradeJson = jsonStr;
                        mView.showReadCardSucc(tradeJson);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtil.d("读卡异常" + e.getMessage());
                        // Wrapping the failure in JLException gives a message to show for any kind
                        // of error.
                        JLException jlException = new JLException(e);
                        mView.showReadCardError(jlException.getMessage());

                    }
                });
    }

    @Override
    public void stop() {
        // Disposing first stops any further callbacks from the chain.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        // The card reader is stopped even if the chain had already finished, and nothing is done
        // when the engine has no reader.
        CardReader cardReader = JlDeviceEngine.getInstance().getCardReader();
        if (cardReader != null) {
            cardReader.stopReadcard();
        }
    }


}
