/*
 * Collects the cardholder's name, ID number and a photo of the bank card, then asks the presenter
 * to authenticate the card carried in the incoming DeliverBean. The photo is uploaded as soon as
 * it is picked, and submitting is refused until that upload has succeeded. The presenter reports
 * back through the AuthCardContact.View methods. A successful authentication returns RESULT_OK to
 * the caller and closes the screen.
 */
package com.renvora.mpos.trade.freez;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.bean.DeliverBean;
import com.renvora.mpos.bean.response.UploadResponse;
import com.renvora.mpos.util.IdCheckUtil;
import com.renvora.mpos.util.ImagePicker;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.StringUtil;
import com.renvora.mpos.view.CustomDialog;

public class AuthCardActivity extends BaseTitleActivity implements AuthCardContact.View {

    @BindView(R.id.tv_bank_card)
    TextView tv_bank_card;

    @BindView(R.id.et_id_card_no)
    EditText et_id_card_no;

    @BindView(R.id.et_name)
    EditText et_name;

    @BindView(R.id.im_bank_card)
    ImageView im_bank_card;

    @BindView(R.id.tv_tips_click_upload)
    TextView tv_tips_click_upload;

    /**
     * Card data passed in by the caller; summit adds the name and ID number to it before
     * authentication.
     */
    DeliverBean deliverBean;
    AuthCardPresenter mPresenter;
    /**
     * Set only by a successful upload; summit refuses to proceed while it is null.
     */
    UploadResponse uploadResponse;

    @Override
    public int getResourceId() {
        return R.layout.activity_auth_card;
    }

    @Override
    public int getTitleStr() {
        return R.string.swipe_card;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The caller must pass the card data under the "DeliverBean" extra. Without it the screen
        // has nothing to authenticate, so it shows a toast and closes before the presenter is even
        // created.
        deliverBean = (DeliverBean) getIntent().getSerializableExtra("DeliverBean");
        if (deliverBean == null) {
            toast(getString(R.string.auth_data_no_empty));
            finish();
            return;
        }
        // Shows the card number masked through StringUtil with the arguments 4 and 4 rather than
        // in full.
        tv_bank_card.setText(StringUtil.getMaskCardNo(deliverBean.getCard_no(), 4, 4));
        mPresenter = new AuthCardPresenter(this);
    }


    /**
     * Checks run in a fixed order and stop at the first failure: name present, name valid, ID
     * number present, ID number valid, card photo uploaded. Only then are the name and ID copied
     * onto the DeliverBean and authentication started.
     */
    @OnClick(R.id.btn_ok)
    public void summit() {
        String name = et_name.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showMessage(getString(R.string.name_cannot_empty));
            return;
        }

        if (!IdCheckUtil.validChineseName(name)) {
            showMessage(getString(R.string.input_name_error));
            return;
        }

        String idCardNo = et_id_card_no.getText().toString();
        if (TextUtils.isEmpty(idCardNo)) {
            showMessage(getString(R.string.id_card_no_cannot_empty));
            return;
        }
        if (!IdCheckUtil.isIdentifyId(idCardNo)) {
            showMessage(getString(R.string.id_card_no_error));
            return;
        }

        if (uploadResponse == null) {
            showMessage(getString(R.string.please_upload_bank_card_no));
            return;
        }

        deliverBean.setName(name);
        deliverBean.setId_card_no(idCardNo);
        mPresenter.startAuth(deliverBean);
    }


    /**
     * Opens the image picker with the camera enabled, compression on and size 500. A picked
     * picture is previewed in place, the tap hint is hidden, and the upload starts immediately.
     */
    @OnClick(R.id.im_bank_card)
    public void tackPicBankCard() {
        new ImagePicker.Builder()
                .camera(true).compress(true)
                .size(500)
                .build()
                .pickImage(AuthCardActivity.this, new ImagePicker.OnPicListener() {
                    @Override
                    public void onSucc(String picPath) {
                        showLoading(true);
                        im_bank_card.setImageBitmap(ImageUtil.getimage(picPath));
                        mPresenter.uploadPic(picPath);
                        tv_tips_click_upload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPermissionDenied() {
                        showMessage(getString(R.string.no_camera_permission));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showMessage(errorMessage);
                    }
                });
    }

    /**
     * Empty or null messages are ignored, so callers may pass an error text without checking it
     * first.
     */
    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message))
            toast(message);
    }

    /**
     * Hands RESULT_OK back to the caller and closes; a failure instead only shows a toast and
     * keeps the form open for another try.
     */
    @Override
    public void showAuthSucc() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void showAuthFail(String message) {
        toast(message);
    }

    /**
     * Stores the upload result so that summit's photo check passes.
     */
    @Override
    public void showUploadSucc(UploadResponse uploadResponse) {
        this.uploadResponse = uploadResponse;
    }

    @Override
    public void showLoading(boolean show) {
        if (show) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Asks whether to upload again. Confirming re-sends the same local picture path through the
     * presenter; cancelling just closes the dialog and leaves the photo check unmet.
     */
    @Override
    public void showUploadFail(final String picPath) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.title_tips);
        builder.setMessage(R.string.re_upload_pic);

        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mPresenter.uploadPic(picPath);
            }
        });
        builder.create().show();
    }

}
