/*
 * Pairs the presenter's single query call with the view callbacks it drives for progress, results
 * and messages.
 */
package com.renvora.mpos.ui.signorder;

import com.renvora.mpos.bean.response.SignOrderResponse;

public interface SignDetailContact {

    interface Presenter {
        void startQuery(String orderId);
    }

    interface View {

        void showProgress();

        void dismissProgress();

        void showSignDetail(SignOrderResponse response);

        void showMessage(String data);
    }
}
