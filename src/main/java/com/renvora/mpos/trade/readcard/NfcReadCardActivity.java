/*
 * Runs the card-read step of a payment over the phone's NFC. initData takes the trade JSON from
 * the "data" extra and starts ReadCardPresenter at once. The presenter reports back through the
 * View methods, which update the status text and then either show the retry button again or move
 * on to SignActivity. Tags arrive through foreground dispatch, which is enabled in onResume and
 * disabled in onPause, and onNewIntent hands each tag to the NFC SDK on its executor. Backing out
 * reports a cancelled payment to TradeHelper, and onDestroy stops the presenter.
 */
package com.renvora.mpos.trade.readcard;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedex.framework.core.NFCSDKInitializer;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.pay.TradeHelper;
import com.renvora.mpos.trade.sign.SignActivity;
import com.renvora.mpos.widget.GifView;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcReadCardActivity extends BaseTitleActivity implements ReadCardContact.View {
    @BindView(R.id.device_status)
    TextView device_status;
    @BindView(R.id.gf_readcard)
    GifView gf_readcard;
    @BindView(R.id.btn_readcard)
    Button readCard;
    ReadCardPresenter mPresenter;
    private String tradeJsonStr = "";
    Tag mtag;

    public void initView() {
        // Keeps the screen on while the card is held. FLAG_SECURE keeps the window out of
        // screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Sets up the SDK's NFC intent handling for this activity; onActivityResult repeats this
        // after a return from the NFC settings screen.
        NFCSDKInitializer.GetInstance().initNFCIntent(this);
    }

    public void initData() {
        tradeJsonStr = getIntent().getStringExtra("data");
        mPresenter = new ReadCardPresenter(this, this, tradeJsonStr);
        // Reading starts right away, and the button bound to starReadCard matters only after an
        // error shows it again.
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
        // Running after super.onBackPressed means every back exit, including the title-bar back
        // through onBackClick, tells the trade flow that the payment was cancelled.
        TradeHelper.getInstance().onFail(NfcReadCardActivity.this.getString(R.string.deal_cancled), ErrorCode.PAY_CANCLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPresenter != null) {
            // Disposes the presenter's Rx chain and tells the card reader to stop reading.
            mPresenter.stop();
        }

    }

    @Override
    public void showInputPin(String info) {
        showMsg("请输入密码...");
    }


    @Override
    public void showMsg(final String msg) {
        // Posted to the UI thread so that callers on any thread can update the status text.
        runOnUiThread(new Runnable() {
            public void run() {
                device_status.setText("" + msg);
            }
        });
    }

    public static Intent startReadCard(Context context, String data) {
        Intent intent = new Intent(context, NfcReadCardActivity.class);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    public void showReadCardError(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The binding nulls these views when it is released, so an error that arrives
                // after that is dropped.
                if (device_status == null) {
                    return;
                }

                device_status.setText(msg);
                // Showing and enabling the button again lets the user retry through starReadCard.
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
            // If the result JSON has no sign field, the exception is only logged and SignActivity
            // starts with a null sign.
            sign = tradeJson.getString("sign");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        // posSn is not used here; the button stays hidden and disabled while a read runs.
        readCard.setVisibility(View.INVISIBLE);
        gf_readcard.setMovieResource(R.raw.nfc_readcard);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_nfc_read_card;
    }

    @Override
    public int getTitleStr() {
        return R.string.swipe_card;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Foreground dispatch gives this activity tag intents only while it is resumed, and
            // any exception from the SDK is ignored.
            NFCSDKInitializer.GetInstance().enableForegroundDispatch();
        } catch (Exception e) {
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            NFCSDKInitializer.GetInstance().disableForegroundDispatch();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the NFC settings screen: re-initialize NFC
        if (requestCode == NFCSDKInitializer.startSetingNFC) {
            NFCSDKInitializer.GetInstance().initNFCIntent(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
            return;
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
            // The tag is stored before the executor runs, and the runnable reads mtag only when it
            // executes, so it sees the most recently stored tag.
            mtag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // Tag processing runs on the SDK's executor, which keeps card I/O off the main thread.
            NFCSDKInitializer.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    NFCSDKInitializer.GetInstance().runTag(mtag);
                }
            });

        }
    }


}
