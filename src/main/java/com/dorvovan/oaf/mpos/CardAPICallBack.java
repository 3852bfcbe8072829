/*
 * Forwards card-reader results, which arrive as typed event objects, to a single
 * CallBackCardInterface listener, with one onEventMainThread overload per event type. Each handler
 * reads the fields it needs from the event, reshapes some of them, and calls the matching listener
 * method. Nothing is forwarded while no listener has been set. The listener field is the only
 * shared state, and setCallback replaces it, so results go to whichever listener was set last.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CardNoInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.PbocResult;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.card.CheckCardBean;
import com.dorvovan.oaf.card.CheckCardError;
import com.dorvovan.oaf.card.MagCardInfo;
import com.dorvovan.oaf.card.PowerOnICCardBean;
import com.dorvovan.oaf.card.Result0LLVar;
import com.dorvovan.oaf.card.ResultCalculationMAC;
import com.dorvovan.oaf.card.ResultVar;
import com.dorvovan.oaf.key.Result1LLVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardAPICallBack {
    /**
     * Target for every forwarded result. It stays null until setCallback, and every handler checks
     * it before calling.
     */
    private CallBackCardInterface callback;

    private Logger log = LoggerFactory.getLogger(CardAPICallBack.class.getSimpleName());

    public void setCallback(CallBackCardInterface callback) {
        log.error("CardAPICallBack={}", callback);
        this.callback = callback;
    }

    public void onEventMainThread(MagCardInfo bean) {
        log.error("callback= {},magCard={}", callback, bean.getCardType());
        if (callback != null) {
            // Magnetic-card results are wrapped in a CheckCardBean before delivery, whereas the
            // error handler below passes a bare MagCardInfo.
            CheckCardBean cardBean = new CheckCardBean(bean);
            callback.onReceiveCheckCard(cardBean);
        }
    }

    public void onEventMainThread(PowerOnICCardBean bean) {
        if (callback != null && bean != null) {
            callback.onReceivePower(bean);
        }

    }

    public void onEventMainThread(CheckCardError event) {
        if (callback != null) {
            // Errors reuse the check-card path: a fresh MagCardInfo carries the error code in its
            // card-type field, so the listener tells a failure from a card by that value.
            MagCardInfo info = new MagCardInfo();
            info.setCardType(event.getCode());
            callback.onReceiveCheckCard(info);
        }

    }

    public void onEventMainThread(ResultVar event) {
        if (callback != null) {
            callback.onReceivePbocStartOption(event.getVar());
        }
    }

    public void onEventMainThread(Result0LLVar event) {
        if (callback != null) {
            callback.onReceivePbocSecondAuthorize(event.getVar());
        }
    }

    public void onEventMainThread(Result1LLVar event) {
        if (callback != null && event != null) {
            // Result1LLVar carries many instruction kinds. Only terminal attribute setting is
            // handled here, and the key-related instructions are dispatched by KeyAPICallBack's
            // handler for the same event type.
            switch (event.getInstruction()) {
                case TERMINAL_SET_ATTRIBUTE:
                    callback.onReceiveSetPosTerminal(event.getState());
                    break;
                default:
                    break;
            }
        }

    }

    public void onEventMainThread(ResultCalculationMAC event) {
        if (callback != null && event != null) {
            callback.onReceiveCalculationMAC(event);
        }

    }

    public void onEventMainThread(PbocResult event) {
        if (callback != null && event != null) {
            // A PbocResult lands on the same listener method as ResultVar, but passes its response
            // instead of a var.
            callback.onReceivePbocStartOption(event.getResponse());
        }
    }

     public void onEventMainThread(CardNoInfo event) {
        if (callback != null && event != null) {
            callback.onConfirmCardNo(event.getCardNo());
        }
    }

    public void onEventMainThread(AppInfo event) {
        if (callback != null) {
            callback.onSelApp(event.getAppNameList(), event.isFirstSelect());
        }

    }

    public void onEventMainThread(CerInfo event) {
        if (callback != null) {
            callback.onCertVerify(event.getCerName(), event.getCerNo());
        }

    }

    public void onEventMainThread(InputPwdInfo event) {
        if (callback != null) {
            // Encryption way 1 maps to false and any other value to true; the remaining PIN tries
            // are passed alongside.
            callback.onCardHolderInputPin(event.getIccEncryptWay() == 1 ? false : true, event.getPinTryCount());
        }

    }

}
