/*
 * Fetches a sales slip for an order and hands it to the view. startQuery posts the order id as
 * JSON to the salesSlip endpoint under the pay module. It reports back through the view, with
 * progress shown for the whole request.
 */
package com.renvora.mpos.ui.signorder;

import com.renvora.mpos.bean.response.SignOrderResponse;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.consumer.CommonObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class SignDetailPresenter implements SignDetailContact.Presenter {
    SignDetailContact.View mView;

    public SignDetailPresenter(SignDetailContact.View view) {
        this.mView = view;
    }

    @Override
    public void startQuery(String orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put fails, the empty object created on the line above is sent instead.
            jsonObject = new JSONObject().put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes dismiss the progress, each after delivering its result or message.
        mView.showProgress();
        HttpClient.request(ApiRouter.getUrlWithModuleApi("pay", "h/trans-srv/salesSlip"), jsonObject.toString())
                .subscribe(new CommonObserver<SignOrderResponse>() {
                    @Override
                    public void onSuccess(SignOrderResponse response) {
                        mView.showSignDetail(response);
                        mView.dismissProgress();
                    }

                    @Override
                    public void onError(String msg, String code) {
                        mView.showMessage(msg);
                        mView.dismissProgress();
                    }
                });
    }
}
