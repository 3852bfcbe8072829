/*
 * Drives the create-order screen for a device order: it shows the price and coupon from the
 * RequestOrder passed in the Intent, collects or displays a shipping address, then submits the
 * order. onCreate defers setViews and queryAddress to the main looper, and the address query's
 * answer decides between a read-only address panel and an input form with cascading province, city
 * and district spinners fed from a local region database. Paying validates the form, saves a new
 * address first when the form is in use (addAddress chains into addOrder), and the order response
 * either opens the card-payment flow or the order detail screen. Coupon changes come back through
 * onActivityResult and the static PrivilegeActivity.CUSGIFTID field, and they rewrite the shared
 * order and the price views.
 */
package com.renvora.deviceOrder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.bean.RegionBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.address.activity.SelectAddressActivity;
import com.renvora.address.adapter.RegionSpinnerAdapter;
import com.renvora.address.bean.Address;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.deviceOrder.bean.RequestOrder;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.invitation.utils.ZipCodeUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.pay.activity.ChooseCardListActivity1;
import com.renvora.pay.activity.YeeBaoPayActivity;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderSelfActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreateOrderSelfActivity.class.getSimpleName();

    public static final int REQUESTCODE_ADD_ADDR = 1; // 去添加收货地址
    public static final int REQUESTCODE_CHOOSE_ADDR = 2; // 去选择收货地址
    public static final int RESULT_REFRESH_ADDR = 101; // 列表需要刷新
    private static final int REQUESTCODE_PIC_PRIVILEGE = 3; // 去选择优惠券

    private LinearLayout ll_privilege; // 可选优惠券
    private LinearLayout ll_arrow; // 向右的箭头

    private TextView tv_amount; // 支付金额
    private TextView tv_original; // 原价
    private TextView tv_privilege; // 优惠类型
    private TextView tv_privilege_describe; // 优惠券描述
    private TextView tv_name_phoneno;   // 收货人姓名和电话
    private TextView tv_address;   // 收货人地址
    private TextView tv_tip_changeaddr;    // 更换地址的提示

    private EditText et_detail_addr;  // 详细地址
    private EditText et_zip_code;  // 邮编
    private EditText et_receive_people;  // 收货人名字
    private EditText et_receive_phoneno; // 收货人手机号码
    private Button btn_pay; // 支付按钮
    /**
     * Captured in findViews before setViews may replace the label with the free-order text, so
     * coupon changes can put the original label back.
     */
    private CharSequence payText; // 支付按钮的原始文字

    private Spinner spinner_province;  // 省
    private Spinner spinner_city;  // 市
    private Spinner spinner_district;  // 区
    private LinearLayout ll_show_addr; // 显示地址的父布局
    private LinearLayout ll_input_addr;  // 添加地址的父布局

    /**
     * Read from the "from" extra in setViews; it decides which coupon and original-price views are
     * shown and is not read after that.
     */
    private int from = CreateOrderActivity.FROM_NORMAL; // 来源界面
    /**
     * Set only from the Intent and then changed in place by coupon results; every request in
     * addOrder reads its coupon, status and activity IDs from here.
     */
    private RequestOrder order; // 订单
    /**
     * Holds either the server's first saved address, a selected one, or one built by checkData;
     * addOrder sends its ADDRESS_ID, so it must be non-null with an ID by then.
     */
    private Address address; // 一个收货地址
    /**
     * Starts true, so a pay tap before queryAddress answers validates the input form; showAddr is
     * the only place that sets it from the server result.
     */
    private boolean isAddressInput = true; // 是否显示输入地址

    /**
     * Evaluated once when the activity instance is created, so every request from this screen uses
     * the user name current at that moment.
     */
    private String USERMP = AccountManager.getInstance().getUserName();

    // 收货地址相关
    private String detailAddr; // 详细地址
    private String zipcode; // 邮编
    private String receive_name;  // 收货人名字
    private String receive_phone; // 收货人手机号码
    /**
     * Shared by the spinner listeners, showAddr, checkData and addAddress; the listeners reset the
     * lower levels to null whenever a higher level changes.
     */
    private RegionBean province;
    private RegionBean city;
    private RegionBean district;
    /**
     * Rows from the local region table that back the three spinners; a spinner position indexes
     * straight into its list.
     */
    private ArrayList<RegionBean> province_data;
    private ArrayList<RegionBean> city_data;
    private ArrayList<RegionBean> district_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceorder_create_order_self);
        initTitle();

        findViews();

        // The posted Runnable runs on the main thread after onCreate returns, with setViews first
        // so the order and listeners are in place before the address request goes out.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setViews();
                queryAddress(); // 先拿当前用户的收货地址
            }
        });
    }

    private void findViews() {
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_original = (TextView) findViewById(R.id.tv_original);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        tv_privilege_describe = (TextView) findViewById(R.id.tv_privilege_describe);
        tv_name_phoneno = (TextView) findViewById(R.id.tv_name_phoneno);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_tip_changeaddr = (TextView) findViewById(R.id.tv_tip_changeaddr);
        et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
        et_zip_code = (EditText) findViewById(R.id.et_zip_code);
        et_receive_people = (EditText) findViewById(R.id.et_receive_people);
        et_receive_phoneno = (EditText) findViewById(R.id.et_receive_phoneno);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        payText = btn_pay.getText();
        spinner_province = (Spinner) findViewById(R.id.spinner_province);
        spinner_city = (Spinner) findViewById(R.id.spinner_city);
        spinner_district = (Spinner) findViewById(R.id.spinner_district);
        ll_show_addr = (LinearLayout) findViewById(R.id.ll_show_addr);
        ll_input_addr = (LinearLayout) findViewById(R.id.ll_input_addr);
        ll_privilege = (LinearLayout) findViewById(R.id.ll_privilege);
        ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);
    }

    /**
     * Renders the order from the Intent; if there is no order, no price is shown and neither the
     * pay button nor the change-address hint gets a click listener.
     */
    private void setViews() {
        Intent intent = this.getIntent();
        if (intent != null) {
            from = intent.getIntExtra("from", CreateOrderActivity.FROM_NORMAL); // 来源界面
            order = (RequestOrder) intent.getSerializableExtra("order");
            if (order != null) {
                // 支付金额
                String amount = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getDISAMOUNT()));
                // The pay amount uses DISAMOUNT and the struck-through line uses AMOUNT, so for a
                // discounted order the screen shows e.g. a 0.00 pay amount above a crossed-out
                // full price.
                SpannableString psa = new SpannableString(amount);
                tv_amount.setText(psa);
                // 有限期内原价：
                String orignal = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(order
                        .getAMOUNT()));
                SpannableString ps = new SpannableString(orignal);
                ps.setSpan(new StrikethroughSpan(), 0, ps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 给TextView加删除线
                tv_original.setText(ps);
                // Any other "from" value leaves the coupon views and the original price as the
                // layout defines them.
                if (from == CreateOrderActivity.FROM_PRIVILEGE) { // 显示优惠类型和券号
                    tv_privilege.setText(order.getGIFT_TYPE());
                    tv_privilege_describe.setText("（券号：" + order.getCUSGIFTID() + "）");
                    tv_privilege_describe.setVisibility(View.VISIBLE);
                } else if (from == CreateOrderActivity.FROM_AD) { // 只显示优惠类型
                    tv_privilege.setText(order.getGIFT_TYPE());
                } else if (from == CreateOrderActivity.FROM_NORMAL) {
                    tv_original.setVisibility(View.GONE); // 隐藏“原价”
                }

                // The change-address hint reads address.getADDRESS_ID() when tapped, so it relies
                // on an address being loaded.
                tv_tip_changeaddr.setOnClickListener(this);
                btn_pay.setOnClickListener(this);

                // Checks the discounted amount, so an order with DISAMOUNT 0 gets the free-order
                // label even when AMOUNT is positive.
                if (order.getDISAMOUNT() <= 0) {
                    btn_pay.setText("免费下单");
                }

                // 优惠券是否可选
                if (1 == order.getOPGIFT()) {
                    // OPGIFT 1 makes the coupon row open PrivilegeActivity, 2 disables it; any
                    // other value leaves the row as the layout sets it with no click listener.
                    showPrivilegeSelectable(); // 是否可点击
                } else if (2 == order.getOPGIFT()) {
                    showPrivilegeUnselectable();
                }

            }
        }
    }

    private void showPrivilegeSelectable() {
        ll_arrow.setVisibility(View.VISIBLE); // 显示向右的箭头
        ll_privilege.setOnClickListener(this);
    }

    private void showPrivilegeUnselectable() {
        ll_arrow.setVisibility(View.GONE); // 隐藏向右的箭头
        ll_privilege.setBackgroundResource(R.color.white); // 去掉背景的点击反馈效果
        ll_privilege.setOnClickListener(null);
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        TextView titleView = (TextView) this.findViewById(R.id.title);
        titleView.setText("创建订单");
        ImageView titleLeft = (ImageView) this.findViewById(R.id.back_btn);
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateOrderSelfActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Builds the cascading region pickers: province choice loads cities, city choice loads
     * districts, each by REGION_SUPERIOR_ID in the local region table. The listeners are set
     * before the province adapter so the first province selection is handled.
     */
    private void initSpinner() {

        spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A new province invalidates any earlier city and district, so checkData cannot
                // pass with a city from another province.
                city = null;
                district = null;
                // When the query returns no rows the field stays null and checkData returns false.
                if (province_data.size() > 0) {
                    province = province_data.get(position);

                    city_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_SUPERIOR_ID = '"
                            + province.getREGION_ID() + "'");
                    SpinnerAdapter city_adapter = new RegionSpinnerAdapter(city_data, CreateOrderSelfActivity.this);
                    spinner_city.setAdapter(city_adapter);
                    // For the four IDs isMunicipality accepts, the district spinner is hidden and
                    // checkData does not require a district.
                    if (isMunicipality(province)) {
                        spinner_district.setVisibility(View.GONE); // 直辖市不选区
                    } else {
                        spinner_district.setVisibility(View.VISIBLE); // 不是直辖市选区
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Clearing district here keeps a district from a previous city from being sent.
                district = null;
                if (city_data.size() > 0) {
                    city = city_data.get(position);
                    district_data = BaseApp.Assets_Manager.query("jlacc.db",
                            "select * from T_REGION where REGION_SUPERIOR_ID = '" + city.getREGION_ID() + "'");
                    SpinnerAdapter district_adapter = new RegionSpinnerAdapter(district_data, CreateOrderSelfActivity.this);
                    spinner_district.setAdapter(district_adapter);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        spinner_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (district_data.size() > 0) {
                    district = district_data.get(position);
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        // 查询省级区域
        province_data = BaseApp.Assets_Manager.query("jlacc.db", "select * from T_REGION where REGION_RANK = '1 '");

        // Setting the adapter starts the cascade through the province listener above; showAddr
        // calls this method again each time the server has no address.
        SpinnerAdapter provinceAdapter = new RegionSpinnerAdapter(province_data, this);
        spinner_province.setAdapter(provinceAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_privilege: // 选择优惠券
                showPrivileges();
                break;
            case R.id.btn_pay: // 立即支付
                // Pay only proceeds when checkData passes; in input mode the address is saved
                // first and addAddress then calls addOrder from its success callback.
                if (checkData())
                    if (isAddressInput) { // 若显示了选择或添加地址，需要先添加地址
                        addAddress();
                    } else {
                        addOrder();
                    }
                break;
            // Marks the current address as checked in the list screen; its result comes back with
            // REQUESTCODE_CHOOSE_ADDR.
            case R.id.tv_tip_changeaddr: // 更改地址
                // 若有默认地址点击它进入收货地址列表界面,就选中这条记录
                SelectAddressActivity.checked_addr_id = address.getADDRESS_ID();
                Intent toAddAddr = new Intent(this, SelectAddressActivity.class);
                startActivityForResult(toAddAddr, REQUESTCODE_CHOOSE_ADDR);
                break;

        }

    }

    /**
     * 显示优惠券列表
     */
    private void showPrivileges() {
        // The current coupon ID is handed over through a static field, and onActivityResult reads
        // the same field to learn what was chosen.
        PrivilegeActivity.CUSGIFTID = order.getCUSGIFTID(); // 将当前选中的券传递给下个界面做处理
        Intent intent = new Intent(this, PrivilegeActivity.class);
        startActivityForResult(intent, REQUESTCODE_PIC_PRIVILEGE);
    }

    /**
     * 验证数据
     */
    private boolean checkData() {

        // Only the input form is checked; in display mode the loaded address is used as it is.
        if (isAddressInput) { // 如果是创建地址
            detailAddr = et_detail_addr.getText().toString().trim();
            zipcode = et_zip_code.getText().toString().trim();
            receive_name = et_receive_people.getText().toString().trim();
            receive_phone = et_receive_phoneno.getText().toString().trim();
            if (TextUtils.isEmpty(detailAddr)) {
                toastShort(getResources().getString(R.string.deviceorder_toast_no_addr));
                return false;
            }
            if (TextUtils.isEmpty(zipcode)) {
                toastShort(getResources().getString(R.string.deviceorder_toast_no_zip_code));
                return false;
            }
            if (!ZipCodeUtil.isZipNO(zipcode)) {
                toastShort("邮政编码格式不对");
                return false;
            }
            if (TextUtils.isEmpty(receive_name)) {
                toastShort("请填写收货人名称");
                return false;
            }
            if (TextUtils.isEmpty(receive_phone)) {
                toastShort("请填写收货人电话");
                return false;
            }
            if (!Util.isPhone(receive_phone)) {
                toastShort("手机号格式不对");
                return false;
            }
            // The region checks return false without a toast, so a missing region choice leaves
            // the pay tap without feedback.
            if (province == null) {
                return false;
            }
            if (city == null) {
                return false;
            }
            if (!isMunicipality(province) && district == null) {
                return false;
            }
            // 保存数据
            address = new Address();
            // The new Address has no ADDRESS_ID yet; addAddress fills it from the server's ADDR_ID
            // before addOrder sends it.
            address.setACCEPT_PERSON(receive_name);
            address.setADDRESS_DETAIL(detailAddr);
            address.setCITY(city.getREGION_ID());
            if (district != null) {
                address.setDISTRICT(district.getREGION_ID());
            }
            address.setPHONE(receive_phone);
            address.setPROVINCE(province.getREGION_ID());
            return true;
        } else {
            return true;
        }
    }

    /**
     * 添加收货地址
     */
    private void addAddress() {
        // Sends the values checkData trimmed and stored in the fields, so it must only run after
        // checkData returned true.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("ADDRESS_DETAIL", detailAddr);
            json.put("PROVINCE", province.getREGION_ID());
            json.put("CITY", city.getREGION_ID());
            // DISTRICT is left out of the request when no district was picked, which is the
            // municipality case.
            if (district != null) {
                json.put("DISTRICT", district.getREGION_ID());
            }
            json.put("ACCEPT_PERSON", receive_name);
            json.put("PHONE", receive_phone);
            json.put("ZIP_CODE", zipcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is wrapped with the ADDR_ADD command before it goes through the shared
        // Volley helper.
        JSONObject entity = WebJsonHelper.webJson(CommandBean.ADDR_ADD, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        // Each callback first dismisses the progress shown just above; the error dialog is only
        // shown while the activity is not finishing.
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(CreateOrderSelfActivity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing())
                    dialog.show();
            }
            
            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // A missing or non-integer ADDR_ID throws, is logged by the catch, and the
                    // order is then not placed.
                    address.setADDRESS_ID((body.getInt("ADDR_ID")));
                    addOrder();
                }
                catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 查询收货地址
     */
    private void queryAddress() {
        // Asks the server for the user's saved addresses; the answer drives showAddr and so the
        // whole address mode of the screen.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.ADDR, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(CreateOrderSelfActivity.this).setTitle("").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing())
                    dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // The ADDR value is itself a JSON string holding an array, so it is parsed a
                    // second time with Gson into a List of Address.
                    String addr = body.getString("ADDR");

                    Gson gson = new Gson();
                    List<Address> addrList = gson.fromJson(addr, new TypeToken<List<Address>>() {
                    }.getType());
                    // Only the first address is used; an empty or missing list sets address to
                    // null, which makes showAddr switch to the input form.
                    if (addrList != null && addrList.size() > 0) {
                        address = addrList.get(0);
                    } else {
                        address = null;
                    }
                    showAddr();
                }
                catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 添加订单
     */
    private void addOrder() {
        // Sends the order's coupon, buy status and activity IDs with the chosen address ID under
        // the PAYORDER command.
        JSONObject json = new JSONObject();
        try {
            json.put("USERMP", USERMP);
            json.put("CUSGIFTID", order.getCUSGIFTID());
            json.put("BUYSTATUS", order.getBUYSTATUS());
            json.put("ADDRESS_ID", address.getADDRESS_ID());
            json.put("ACTID", order.getACTID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject entity = WebJsonHelper.webJson(CommandBean.PAYORDER, json);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, json);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(entity, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String RetCode, String ErrorMsg) {
                dismissProgress();
                // In input mode the address was already saved by addAddress, so the addresses are
                // fetched again; once one comes back the screen switches to display mode and a
                // retry goes straight to addOrder.
                if (isAddressInput) { // 若显示了选择或添加地址，需要更新地址
                    queryAddress();
                }
                LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
                CustomDialog dialog = new CustomDialog.Builder(CreateOrderSelfActivity.this).setTitle("提示").setMessage(ErrorMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                if (!isFinishing())
                    dialog.show();
            }

            @Override
            public void onResponse_Body(int CommandID, String TokenID, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // The response body is mapped to CreateOrderRes as a whole.
                    CreateOrderRes res = GsonUtils.toBean(body.toString(), CreateOrderRes.class);

                    // OPEN 1 opens payment and 2 opens the order detail, both finishing this
                    // screen; any other value stays here, and the refresh broadcast is sent in
                    // every case that reaches it.
                    if (1 == res.getOPEN()) { // 1：需要支付
                        gotoPayOrder(res);
                    } else if (2 == res.getOPEN()) { // 2：不需要支付
                        showOrderDetail(res);
                    }
                    sendRefreshBroadCast(); // 发送刷新订单列表广播
                }
                catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 显示收货地址
     */
    private void showAddr() {
        // A non-null address switches to display mode; null switches to input mode and rebuilds
        // the spinners.
        if (address != null) {
            isAddressInput = false;
            ll_input_addr.setVisibility(View.GONE);
            ll_show_addr.setVisibility(View.VISIBLE);
            // 收货人姓名和手机号
            String name_phone = address.getACCEPT_PERSON() + "（" + address.getPHONE() + "）";
            tv_name_phoneno.setText(name_phone);
            // 地址
            province = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getPROVINCE());
            city = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getCITY());
            // For province "A", city "B", no district and detail "X", the text becomes "A-B-X"; a
            // found district "C" gives "A-B-C-X".
            String addr = province.getREGION_NAME() + "-" + city.getREGION_NAME() + "-";
            // A district is only added when the address has a non-empty district ID and the lookup
            // finds it.
            if (!TextUtils.isEmpty(address.getDISTRICT())) {
                district = BaseApp.Assets_Manager.queryByID("jlacc.db", address.getDISTRICT());
                if (district != null) {
                    addr = addr + district.getREGION_NAME() + "-";
                }
            }
            addr = addr + address.getADDRESS_DETAIL();
            tv_address.setText(addr);

        } else {
            isAddressInput = true;
            ll_input_addr.setVisibility(View.VISIBLE);
            ll_show_addr.setVisibility(View.GONE);
            initSpinner();
        }
    }

    /**
     * 去支付
     */
    private void gotoPayOrder(CreateOrderRes res) {
        // The order result goes to YeeBaoPayActivity through its static setter, since the Intent
        // that starts the card list carries no extras.
        YeeBaoPayActivity.setRes(res);
        Intent intent = new Intent(this, ChooseCardListActivity1.class);
        startActivity(intent);
        finish();
    }

    /**
     * 是否是直辖市
     */
    private boolean isMunicipality(RegionBean region) {
        // A null region counts as not a municipality, so checkData then asks for a district.
        boolean boo = false;
        if (region != null) {
            String id = region.getREGION_ID();
            if ("310000".equals(id) // 上海
                    || "500000".equals(id) // 重庆
                    || "110000".equals(id) // 110000(北京)
                    || "120000".equals(id) // 天津
            ) {
                boo = true;
            }
        }
        return boo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly added address is only stored here; showAddr is not called, so the panels keep
        // their current mode.
        if (REQUESTCODE_ADD_ADDR == requestCode) { // 添加地址过来
            if (resultCode == RESULT_OK) {
                // The add and choose results use different extra keys, "address" and "addr".
                address = (Address) data.getSerializableExtra("address");
                LogUtil.d(TAG, "添加成功：" + address.toString());
            } else {
                LogUtil.d(TAG, "添加失败：");
            }
        } else if (REQUESTCODE_CHOOSE_ADDR == requestCode) { // 更改地址过来
            if (resultCode == RESULT_OK) {
                address = (Address) data.getSerializableExtra("addr");
                showAddr();
            } else if (resultCode == RESULT_REFRESH_ADDR) {
                LogUtil.d(TAG, "RESULT_REFRESH_ADDR");
                queryAddress();
            }
        } else if (REQUESTCODE_PIC_PRIVILEGE == requestCode) { // 选择优惠券 过来
            if (resultCode == RESULT_OK) {
                // The code treats "-1" as no coupon chosen: it stores "-1" as the order's coupon,
                // shows the full AMOUNT as the pay amount, hides the original price and sets the
                // button from AMOUNT.
                if ("-1".equals(PrivilegeActivity.CUSGIFTID)) {
                    LogUtil.d(TAG, "没选择");
                    order.setCUSGIFTID(PrivilegeActivity.CUSGIFTID);
                    tv_privilege.setText("正常购机");
                    tv_privilege_describe.setVisibility(View.INVISIBLE); // 优惠券描述
                    // 支付金额
                    String amount = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
                    SpannableString psa = new SpannableString(amount);
                    tv_amount.setText(psa);
                    // 原价
                    tv_original.setVisibility(View.GONE);
                    btn_pay.setText(order.getAMOUNT() <= 0 ? "免费下单" : payText);
                    return;
                }
                // 如果重新选了优惠券
                if (!PrivilegeActivity.CUSGIFTID.equals(order.getCUSGIFTID())) {
                    // When the returned coupon ID equals the current one nothing changes;
                    // otherwise the new order from the "order" extra is applied.
                    RequestOrder new_order = (RequestOrder) data.getSerializableExtra("order");
                    showAfterChoosePrivilege(new_order);                  
                }
            }
        }
    }

    /**
     * 选了优惠券后显示
     */
    private void showAfterChoosePrivilege(RequestOrder ro) {
        // Only the amounts, coupon ID and coupon type are copied; ACTID, BUYSTATUS and OPGIFT keep
        // the values from the original Intent.
        order.setDISAMOUNT(ro.getDISAMOUNT());
        order.setAMOUNT(ro.getAMOUNT());
        order.setCUSGIFTID(ro.getCUSGIFTID());
        order.setGIFT_TYPE(ro.getGIFT_TYPE());

        // 支付金额
        String amount = String.format(getResources().getString(R.string.deviceorder_price), DoubleUtil.doubleToStr(order.getDISAMOUNT()));
        SpannableString psa = new SpannableString(amount);
        tv_amount.setText(psa);
        // 有限期内原价：
        String orignal = String.format(getResources().getString(R.string.deviceorder_tip_original_price), DoubleUtil.doubleToStr(order.getAMOUNT()));
        SpannableString ps = new SpannableString(orignal);
        ps.setSpan(new StrikethroughSpan(), 0, ps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 给TextView加删除线
        tv_original.setText(ps);
        tv_original.setVisibility(View.VISIBLE);

        tv_privilege.setText(order.getGIFT_TYPE());
        // The coupon number line is shown after any real coupon choice, whatever screen the order
        // came from.
        tv_privilege_describe.setText("（券号：" + order.getCUSGIFTID() + "）");
        tv_privilege_describe.setVisibility(View.VISIBLE);

        // Switches to the free label, or back to the original text for a positive amount.
        if (order.getDISAMOUNT() <= 0) {
            btn_pay.setText("免费下单");
        } else {
            btn_pay.setText(payText);
        }
    }

    /**
     * 显示订单详情
     */
    private void showOrderDetail(CreateOrderRes res) {
        // The detail screen receives only the new ORDER_ID, and this screen then finishes.
        Intent intent = new Intent(this, ShowOrderInfoActivity.class);
        intent.putExtra("ORDER_ID", res.getORDERID());
        startActivity(intent);
        finish();
    }

    /**
     * 发送刷新订单列表广播
     */
    private void sendRefreshBroadCast() {
        Intent intent = new Intent();
        // An implicit broadcast with this action; any receiver registered for it elsewhere
        // refreshes its order list.
        intent.setAction("com.action.deviceorder.refresh");
        sendBroadcast(intent);
    }
}
