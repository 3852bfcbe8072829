/*
 * Holds the shared logic for the official-position purchase tabs: it reads the stored purchase
 * JSON from AccountManager, turns its GOODS array into OfferBean rows, and sends the purchase
 * request for a chosen level and period. loadData fills score, currentLevel and isTempLevel, which
 * the subclasses read when a grid row is picked and when the buy button is pressed. buyOffer is
 * the last step after the subclass confirmations. One progress dialog reference is kept across
 * calls: showProgress replaces any earlier dialog, and the request callbacks dismiss it.
 */
package com.renvora.buyOfficialPosition.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.buyOfficialPosition.adapter.BuyOfferAdapter;
import com.renvora.buyOfficialPosition.bean.OfferBean;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBuyoffposFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = BaseBuyoffposFragment.class.getSimpleName();

    public BuyOfferAdapter adapter;

    private View rootView;

    /**
     * Each successful loadData call appends to this list; nothing in this class clears it.
     */
    private List<OfferBean> beans = new ArrayList<>();

    private AsyncHttpClientHelper asyClient;

    /**
     * Available points, parsed from SCORE; subclasses compare it with a row's period cost, and
     * onDestroy resets it to 0.
     */
    protected int score = 0;

    /**
     * User's current level, parsed from CURRLEVEL; subclasses allow buying a row only when its LV
     * is greater than this.
     */
    protected int currentLevel = 0;

    /**
     * Parsed from TEMPLV; subclasses treat 2 as meaning a bought position is still in effect and
     * show an extra overwrite warning before buying.
     */
    protected int isTempLevel = 1;

    /**
     * Index of the picked grid row, or -1 for none; every buy path checks it is at least 0 before
     * indexing the row list.
     */
    public int selectPos = -1;

    private CustomProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.buy_offer_fragment, container, false);
        }
        return rootView;
    }

    /**
     * When BUYSTATUS is "1", shows BUYMSG in a dialog whose confirm button closes the activity,
     * and returns the list without adding rows. Otherwise parses TEMPLV, SCORE and CURRLEVEL in
     * that order, then one OfferBean per GOODS entry. Any exception is logged and the list is
     * returned as filled so far. For example, with TEMPLV "2" and SCORE "", isTempLevel becomes 2,
     * then parseInt("") throws, so score, currentLevel and the rows stay unchanged.
     */
    protected List<OfferBean> loadData() {
        String bodyStr = AccountManager.getInstance().getBuyOfficalJson();
        JSONObject body;
        try {
            body = new JSONObject(bodyStr);
            if ("1".equals(body.optString("BUYSTATUS"))) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                builder.setMessage(body.optString("BUYMSG"));
                builder.setTitle(getResources().getString(R.string.warm_noti));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
                builder.create().show();
            } else {
                isTempLevel = Integer.parseInt(body.optString("TEMPLV"));
                score = Integer.parseInt(body.optString("SCORE"));
                currentLevel = Integer.parseInt(body.optString("CURRLEVEL"));
                JSONArray array = body.optJSONArray("GOODS");
                for (int i = 0; i < array.length(); i++) {
                    OfferBean bean = new OfferBean();
                    JSONObject jsonObject = array.getJSONObject(i);
                    bean.setName(jsonObject.optString("NAME"));
                    bean.setLevel(jsonObject.optString("LV"));
                    // DAY, WEEK and MONTH hold the point cost of each period as strings, which the
                    // subclasses parse with Integer.parseInt.
                    bean.setDay(jsonObject.optString("DAY"));
                    bean.setWeek(jsonObject.optString("WEEK"));
                    bean.setMonth(jsonObject.optString("MONTH"));
                    beans.add(bean);
                }
            }
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }

        return beans;
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Cancels any dialog still referenced, so only the newest is tracked. Back presses and outside
     * touches cannot close it; only dismissProgress or a later showProgress does.
     */
    public void showProgress(String msg) {

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new CustomProgressDialog(getActivity(), msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Can be called when no dialog was ever shown, because of the null check.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the user name, level and period type as a BUY_GOODS command over the SSL Volley task.
     * On success it shows a success toast and closes the activity. On error it shows the server's
     * message and leaves the screen open. A JSONException while building the body is only logged,
     * and the request is still sent.
     */
    protected void buyOffer(String level, String type) {
        showProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("LV", level);
            json.put("TYPE", type);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.BUY_GOODS, json);

        // Cancels the dialog opened above and shows a fresh one, which the callbacks below
        // dismiss.
        showProgress();
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                Toast.makeText(getActivity(), "购买成功！", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView...");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restores the defaults of score and isTempLevel; currentLevel keeps its value.
        score = 0;
        isTempLevel = 1;
    }
}
