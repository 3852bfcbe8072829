/*
 * Shows the card number and amount of a pending trade, collects a handwritten signature, and
 * passes it to SignPresenter as a saved JPEG path with the insurance choice. The presenter answers
 * through the SignContact.View methods. Success or failure goes to TradeHelper and closes the
 * screen. A failed upload offers a retry. A freeze request opens AuthCardActivity, and an OK
 * result from it reruns startDeal with the auth flag set. callBackDone stops onDestroy from
 * reporting a cancel after a result has already been sent.
 */
package com.renvora.mpos.trade.sign;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.bean.DeliverBean;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.trade.freez.AuthCardActivity;
import com.renvora.mpos.util.AmountUtil;
import com.renvora.mpos.util.ByteUtils;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.StringUtil;
import com.renvora.mpos.util.ToastUtils;
import com.renvora.mpos.view.CustomDialog;
import com.renvora.mpos.view.DrawView;
import com.renvora.mpos.webview.H5Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名界面
 */
public class SignActivity extends BaseTitleActivity implements SignContact.View {

    @BindView(R.id.draw_view)
    DrawView drawView;
    @BindView(R.id.tv_tips_sign)
    TextView tv_tips_sign;
    @BindView(R.id.tv_bankcard_no)
    TextView tv_bankcard_no;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.btn_ok)
    Button btn_ok;

    @BindView(R.id.rl_insurance)
    View rl_insurance;
    @BindView(R.id.cb_insurance)
    CheckBox cb_insurance;
    @BindView(R.id.tv_insurance)
    TextView tv_insurance;

    String sign;
    /**
     * Trade JSON whose card_no and amount fields are stored encoded; initData decodes both for
     * display.
     */
    String trade_json_str;
    /**
     * True only after AuthCardActivity returned RESULT_OK, and passed to startPay as its last
     * argument.
     */
    boolean flag_freeze_auth_card = false;
    SignPresenter mPresenter;
    /**
     * Set by every path that has already reported to TradeHelper; read only in onDestroy.
     */
    boolean callBackDone = false;



    /**
     * Hides the sign hint at the first drag across the canvas; returning false leaves the event to
     * DrawView so the stroke is still drawn.
     */
    @Override
    public void initView() {
        drawView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_MOVE && tv_tips_sign.getVisibility() == View.VISIBLE){
                    tv_tips_sign.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        sign = getIntent().getStringExtra("sign");
        trade_json_str = getIntent().getStringExtra("trade_json");
        mPresenter = new SignPresenter(this,this,trade_json_str);
        mPresenter.checkInsurance();
        try {
            JSONObject jsonObject = new JSONObject(trade_json_str);
            String card_no = jsonObject.optString("card_no");
            card_no = ByteUtils.stringDeBaseStr(card_no);
            tv_bankcard_no.setText(StringUtil.getMaskCardNo(card_no,4,4));
            // optString yields an empty string for a missing key, so a missing amount reaches the
            // decoder and formatter rather than failing here.
            String amount = jsonObject.optString("amount");
            amount = ByteUtils.stringDeBaseStr(amount);
            tv_amount.setText(AmountUtil.getAmountFens(amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the canvas also brings back the hint that the touch listener hid.
     */
    @OnClick(R.id.btn_clear)
    public void reSign() {//重新签名
        drawView.clear();
        tv_tips_sign.setVisibility(View.VISIBLE);

    }

    /**
     * Reached from the OK button, the upload-retry dialog and a successful card authorisation, and
     * each call saves a new image from the current canvas. A null path means getSignPicPath
     * already told the user why, so it stops silently.
     */
    @OnClick(R.id.btn_ok)
    public void startDeal() {
        String imgPath = getSignPicPath();//签名图片
        if (TextUtils.isEmpty(imgPath)) {
            return;
        }
        mPresenter.startPay(imgPath,cb_insurance.isChecked(),flag_freeze_auth_card);
    }


    @OnClick(R.id.im_tips)
    public void showInsuranceTips() {
        H5Activity.newInstance(this, "http://static.provider.example/mpos//h5/delayInsuranceinfo.html",
                "账户资金损失险");
    }

    /**
     * Shows the row first, then formats the price as hundredths, so "1500" becomes 15.0 in the
     * insurance_price text. A null or non-numeric price throws inside the try and the row is
     * hidden again.
     */
    @Override
    public void showInsurance(boolean isInsurance, String insurancePrice) {
        try {
            rl_insurance.setVisibility(View.VISIBLE);
            cb_insurance.setChecked(isInsurance);
            tv_insurance.setText(String.format(getString(R.string.insurance_price), Double.parseDouble(insurancePrice) / 100));
        } catch (Exception e) {
            rl_insurance.setVisibility(View.GONE);
        }
    }



    /*--------------------------presenter callback-------------------------------------------------*/
    @Override
    public void setPayButtonEnable(boolean enable) {
        btn_ok.setEnabled(enable);
    }

    @Override
    public void showPaySucc(String result) {
        // Success and failure each hand the result to TradeHelper and set callBackDone before
        // finishing, so onDestroy adds no cancel.
        TradeHelper.getInstance().callBackSucc(result);
        callBackDone = true;
        finish();
    }

    @Override
    public void showPayFail(String result) {
        TradeHelper.getInstance().callbackFailJson(result);
        callBackDone = true;
        finish();
    }

    @Override
    public void showLoading(boolean isShow) {
        if(isShow){
            showProgressDialog("", false);
        }else{
            dismissProgressDialog();
        }
    }

    @Override
    public void showRetryUploadDialog() {
        CustomDialog.Builder dialog = new CustomDialog.Builder(this);
        dialog.setTitle(R.string.title_tips);
        dialog.setMessage(R.string.re_upload_pic);
        // Cancel only closes the dialog. The positive button reruns startDeal, which saves a fresh
        // image from the signature still on the canvas.
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                startDeal();
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }


    /**
     * Must match the request code checked in onActivityResult.
     */
    private final int REQUEST_CODE_FREEZE = 1;
    @Override
    public void showFreezeCard(DeliverBean deliverBean) {
        // Resets the flag so a payment counts as authorised only after AuthCardActivity comes back
        // with OK.
        flag_freeze_auth_card = false;
        Intent intent = new Intent(this, AuthCardActivity.class);
        intent.putExtra("DeliverBean", deliverBean);
        startActivityForResult(intent, REQUEST_CODE_FREEZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the flag false, and nothing is retried until the user presses OK
        // again.
        if (requestCode == REQUEST_CODE_FREEZE && RESULT_OK == resultCode) {
            flag_freeze_auth_card = true;
            startDeal();
        }
    }


    /**
     * Returns null after a message when nothing was drawn or saving fails. Otherwise it returns
     * the directory and a millisecond-timestamp name ending in .jpg, joined by plain
     * concatenation.
     */
    private String getSignPicPath() {
        String imgPath;
        if (!drawView.isModify) {
            ToastUtils.showToast(R.string.sign_first_please);
            return null;
        }

        // The cache is switched on only if no bitmap is available, and switched off again after
        // compression so the next capture reflects the current drawing.
        if (drawView.getDrawingCache() == null) {
            drawView.setDrawingCacheEnabled(true);
        }
        Bitmap bitmap = drawView.getDrawingCache();
        Bitmap bm = ImageUtil.compressImage(bitmap);
        imgPath = System.currentTimeMillis() + ".jpg";
        bitmap.recycle();
        drawView.setDrawingCacheEnabled(false);

        if (!ImageUtil.savePic(bm, Constant.LOCAL_FILE_PATH, imgPath)) {
            toast(getString(R.string.sign_fail));
            return null;
        }
        return Constant.LOCAL_FILE_PATH + imgPath;
    }

    @Override
    public void onBackPressed() {
        // Reports the cancel itself and sets callBackDone, so onDestroy does not report it a
        // second time.
        super.onBackPressed();
        TradeHelper.getInstance().onFail(getString(R.string.deal_cancled), ErrorCode.PAY_CANCLE);
        callBackDone=true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits that sent no result, for example the screen being destroyed without a pay
        // outcome, by reporting a cancel.
        if (!callBackDone) {
            TradeHelper.getInstance().onFail(getString(R.string.deal_cancled), ErrorCode.PAY_CANCLE);
        }
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_sign;
    }

    @Override
    public int getTitleStr() {
        return R.string.swipe_card_ensure;
    }
}
