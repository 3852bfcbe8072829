/*
 * Provides the amount-entry screen for a card sale. It loads the user's rate list and limits,
 * checks the amount as it is typed, and may fetch a fee quote before starting a trade.
 * onCreateView builds the views and calls getRates, whose reply fills arrayList and selects its
 * first rate. onDone then runs a chain of calls: getFee (only if no fee is on screen), then
 * creat_order, then intentToReadCard, which opens ReadCardActivity with the 12-digit cent amount,
 * the new order id and the checked rate id. The checked rate, rateId and the fee flag on feeTv
 * form shared state that the input watcher, the rate dialog and the network callbacks all read and
 * reset.
 */
package com.renvora.businessdeal.enterMoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.galvevik.bluetooth.BluetoothManageService;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragment;
import com.renvora.bean.RatesBean;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.RatesListViewAdapter;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.numberkeyboard.NumberKeyboardEditText;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.MyBankCardActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;
import com.renvora.view.customTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Amounts move in two forms. The text field holds yuan with at most two decimals, while requests,
 * limits and server fees use whole cents, and getAmount and formatAmunt convert between the two.
 */
public class PersonalFragment extends BaseFragment {

    // 输入键盘相关
    private NumberKeyboardEditText enter_money_et;
    /**
     * Root view inflated in onCreateView. initView, setRatesList and showSelectFee look up child
     * views through it, so it must be set before any of them runs.
     */
    private View mBaseView;
    /**
     * Row that opens the rate picker. setRatesList hides it when the server returns exactly one
     * rate and shows it when there are two or more.
     */
    private LinearLayout rl_fee;

    /**
     * Read once when the fragment object is created. It is the key under which
     * showTipBindCardDialog stores its per-user "don't show again" flag.
     */
    private String USERMP = AccountManager.getInstance().getUserName();
    /**
     * Assigned in onCreateView after initView has run. getAmount, intentToReadCard and
     * setRatesList log through it.
     */
    public Logger tLogger;
    /**
     * Filled from the ORDERID field of the create-order reply and passed to ReadCardActivity. It
     * stays empty until an order succeeds.
     */
    private String orderId = "";
    /**
     * Trade amount as the 12-digit cent string from getAmount, for example "000000001250" for
     * 12.50 yuan. onDone sets it, and creat_order and intentToReadCard send it.
     */
    private String money = "";// 金额

    /**
     * Code of the selected rate channel, taken from CHANNELCODE. getFee requires it to be
     * non-empty, and intentToReadCard rebuilds it from the checked RatesBean just before the trade
     * starts.
     */
    private String rateId = "";// 费率ID

    // 费率
    private ArrayList<RatesBean> arrayList = new ArrayList<RatesBean>();

    // 接口费率json
    private String ratesJson;

    // 基础费率相关limt
    private Long SINGLELIMIT = 0L;
    /**
     * Daily limit in cents from the DAYLIMIT field. It is used only to build the limit text, and 0
     * means it is not shown.
     */
    private Long DAYLIMIT = 0L;
    /**
     * Server minimum per trade in cents. Through returnSingleMin it becomes MIN_MONEY in yuan, for
     * example 1000 becomes 10.0. The text watcher also compares typed input against it.
     */
    private Long SINGLEMIN = 0L;
    // 单笔最低金额
    private static double MIN_MONEY = 1;
    /**
     * Upper bound in yuan for the typed amount. Both the text watcher and onDone test against it.
     */
    private static final int MAX_MONEY = 99999999;
    /**
     * Static, so it is shared by every instance of the fragment. onCreateView fetches it from the
     * helper's getInstance using the application context.
     */
    private static AsyncHttpClientHelper asyClient;// 网络通信

    // 费率极限
    private double rate = 0;
    /**
     * Fee cap and minimum of the selected channel, copied from the chosen RatesBean by
     * setRateAndMax, as is rate. min starts at 0.01 until a rate is applied.
     */
    private double max = 0;
    private double min = 0.01;

    // 限额相关
    private TextView msgTv, limtTv;

    /**
     * Tapping this label shows a fee quote for the current amount without creating an order.
     */
    private TextView mCalculateText;

    // 临时有序费率列表中点击的position
    private int clickPosition = -1;

    /**
     * Sent as the type in the fee request and as the status in the create-order request. Nothing
     * in this class changes it from 1.
     */
    private int type_state = 1;

