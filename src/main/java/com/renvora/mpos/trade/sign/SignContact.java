/*
 * Declares the sign screen's callbacks and the presenter calls for the insurance check and for
 * payment, which take the image path, the insurance choice and an authorisation flag.
 */
package com.renvora.mpos.trade.sign;

import com.renvora.mpos.bean.DeliverBean;

public interface SignContact {
    interface View{
        void showInsurance(boolean isInsurance, String insurancePrice);

        void setPayButtonEnable(boolean enbale);

        void showPaySucc(String result);

        void showPayFail(String result);

        void showLoading(boolean isShow);

        void showRetryUploadDialog();

        void showFreezeCard(DeliverBean deliverBean);
    }

    interface Presenter{
        void checkInsurance();

        void startPay(String imgPath, boolean isInsurance, boolean freshPin);
    }
}
