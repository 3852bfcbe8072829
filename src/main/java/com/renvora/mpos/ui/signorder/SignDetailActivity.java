/*
 * Shows one signed sales slip and lets the user save it as an image. initData creates the
 * presenter and starts a query for the order id taken from the intent. The presenter calls back
 * showProgress, then showSignDetail or showMessage, then dismissProgress. showSignDetail fills the
 * text fields and loads the signature picture by url. The title's right button draws the whole
 * slip into a bitmap and, once storage permission is granted, saves it under the order id.
 */
package com.renvora.mpos.ui.signorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prisator.features.imageload.ImageLoader;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.bean.response.SignOrderResponse;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.util.AmountUtil;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.ToastUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SignDetailActivity extends BaseTitleActivity implements SignDetailContact.View {

    @BindView(R.id.tv_account_name)
    TextView tv_account_name;
    @BindView(R.id.tv_account_no)
    TextView tv_account_no;
    @BindView(R.id.tv_terminal_no)
    TextView tv_terminal_no;
    @BindView(R.id.tv_bank_name)
    TextView tv_bank_name;
    @BindView(R.id.tv_card_no)
    TextView tv_card_no;
    @BindView(R.id.tv_order_no)
    TextView tv_order_no;
    @BindView(R.id.tv_date_time)
    TextView tv_date_time;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.iv_sign)
    ImageView iv_sign;
    @BindView(R.id.im_more)
    ImageView im_more;

    @OnClick(R.id.im_more)
    public void onMore() {

    }

    @BindView(R.id.tv_title_right)
    public TextView tv_title_right;

    @BindView(R.id.scr_sales_slip)
    public ScrollView scr_sales_slip;

    @Override
    public int getTitleStr() {
        return R.string.title_sign_order;
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_sign_detail;
    }

    /**
     * Created lazily in initData, so a second initData call reuses it.
     */
    SignDetailContact.Presenter mPresenter;

    @Override
    public void initView() {
        // The share icon is set but its button stays hidden; the title's right text is the visible
        // save action.
        im_more.setVisibility(View.GONE);
        im_more.setImageResource(R.drawable.icon_share);
        tv_title_right.setText(R.string.save_pic);
        tv_title_right.setVisibility(View.VISIBLE);
    }


    @Override
    public void initData() {
        if (mPresenter == null) {
            mPresenter = new SignDetailPresenter(this);
        }

        String orderId = getIntent().getStringExtra("order_id");
        // An intent without an order_id falls back to a fixed id, so a query is always sent.
        orderId = TextUtils.isEmpty(orderId) ? "2001010420190724150113203961" : orderId;
        // Kept for savePic, which names the saved file after it.
        this.orderId = orderId;
        mPresenter.startQuery(orderId);
    }

    String orderId;

    @Override
    public void showSignDetail(SignOrderResponse response) {
        // A null response leaves the fields as they were.
        if (response == null) return;
        tv_account_name.setText(response.getMerch_name());
        tv_account_no.setText(response.getMerch_no());
        tv_terminal_no.setText(response.getTerm_no());
        tv_card_no.setText(response.getCard_no());
        tv_bank_name.setText(response.getBank_name());
        tv_order_no.setText(response.getOrder_id());
        tv_date_time.setText(response.getTrans_time());
        tv_amount.setText(AmountUtil.getAmountFens(response.getAmount()));
        ImageLoader.with(this)
                .setUrl(response.getSign_pic_path())
                .setImageView(iv_sign)
                .load();
    }

    @OnClick(R.id.tv_title_right)
    public void savePic() {
        //保存
        Bitmap recepitBitmap = getRecepitBitmap();

        new RxPermissions(this)
                .request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    if (!aBoolean){
                        ToastUtils.showToast("保存失败，未获取sd卡权限");
                    }
                    return aBoolean;
                })
                .map(aBoolean -> ImageUtil.savePic(recepitBitmap, Constant.EXTERNAL_FILE_PATH, orderId + ".png"))
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        // For order id 123 this is EXTERNAL_FILE_PATH followed by 123.png, the
                        // same name savePic was given.
                        String uri = Constant.EXTERNAL_FILE_PATH + orderId + ".png";
                        ToastUtils.showToast("保存成功:" + uri);
                        // Tells the gallery about the new file so it can list it.
                        ImageUtil.notiGallary(this, uri);
                    } else {
                        ToastUtils.showToast("保存失败");
                    }
                });
    }

    @Override
    public void showMessage(String data) {
        ToastUtils.showToast(data);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    /**
     * Draws the ScrollView's child, the whole slip, and not only the part that the ScrollView
     * shows.
     */
    private Bitmap getRecepitBitmap() {
        // The slip must be laid out first, because createBitmap throws for a zero width or height.
        View slip = scr_sales_slip.getChildAt(0);
        Bitmap temp = Bitmap.createBitmap(slip.getWidth(), slip.getHeight(), Bitmap.Config.ARGB_8888);
        slip.draw(new Canvas(temp));
        return temp;
    }

}