    /**
     * Time of the last minimum-amount toast in milliseconds. toastLimt uses it to show that toast
     * at most once every 3000 ms.
     */
    private long mT = 0L;
    /**
     * Shows the fee quote. Besides normal visibility, its isVisiabled flag records whether a fee
     * for the current amount and rate has been fetched. onDone skips the fee request when the flag
     * is true, and every text change clears it.
     */
    private customTextView feeTv;
    private Context mContext;
    /**
     * Not assigned or read in the code of this class.
     */
    private TextView msgText;

    // 定位获取的经纬度
    private String latitude;
    /**
     * Copied from BaseApp in creat_order when the isOPen check passes; otherwise set to null, so
     * the order request carries no position.
     */
    private String longitude;

    /**
     * Not assigned or read in the code of this class.
     */
    private Intent intent = null;
    //控制不能快速点击
    private long mTime = 0;
    /**
     * Adapter over arrayList for the rate picker dialog. A new one is made each time the dialog
     * opens, and the item click handler refreshes it after changing the checked flags.
     */
    private RatesListViewAdapter rlvap;
    /**
     * Last FEE string received by getFee, kept even when it is empty.
     */
    private String fee = "";
    /**
     * The steps must run in this order. initView must create enter_money_et and feeTv before the
     * editor listener is attached. arrayList is cleared before getRates because setRatesList only
     * appends. The editor listener calls onDone only when the action id is -3, and it returns
     * false so the keyboard's own handling still runs. The notice text is chosen by the user's
     * status: "12" and "13" each show their own message about the real-name photo check, and any
     * other status hides the notice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mBaseView = inflater.inflate(R.layout.businessdeal_enter_money_layout, null);
        initView();
        tLogger = LoggerFactory.getLogger("trade");
        arrayList.clear();
        getRates();
        enter_money_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == -3) {
                    onDone();
                }
                return false;
            }
        });
        // 默认获取焦点
        enter_money_et.setFocusable(true);
        enter_money_et.setFocusableInTouchMode(true);
        enter_money_et.requestFocus();
        asyClient = AsyncHttpClientHelper.getInstance(BaseApp.mContext);
        TextView tv_noti = (TextView) mBaseView.findViewById(R.id.tv_auth_noti);
        // getUSER_STATUS() is dereferenced directly here, so bInfo and its status must already be
        // loaded when this view is created.
        if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("12")){
            tv_noti.setVisibility(View.VISIBLE);
            tv_noti.setText("实名认证照片审核不通过，请重新提交审核通过后将恢复正常额度");
        }else if (AccountManager.getInstance().bInfo.getUSER_STATUS().equals("13")){
            tv_noti.setVisibility(View.VISIBLE);
            tv_noti.setText("实名认证照片审核中，审核通过后将恢复正常额度");
        }else{
            tv_noti.setVisibility(View.GONE);
        }
        return mBaseView;
    }

    /**
     * Shows the bind-card prompt only while the per-user flag read from ShapreUtils is true.
     * Before that it toasts and logs the flag's value. Tapping the "ignore" text toggles the
     * checkbox. The OK button opens the add-card flow and then dismisses the dialog. Every way of
     * closing the dialog goes through the dismiss listener, and if the box is checked at that
     * point, false is stored for USERMP so the prompt does not appear again for that user.
     */
    private void showTipBindCardDialog(){
        final ShapreUtils shapreUtils = new ShapreUtils();
        Toast.makeText(getActivity(),"SHOWDIALOG" + shapreUtils.gettTipBindCard(USERMP),Toast.LENGTH_SHORT).show();
        AppLogger.e("SHOWDIALOG","SHOWDIALOG" + shapreUtils.gettTipBindCard(USERMP));
        if(shapreUtils.gettTipBindCard(USERMP)){
            final Dialog tip_match_contact = new Dialog(mContext,R.style.Dialog);
            View mView = LayoutInflater.from(mContext).inflate(R.layout.bizdeal_bind_card_dialog,null);
            final CheckBox cb_check = (CheckBox)mView.findViewById(R.id.cb_check);
            mView.findViewById(R.id.tv_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb_check.performClick();
                }
            });
            mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tip_match_contact.dismiss();
                }
            });
            mView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethodOfEnterMoney.AddBankCard(mContext);
                    tip_match_contact.dismiss();
                }
            });
            tip_match_contact.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(cb_check.isChecked()){
                        shapreUtils.putTipBindCard(USERMP,false);
                    }
                }
            });
            tip_match_contact.setCancelable(true);
            tip_match_contact.setContentView(mView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tip_match_contact.show();
        }
    }
    /**
     * Whatever the state, the visibility hint is passed on unchanged to the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible() && getActivity() != null) {
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Finds the views and attaches their listeners. mCalculateText and the rate dialog read feeTv,
     * which is looked up further down; this works because those listeners only run after initView
     * has returned.
     */
    private void initView() {

        Button deal_business_btn = (Button) mBaseView.findViewById(R.id.deal_business_btn);
        deal_business_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        enter_money_et = (NumberKeyboardEditText) mBaseView.findViewById(R.id.enter_money_et);
        enter_money_et.requestFocus();
        /**
         * 绑定需要弹出的输入键盘
         */
        enter_money_et.onTouchEvent(null);

        rl_fee = (LinearLayout) mBaseView.findViewById(R.id.layout_fee);
        msgTv = (TextView) mBaseView.findViewById(R.id.msg_tv);

        mCalculateText = (TextView) mBaseView.findViewById(R.id.calcilateFee);
        mCalculateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The amount is converted to cents before checking for empty text. For empty text,
                // getAmount returns "000000000000", so ll is 0 and str_money is "0", not an empty
                // string.
                String money = enter_money_et.getText().toString();
                Long ll = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                String str_money = Long.toString(ll);
                if(TextUtils.isEmpty(money)){
                    feeTv.setVisibility(View.GONE);
                    feeTv.setIsVisiabled(false);
                }else{
                    //如果是第一次计算位字段赋值
                    if(!feeTv.isVisiabled() && !TextUtils.isEmpty(rateId) && !TextUtils.isEmpty(str_money )){
                        // The fee is requested only the first time the label is tapped for the
                        // current amount, that is, while the isVisiabled flag is false. The last
                        // argument is false, so the reply updates feeTv but creates no order.
                        getFee("" + type_state, rateId, str_money, false);
                    }
                    feeTv.setVisibility(View.VISIBLE);
                    feeTv.setIsVisiabled(true);
                }
            }
        });

        msgTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With one rate or none there is nothing to choose, so tapping the label does
                // nothing.
                if(arrayList.size()>1) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.layout_dialog_fee);
                    ListView rates_lst = (ListView) window.findViewById(R.id.rates_lst);
                    rlvap = new RatesListViewAdapter(mContext, arrayList);
                    rates_lst.setAdapter(rlvap);
                    rates_lst.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // 强制隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the keyboard and lets the touch through to the list items.
                            if (getActivity().getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }
                            return false;
                        }
                    });
                    rates_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // clickPosition starts at -1, so the first tap on any row is accepted.
                            // Tapping the row that is already selected does nothing and leaves the
                            // dialog open.
                            if (clickPosition != position && position < arrayList.size()) {
                                clickPosition = position;
                                for (int i = 0; i < arrayList.size(); i++) {
                                    arrayList.get(i).setIsChecked(false);
                                }
                                arrayList.get(position).setIsChecked(true);
                                // The new rate is applied before rateId is changed, so the fee
                                // request below uses the newly chosen channel code. For example,
                                // choosing row 2 with 12.50 entered sends rate 2's code with
                                // "1250", but only if a fee was already on screen.
                                setRateAndMax(arrayList.get(position));
                                Long ll = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                                String str_money = Long.toString(ll);
                                rateId = arrayList.get(position).getRateID();
                                // A zero amount clears the fee. A fee that was already visible is
                                // fetched again for the new rate. A fee that was never fetched
                                // stays hidden.
                                if (ll == 0) {
                                    feeTv.setText("");
                                    feeTv.setVisibility(View.GONE);
                                    feeTv.setIsVisiabled(false);
                                } else if (feeTv.isVisiabled()) {
                                    feeTv.setVisibility(View.VISIBLE);
                                    if (!TextUtils.isEmpty(rateId) && !TextUtils.isEmpty(str_money)) {
                                        getFee("" + type_state, rateId, str_money, false);
                                    }
                                } else {
                                    feeTv.setVisibility(View.GONE);
                                }
                                rlvap.notifyDataSetChanged();
                                alertDialog.dismiss();
                                showSelectFee(position);
                            }
                        }
                    });
                }
            }
        });

        feeTv = (customTextView) mBaseView.findViewById(R.id.fee);

        limtTv = (TextView) mBaseView.findViewById(R.id.limt);

        setPricePoint(enter_money_et);

        warm_noti_close = (ImageView) mBaseView.findViewById(R.id.wram_noti_close);

        // Toggles the notice panel and flips the arrow image to match. The image is set to
        // "select" while the panel is collapsed and "select_up" while it is expanded.
        mBaseView.findViewById(R.id.wram_noti_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout layout = (LinearLayout) mBaseView.findViewById(R.id.wram_noti_layout);
                if(layout.getVisibility()== View.VISIBLE) {
                    layout.setVisibility(View.GONE);
                    warm_noti_close.setSelected(true);
                    warm_noti_close.setImageResource(R.drawable.select);
                }else {
                    layout.setVisibility(View.VISIBLE);
                    warm_noti_close.setSelected(false);
                    warm_noti_close.setImageResource(R.drawable.select_up);
                }
            }
        });

        mBaseView.findViewById(R.id.tv_bind_bank_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindCard(null);
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // 默认获取焦点
        enter_money_et.requestFocus();
    }

    /**
     * Opens the bank card list with a slide-in animation. The View argument is not read, so null
     * is passed from the bind-card link.
     */
    public void onBindCard(View v){
        Intent bankcardIntent = new Intent(mContext,MyBankCardActivity.class);
        startActivity(bankcardIntent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void toastLimt() {
        // Throttles the minimum-amount toast. Calls made within 3000 ms of the last shown toast
        // are dropped without updating mT.
        if ((System.currentTimeMillis() - mT) >= 3000) {
            mT = System.currentTimeMillis();
            toastShort("最低金额" + MIN_MONEY + "元");
        }
    }

    /**
     * Every setText inside these callbacks starts the watcher again on the shortened text, so each
     * rule runs until the text passes all of them. A second decimal point cuts the text back to
     * before the last point, so "12.3." becomes "12.3". Text starting with "." or "0" is cleared,
     * which means the field never holds an amount below 1 written as "0.x". Below SINGLEMIN in
     * yuan, only a throttled toast appears and the text is kept.
     */
    public void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String local_s = s.toString();
                if (!TextUtils.isEmpty(local_s)) {
                    if (!(local_s.indexOf(".") == local_s.lastIndexOf("."))) {
                        CharSequence sequence = local_s.subSequence(0, local_s.lastIndexOf("."));
                        editText.setSelection(sequence.length());
                        editText.setText(sequence);
                        return;
                    } else if (local_s.startsWith(".") || local_s.startsWith("0")) {
                        // Clearing the field also discards valid-looking input such as "0.5". The
                        // empty text then skips every branch on the next pass.
                        editText.setText("");
                        toastLimt();
                        return;
                    } else if (Double.parseDouble(local_s) < Double.valueOf(formatAmunt("" + SINGLEMIN))) {
                        // This branch only toasts. The decimal trim, fee reset and min/max checks
                        // in the else branch are skipped for this text.
                        toastLimt();
                    } else {
                        // 做小数点位数限制
                        if (local_s.contains(".")) {
                            // Keeps at most two decimals. For "12.345", the dot is at index 2 and
                            // 6 - 1 - 2 = 3 is greater than 2, so the text is cut to indexOf(".")
                            // + 3 = 5 characters, giving "12.34".
                            if (s.length() - 1 - local_s.indexOf(".") > 2) {
                                CharSequence sequence = local_s.subSequence(0, local_s.indexOf(".") + 3);
                                editText.setSelection(sequence.length());
                                editText.setText(sequence);
                            }
                        }
                        // Any edit makes an earlier fee quote invalid, so both branches hide feeTv
                        // and clear its flag. The next calculate tap or onDone will then fetch a
                        // new fee.
                        Long ll = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                        String str_money = Long.toString(ll);
                        if (ll == 0) {
                            feeTv.setVisibility(View.GONE);
                            feeTv.setText("");
                            feeTv.setIsVisiabled(false);
                        } else {
                            feeTv.setVisibility(View.GONE);
                            feeTv.setIsVisiabled(false);
                        }
                        // 比最低金额要小
                        if (!TextUtils.isEmpty(local_s) && (Double.parseDouble(local_s) < MIN_MONEY)) {
                            // MIN_MONEY is in yuan and comes from SINGLEMIN. Before any rate reply
                            // arrives it is 1.
                            editText.setText("");
                            toastShort("最低交易金额" + MIN_MONEY + "元");
                        } else if (!TextUtils.isEmpty(local_s) && (Double.parseDouble(local_s) > MAX_MONEY)) {
                            // Input over MAX_MONEY loses its last typed character. For example,
                            // "100000000" becomes "10000000", which then passes on the next pass
                            // of the watcher.
                            CharSequence sequence = local_s.subSequence(0, local_s.length() - 1);
                            editText.setSelection(sequence.length());
                            editText.setText(sequence);
                            toastShort("输入金额不得大于99999999元");
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {// 主要控制光标位置
                String local_s = s.toString();
                // Empty text clears the fee label. When the text has more than one decimal point,
                // the method returns here and leaves the cleanup to the onTextChanged pass that
                // follows.
                if (TextUtils.isEmpty(local_s)) {
                    feeTv.setText("");
                } else {
                    if (!(local_s.indexOf(".") == local_s.lastIndexOf("."))) {
                        return;
                    }
                    // Exactly "99999999." has its trailing dot removed, because no decimals may be
                    // added to the maximum.
                    if (!local_s.startsWith(".") && Double.parseDouble(local_s) == MAX_MONEY && local_s.endsWith(".")) {
                        editText.setSelection(s.length());
                        editText.setText(local_s.substring(0, local_s.length() - 1));
                    }
                }
                // Runs after every change that reaches this point. It hides the fee and keeps the
                // cursor at the end of the text.
                feeTv.setVisibility(View.GONE);
                feeTv.setIsVisiabled(false);
                String edit_s = editText.getText().toString();
                if (!TextUtils.isEmpty(edit_s)) {
                    editText.setSelection(edit_s.length());
                }
            }
        });
    }

    /**
     * Copies the percentage value, fee cap and minimum from the chosen rate into rate, max and
     * min. Both setRatesList, for the first rate, and the picker dialog call it.
     */
    private void setRateAndMax(RatesBean rb) {
        rate = rb.getChannelvalue();
        max = rb.getChannelrateceil();
        min = rb.getChannelMinValue();
    }

    /**
     * Checks are done in this order: empty text, below MIN_MONEY, above MAX_MONEY, then the
     * server's single-trade limit in cents. For example, with SINGLELIMIT 5000000, entering 60000
     * gives money "000006000000", which parses to 6000000 and is refused with the limit shown as
     * "50000.00". A limit of 0 disables that check.
     */
    public void onDone() {
        if (TextUtils.isEmpty(enter_money_et.getText().toString())) {
            toastLong("金额不得为空");
        } else if (Double.parseDouble(enter_money_et.getText().toString()) < MIN_MONEY) {
            toastLong("输入金额不小于" + MIN_MONEY + "元");
        } else if (Double.parseDouble(enter_money_et.getText().toString()) > MAX_MONEY) {
            toastShort("输入金额不得大于99999999元");
        } else {
            money = getAmount(enter_money_et.getText().toString());
            if (SINGLELIMIT > 0 && Long.parseLong(money) > SINGLELIMIT) {
                toastLong("超过单笔金额" + formatAmunt("" + SINGLELIMIT) + "元的限制");
            } else {
                // A trade goes ahead only while the card reader reports being online. Otherwise
                // the reconnect service is started and the user must confirm again.
                if (BluetoothManageService.isOnline()) {
                    // 第一步
                    if(!feeTv.isVisiabled()){
                        // When no fee is shown yet, getFee is called with true, so creat_order
                        // runs from its reply. When rateId is empty, nothing happens at all.
                        Long ll = Long.parseLong(getAmount(enter_money_et.getText().toString()));
                        String str_money = Long.toString(ll);
                        if(!TextUtils.isEmpty(rateId) && !TextUtils.isEmpty(str_money )){
                            getFee(""+type_state, rateId, str_money, true);
                        }
                    }else{
                        // A fee is already shown for this amount and rate, so the order is created
                        // directly without a new quote.
                        creat_order("" + type_state);
                        // 第四步
                    }
                } else {
                    startBluetoothWacthService();
                }
            }
        }
    }

    // 开启蓝牙重连服务
    private void startBluetoothWacthService() {
        // The service is started only when the account has a stored POS serial number.
        if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
            BluetoothManageService.startBluetoothManageService(mContext, AccountManager.getInstance().bInfo.getPOSSN());
        }
    }

    /**
     * Converts a cent string to yuan with two decimals. "1250" gives 12.50 and returns "12.50". An
     * empty string returns "0.00". A string that is not numeric throws NumberFormatException,
     * because only getAmount catches errors.
     */
    private String formatAmunt(String money) {
        if (TextUtils.isEmpty(money)) {
            money = "0.00";
        } else {
            Double dd = Double.valueOf(money) / 100;
            money = String.format("%.02f", dd);
        }
        return money;
    }

    /**
     * Converts typed yuan into a 12-digit, zero-padded cent string. For example, "12.5" is
     * formatted by "#.00" as "12.50", the dot is removed to give "1250", and 8 zeros are added in
     * front to give "000000001250". Empty input counts as 0.00. Any parse failure returns twelve
     * zeros.
     */
    public String getAmount(String amount) {
        String s;
        try {
            if (TextUtils.isEmpty(amount))
                amount = "0.00";
            double am = Double.parseDouble(amount);

            DecimalFormat df = new DecimalFormat("#.00");
            // HALF_DOWN decides the third decimal. For example, 3.456 becomes 3.46 because .006 is
            // above the halfway point.
            df.setRoundingMode(RoundingMode.HALF_DOWN);
            amount = df.format(am);
            if (amount.indexOf(".") > -1) {
                amount = amount.replace(".", "");
            }
            int len = amount.length();
            String tmp = "";
            // When len is already 12 or more, the loop adds nothing. Longer results are returned
            // unpadded and untruncated.
            for (int i = 0; i < (12 - len); i++) {
                tmp = tmp + "0";
            }
            s = tmp + amount;
            tLogger.debug("{}", s);
        } catch (Exception e) {
            s = "000000000000";
            tLogger.debug("{}", e);
        }
        return s;
    }

    /**
     * 第四步:创建流水
     *
     * @param status
     */
    private void creat_order(String status) {
        // Location is sent only when isOPen returns true for the activity. Otherwise latitude and
        // longitude are null in the request.
        if (JpushTools.isOPen(getActivity())) {
            latitude = BaseApp.latitude;
            longitude = BaseApp.lontitude;
        } else {
            latitude = null;
            longitude = null;
        }
        JSONObject entity;
        // Uses the money field set by onDone, so this must only be called after onDone has
        // accepted the amount.
        entity = WebJsonHelper.webJson(CommandBean.CREATE_ORDER, WebJsonHelper.CREATE_ORDER(status, money, latitude, longitude));
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                // The card-reading step starts only if the reply carries a non-empty ORDERID. An
                // error reply just closes the progress indicator.
                orderId = body.optString("ORDERID");
                if (!TextUtils.isEmpty(orderId)) {
                    intentToReadCard();
                }
            }
        });
    }
    /**
     * Calls within 2000 ms of the last accepted call are refused with a toast. mTime is updated
     * only when the call gets past both guards, and nothing happens if a ReadCardActivity is
     * already open.
     */
    private void intentToReadCard() {
        if(System.currentTimeMillis() - mTime < 2000){
            toastShort("操作过于频繁");
            return;
        }else{
            if(!BaseActivity.hasActivity("ReadCardActivity")) {
                mTime = System.currentTimeMillis();
                // rateId is rebuilt from the first checked RatesBean, so the trade always uses the
                // rate ticked in the list. If nothing is checked, for example because the rate
                // list is empty, a toast appears and the user is offered a retry of the rate
                // request.
                rateId = "";
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isChecked()) {
                        rateId = arrayList.get(i).getRateID();
                        tLogger.debug("rate-rateId-->" + rateId);
                        tLogger.debug("rate-RateMsg-->" + arrayList.get(i).getRateMsg());
                        tLogger.debug("rate-Channelvalue-->" + arrayList.get(i).getChannelvalue());
                        tLogger.debug("rate-Channelrateceil-->" + arrayList.get(i).getChannelrateceil());
                        break;
                    }
                }
                if (TextUtils.isEmpty(rateId)) {
                    toastLong("没有找到可用费率，无法继续进行交易！");
                    tryAginRates();
                    return;
                }
                ReadCardActivity.startReadCardActivityConsume(getActivity(), BusinessDealBean.MICROMER_OWN, money, orderId, rateId, "", "");
            }
        }
    }


    /**
     * Requests the rate list for the current user with TYPE "0". On an error, a retry dialog is
     * offered only if no rate reply has been stored yet. On success, the raw reply is also saved
     * on AccountManager before it is parsed.
     */
    private void getRates() {
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", AccountManager.getInstance().getUserName());
            json.put("TYPE", "0");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject entity = WebJsonHelper.webJson(CommandBean.GET_RATE_LIST, json);
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                if (TextUtils.isEmpty(ratesJson)) {
                    try {
                        tryAginRates();
                    } catch (Exception e) {
                        Log.d("", e.toString());
                    }
                }
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                AccountManager.getInstance().setRatesJson(body.toString());
                setRatesList(body);
                // ratesJson is stored after setRatesList runs. A later failed request then shows
                // no retry dialog, because a reply has already been received.
                ratesJson = body.toString();
                if (TextUtils.isEmpty(ratesJson)) {
                    try {
                        tryAginRates();
                    } catch (Exception e) {
                        Log.d("", e.toString());
                    }
                }
            }
        });
    }

    /**
     * 第一步:获取手续费
     */
    private void getFee(String type, String rateId, String amount, final boolean isSuccess) {
        // Quotes the fee for an amount in cents through TRADE_SHUA_FEE. When isSuccess is true and
        // a fee arrives, the reply goes on to create the order. An error reply or an empty FEE
        // stops the chain.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.TRADE_SHUA_FEE, WebJsonHelper.getFee(type, rateId, amount));
        showProgress(getActivity());
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                String feeData = body.optString("FEE");
                fee = feeData;
                if (!TextUtils.isEmpty(feeData)) {
                    feeTv.setText("手续费：" + formatAmunt(feeData) + "  元");
                    // The fee is stored on the account's bInfo in yuan, for example FEE "60"
                    // becomes 0.6, after the label shows "0.60".
                    AccountManager.getInstance().bInfo.setFEE(Double.valueOf(formatAmunt(feeData )));
                    //获取手续费后继续创建流水
                    if(isSuccess){
                        creat_order("" + type_state);
                    }
                } else {
                    feeTv.setText("");
                    feeTv.setVisibility(View.GONE);
                    feeTv.setIsVisiabled(false);
                }
            }
        });
    }

    /**
     * 提示重新获取费率
     */
    private void tryAginRates() {
        // Asks whether to retry. Confirming calls getRates again without clearing arrayList, and
        // cancelling just closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getRates();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 解析接口返回的费率信息
     *
     * @param body 接口费率json
     */
    public void setRatesList(JSONObject body) {
        // Each limit field is read only when the key is present. A value that does not parse
        // resets it to 0, which hides that limit and disables any check that depends on it.
        if (body.has("SINGLELIMIT")) {
            try {
                SINGLELIMIT = Long.parseLong(body.optString("SINGLELIMIT"));
            } catch (Exception e) {
                SINGLELIMIT = 0L;
            }
        }
        if (body.has("DAYLIMIT")) {
            try {
                DAYLIMIT = Long.parseLong(body.optString("DAYLIMIT"));
            } catch (Exception e) {
                DAYLIMIT = 0L;
            }
        }
        if (body.has("SINGLEMIN")) {
            try {
                SINGLEMIN = Long.parseLong(body.optString("SINGLEMIN"));
            } catch (Exception e) {
                SINGLEMIN = 0L;
            }
        }

        StringBuffer sbf = new StringBuffer();

        // Limits are shown in yuan with BigDecimal's plain form. For example, SINGLELIMIT 5000000
        // shows "50000.0", and when DAYLIMIT is also set the two parts are joined with "，".
        if (SINGLELIMIT > 0) {
            sbf.append("单笔限额  " + bigDoubleToString((SINGLELIMIT * 1.0 / 100)) + " 元 ");
        }

        if (DAYLIMIT > 0) {
            if (TextUtils.isEmpty(sbf.toString())) {
                sbf.append("单日限额  " + bigDoubleToString((DAYLIMIT * 1.0 / 100)) + " 元 ");
            } else {
                sbf.append("，  单日限额  " + bigDoubleToString((DAYLIMIT * 1.0 / 100)) + " 元 ");
            }
        }

        limtTv.setText(sbf.toString());

        if (body.has("RATELIST")) {
            JSONArray ja = body.optJSONArray("RATELIST");
            // One RatesBean is made per RATELIST entry. RATEBELOW is optional and is set only when
            // present. An entry that throws JSONException is logged and not added.
            for (int i = 0; i < ja.length(); i++) {
                RatesBean rb = new RatesBean();
                try {
                    rb.setRateID(ja.getJSONObject(i).optString("CHANNELCODE"));
                    rb.setRateMsg(ja.getJSONObject(i).optString("CHANNELNAME"));
                    rb.setChannelrateceil(ja.getJSONObject(i).optString("CHANNELRATECEIL"));
                    rb.setChannelvalue(ja.getJSONObject(i).optString("CHANNELVALUE"));
                    if (ja.getJSONObject(i).has("RATEBELOW")) {
                        rb.setChannelMinValue(ja.getJSONObject(i).optString("RATEBELOW"));
                    }
                    arrayList.add(rb);
                } catch (JSONException e) {
                    tLogger.debug("{}", e);
                } finally {
                    // Because this is in finally, the bean built for index 0 is checked and
                    // applied as the current rate even if its parsing failed. It is applied before
                    // any other rate is chosen.
                    if (i == 0) {
                        rb.setIsChecked(true);
                        setRateAndMax(rb);
                    }
                }
            }
            // MIN_MONEY is derived from SINGLEMIN, not from the argument passed. For example,
            // SINGLEMIN 1000 gives 10.0.
            MIN_MONEY = returnSingleMin(SINGLEMIN);
            showSelectFee(0);
            // rateId defaults to the first entry that parsed, which matches the first row shown by
            // showSelectFee(0).
            if (!arrayList.isEmpty()) {
                rateId = arrayList.get(0).getRateID();
            }

            // With one rate the picker row and its checkbox mark are hidden, and with several
            // rates the row is shown. With zero rates neither branch runs.
            if(arrayList.size()==1){
                rl_fee.setVisibility(View.GONE);
                mBaseView.findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
            }
            if(arrayList.size()>1){
                rl_fee.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the plain decimal text of a double taken through its string form. 50000.0 gives
     * "50000.0", and errors give "".
     */
    public String bigDoubleToString(double d) {
        String s;
        try {
            BigDecimal bd = new BigDecimal("" + d);
            s = bd.toPlainString();
        } catch (Exception e) {
            tLogger.debug(e.toString());
            s = "";
        }
        return s;
    }

    /**
     * Returns the id of the last checked rate, or null when none is checked.
     */
    private String getID() {
        String mRateID = null;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isChecked()) {
                mRateID = arrayList.get(i).getRateID();
            }
        }
        return mRateID;
    }

    /**
     * Out-of-range indexes are ignored. A ceiling of 0 shows only the channel name and percentage;
     * otherwise the cap is added after "封顶". With a single rate, the row is made INVISIBLE here,
     * and setRatesList then sets it to GONE.
     */
    private void showSelectFee(int index) {
        if (index < arrayList.size()) {
            RatesBean bean = arrayList.get(index);
            if (bean.getChannelrateceil() == 0) {
                msgTv.setText(bean.getRateMsg() + "    " + bean.getChannelvalue() + "% ");
            } else {
                msgTv.setText(bean.getRateMsg() + "    " + bean.getChannelvalue() + "%    封顶  " + bean.getChannelrateceil() + "  元");
            }

            if(arrayList.size()==1){
                rl_fee.setVisibility(View.INVISIBLE);
                mBaseView.findViewById(R.id.mark_checkbox).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both toast helpers show the message with Toast.LENGTH_SHORT, using the fragment's context.
     */
    private void toastLong(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private void toastShort(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Arrow image for the notice panel. It is found in initView and switched by the title click
     * handler.
     */
    private ImageView warm_noti_close;
    /**
     * Reads the SINGLEMIN field rather than its parameter and converts it from cents to yuan
     * through formatAmunt.
     */
    private Double returnSingleMin(Long single) {
        return Double.valueOf(formatAmunt("" + SINGLEMIN));
    }
}
