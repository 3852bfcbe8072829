/*
 * Shows a lucky-wheel screen. onCreate asks the server for the user's wheel data. The response
 * callback builds the gift list and records which slot matches the prize the server returned. Only
 * then does it add a LuckyPanView and a start/stop button to the layout. The button either starts
 * the spin toward selectIndex or ends it, and three seconds after ending it shows a toast naming
 * the prize. The prize, the slot index and the gift list are fields shared by the callback and the
 * click handler, and the button reaches the screen only from that callback.
 */
package com.renvora.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.bean.LuckyGiftBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.LuckyPanView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 幸运大转盘
 *
 */
public class LuckyTurnTableActivity extends BaseActivity {
    /**
     * Created only in the response callback, and only when at least one gift was parsed; the click
     * handler relies on this because the button is added to the layout at the same moment.
     */
    private LuckyPanView mLuckyPanView;
    private ImageView mStartBtn;

    /**
     * Gifts in the order they were added; a gift's position here is its slot on the wheel.
     */
    private List<LuckyGiftBean> giftList = new ArrayList<LuckyGiftBean>();
    /**
     * The prize returned by the server, filled from the PRIZE object before the GIFT array is read
     * so each slot name can be compared against it.
     */
    private LuckyGiftBean getGift;
    /**
     * Slot handed to luckyStart. It stays 0 when no gift name equals the prize name, and when
     * several match, the last match wins because the loop keeps overwriting it.
     */
    private int selectIndex = 0;
    private RelativeLayout rl_lucky_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_lcucky_turn_table_layout);
        // getLuckyInfo only hands the request to VolleyHelper; its callback uses rl_lucky_layout
        // and mStartBtn, which initView sets up on the next line.
        getLuckyInfo();
        initView();
        mStackList.add(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.main_lucky_table));
        rl_lucky_layout = (RelativeLayout) this.findViewById(R.id.rl_lucky_layout);
        // Built in code rather than found in the layout, so the callback can add it later with the
        // same centered params as the wheel.
        mStartBtn = new ImageView(this);
        mStartBtn.setImageResource(R.drawable.main_start);
        mStartBtn.setMaxWidth(30);
        mStartBtn.setMaxHeight(30);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap: the wheel is idle, so the icon switches to stop and the spin starts
                // toward selectIndex.
                if (!mLuckyPanView.isStart()) {
                    mStartBtn.setImageResource(R.drawable.main_stop);
                    mLuckyPanView.luckyStart(selectIndex);
                } else {
                    // While spinning, the stop is requested only when isShouldEnd() is false;
                    // otherwise the tap does nothing.
                    if (!mLuckyPanView.isShouldEnd()) {
                        mStartBtn.setImageResource(R.drawable.main_start);
                        mLuckyPanView.luckyEnd();
                        // The prize name appears after a fixed 3000 ms delay, not when the wheel
                        // reports that it has stopped.
                        mStartBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "";
                                msg = "获取奖品" + getGift.getGiftName();
                                toastLong(msg);
                            }
                        }, 3000);
                    }
                }
            }
        });
    }

    private void getLuckyInfo() {
        JSONObject json = new JSONObject();
        try {
            // If put fails, the error is logged and the request still goes out with an empty
            // object.
            json.put("USERMP", AccountManager.getInstance().getUserName());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject entity = WebJsonHelper.webJson(CommandBean.LUCKY_TABLE, json);
        // Both callbacks below close this progress dialog.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                getGift = new LuckyGiftBean();
                String MESSAGE = body.optString("MESSAGE");
                // The reply must contain PRIZE; optJSONObject returns null when the key is
                // missing, and the next line would then throw.
                JSONObject PRIZE = body.optJSONObject("PRIZE");
                getGift.setGiftName(PRIZE.optString("GIFTNAME"));
                getGift.setGiftValue(PRIZE.optString("GIFTVALUE"));

                JSONArray GIFT = body.optJSONArray("GIFT");
                // The reply must likewise contain a GIFT array, because optJSONArray returns null
                // when it is absent.
                for (int i = 0; i < GIFT.length(); i++) {
                    LuckyGiftBean bean = new LuckyGiftBean();
                    try {
                        JSONObject obj = GIFT.getJSONObject(i);
                        bean.setGiftValue(obj.optString("GIFTVALUE"));
                        String giftName = obj.optString("GIFTNAME");
                        // Example: for GIFT names [A, B, C] and prize B, selectIndex becomes 1.
                        if (giftName.equals(getGift.getGiftName())) {
                            selectIndex = i;
                        }
                        bean.setGiftName(giftName);
                        String IMG = obj.optString("IMG");
                        bean.setGiftPic(IMG);
                        // Everything after the first comma goes to GenerateImage with the path
                        // gift<i>.jpg, and the next line loads a compressed Bitmap from that same
                        // path. With no comma, indexOf gives -1 and substring(0) keeps the whole
                        // string.
                        ImageUtil.GenerateImage(IMG.substring(IMG.indexOf(",") + 1, IMG.length()), Constants.local_file + "gift" + i + ".jpg");
                        Bitmap gift = ImageUtil.copressImage(Constants.local_file + "gift" + i + ".jpg");
                        bean.setGiftBitmap(gift);
                        giftList.add(bean);
                    } catch (JSONException e) {
                        // A failed entry is logged and skipped, and the loop goes on to the next
                        // index.
                        AppLogger.e(e.getMessage());
                    }

                }
                // If no gift was parsed, neither the wheel nor the button is added, and the layout
                // stays empty.
                if (giftList.size() > 0) {
                    mLuckyPanView = new LuckyPanView(LuckyTurnTableActivity.this, giftList);
                    RelativeLayout.LayoutParams lLp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lLp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl_lucky_layout.addView(mLuckyPanView, lLp1);
                    // Both views share the centered params, and the button is added second, so it
                    // is drawn on top of the wheel's center.
                    rl_lucky_layout.addView(mStartBtn, lLp1);
                }

            }
        });
    }
}
