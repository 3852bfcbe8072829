/*
 * Runs the card-read step of a payment without the NFC foreground handling, using the same
 * presenter flow as NfcReadCardActivity. initData reads the trade JSON from the "data" extra and
 * starts ReadCardPresenter at once. The View callbacks update the status text, show the retry
 * button again on error, and on success open SignActivity with the sign value and the trade JSON.
 * The device serial passed to showReadCard picks the illustration, and backing out reports a
 * cancelled payment to TradeHelper.
 */
package com.renvora.mpos.trade.readcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.trade.sign.SignActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RxReadCardActivity extends BaseTitleActivity implements ReadCardContact.View {
    @BindView(R.id.device_status)
    TextView device_status;
    @BindView(R.id.imageView)
    ImageView im_readcard;
    @BindView(R.id.btn_readcard)
    Button readCard;
    ReadCardPresenter mPresenter;
    private String tradeJsonStr = "";

    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the card-reading window out of screenshots and off non-secure
        // displays; onDestroy clears the keep-screen-on flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void initData() {
        tradeJsonStr = getIntent().getStringExtra("data");
        mPresenter = new ReadCardPresenter(this, this, tradeJsonStr);
        // Reading starts as soon as the data is in hand, and the button is the retry path after an
        // error.
        starReadCard();
    }

    @OnClick(R.id.btn_readcard)
    public void starReadCard() {
        if (mPresenter != null) {
            mPresenter.startReadcard();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Coming after super.onBackPressed, this runs on every back exit, including the title bar
        // through onBackClick, and reports the payment as cancelled.
        TradeHelper.getInstance().onFail(RxReadCardActivity.this.getString(R.string.deal_cancled), ErrorCode.PAY_CANCLE);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPresenter != null) {
            // Disposes the Rx chain and stops the card reader so that a read does not go on after
            // the screen is gone.
            mPresenter.stop();
        }

    }

    @Override
    public void showInputPin(String info) {
        showMsg("请输入密码...");
    }


    @Override
    public void showMsg(final String msg) {
        // Posted to the UI thread so the presenter can call it from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                device_status.setText("" + msg);
            }
        });
    }

    public static Intent startReadCardActivityConsume(Context context, String data) {
        Intent intent = new Intent(context, RxReadCardActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    public void showReadCardError(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Once the binding is released these views are null, so a late error is dropped.
                if (device_status == null) {
                    return;
                }

                device_status.setText(msg);
                readCard.setEnabled(true);
                readCard.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void showReadCardSucc(String tradeJsonStr) {

        String sign = null;
        JSONObject tradeJson = null;
        try {
            tradeJson = new JSONObject(tradeJsonStr);
            sign = tradeJson.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the JSON lacks sign, the exception is only logged and the intent carries a null sign.
        Intent intent = new Intent(getApplication(), SignActivity.class);
        intent.putExtra("sign", sign);
        intent.putExtra("trade_json", tradeJson.toString());
        intent.putExtras(new Bundle());
        startActivity(intent);
        // Finishing takes card reading off the back stack once signing begins.
        finish();

    }

    @Override
    public void showReadCard(String posSn) {

        if (device_status == null) {
            return;
        }
        device_status.setText("正在读卡...");
        readCard.setEnabled(false);
        // The button stays hidden until showReadCardError shows it again.
        readCard.setVisibility(View.INVISIBLE);

        // An empty serial keeps the layout's image. Otherwise the prefixes are compared
        // upper-cased in the order below and the first match wins: k100123 becomes K100123 and
        // gets shuaka_show_bg_k, and an unknown prefix gets the same image as K205.
        if (TextUtils.isEmpty(posSn)) {
            return;
        }
        // pick the device illustration from the serial number prefix
        if (posSn.toUpperCase().startsWith("K100")) {
            im_readcard.setImageResource(R.drawable.shuaka_show_bg_k);
        } else if (posSn.toUpperCase().startsWith("K200")) {
            im_readcard.setImageResource(R.drawable.shuaka_show_bg);
        } else if (posSn.toUpperCase().startsWith("GW")) {
            im_readcard.setImageResource(R.drawable.shuaka_show_bg_gw);
        } else if (posSn.toUpperCase().startsWith("LD")) {
            im_readcard.setImageResource(R.drawable.shuaka_show_bg_ld);
        } else if (posSn.toUpperCase().startsWith("K205")) {
            im_readcard.setImageResource(R.drawable.shuaka_liandi_bg);
        } else if (posSn.toUpperCase().startsWith("K102")) {
            im_readcard.setImageResource(R.drawable.sk_icon_machine);
        }else{
            im_readcard.setImageResource(R.drawable.shuaka_liandi_bg);
        }
    }


    @Override
    public int getResourceId() {
        return R.layout.activity_read_card;
    }

    @Override
    public int getTitleStr() {
        return R.string.swipe_card;
    }
}
