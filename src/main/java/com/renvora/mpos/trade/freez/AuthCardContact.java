/*
 * Pairs the card-authentication screen with its presenter: View receives progress, upload and
 * authentication outcomes, while Presenter accepts upload and authentication requests.
 */
package com.renvora.mpos.trade.freez;

import com.renvora.mpos.bean.DeliverBean;
import com.renvora.mpos.bean.response.UploadResponse;

public interface AuthCardContact {

    interface View {

        void showMessage(String message);

        void showAuthSucc();

        void showAuthFail(String message);

        void showUploadSucc(UploadResponse uploadResponse);

        void showLoading(boolean show);

        void showUploadFail(String picPath);
    }


    interface Presenter {

        void startAuth(DeliverBean deliverBean);

        void uploadPic(String picPath);

    }
}
