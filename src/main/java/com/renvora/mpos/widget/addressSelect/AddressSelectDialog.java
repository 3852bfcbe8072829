/*
 * Shows a bottom dialog with three linked wheels for province, city and area, filled from region
 * rows that ProvinceUtils reads from the bundled database. Callers chain listener(), province(),
 * city() and area() before the view is built, because initView and the wheel listeners read the
 * default codes at that point. Picking a province reloads the cities list, and picking a city
 * reloads the areas list; the three position fields index into these lists. The finish button
 * builds an AddressBean from the current positions and hands it to the listener, while closing or
 * cancelling reports onCancle. The listener is cleared after either call, so it hears at most one
 * of them.
 */
package com.renvora.mpos.widget.addressSelect;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc :地址选择控件
 */
public class AddressSelectDialog extends DialogFragment implements View.OnClickListener{

    WheelView wheelProvince;
    WheelView wheelCity;
    WheelView wheelArea;
    /**
     * Indices into provinces, cities and areas; they stay valid because each wheel's items are
     * built from its list in the same order.
     */
    int provincePosition,cityPosition,areaPosition;
    List<RegionBean> provinces = new ArrayList<>();
    List<RegionBean> cities = new ArrayList<>();
    List<RegionBean> areas = new ArrayList<>();

    /**
     * Region ids to preselect, matched against REGION_ID; each is set to null once found, so later
     * user choices are not pulled back to it.
     */
    String defaultProvinceCode;
    String defaultCityCode;
    String defaultAreaCode;

    private OnAreaSelectListener finishlistener;

    /**
     * Plain factory that stores no arguments, so defaults and the listener come only through the
     * chained setters.
     */
    public static AddressSelectDialog newIntance(){
        return new AddressSelectDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the window's gravity and size are set later in onStart.
        View view = inflater.inflate(R.layout.pop_wheel_province,null);

        initView(view);
        return view;
    }

    private void initView(View view) {
        //省
        wheelProvince= view.findViewById(R.id.whell_provice);
        // The province list is read from the database on the UI call path each time the view is
        // created.
        provinces=ProvinceUtils.getProvinces();
        wheelProvince.setItems(getStringItemsFromRegion(provinces));
        wheelProvince.setOnWheelViewListener(provinceListener);
        //市
        wheelCity= view.findViewById(R.id.whell_city);
        wheelCity.setOnWheelViewListener(cityListener);
        //区
        wheelArea= view.findViewById(R.id.whell_area);
        wheelArea.setOnWheelViewListener(areaListener);
        //点击事件
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_finish).setOnClickListener(this);
        //默认省
        if(TextUtils.isEmpty(defaultProvinceCode)){
            wheelProvince.setSeletion(0);
        }else{
            int index = ProvinceUtils.getSelectRegrionIndexFromList(provinces,defaultProvinceCode);
            if(index ==-1){
                wheelProvince.setSeletion(0);
            }else{
                provincePosition = index;
                wheelProvince.setSeletion(provincePosition);
                defaultProvinceCode = null;
            }
        }
    }
    //省监听
    WheelView.OnWheelViewListener provinceListener = new WheelView.OnWheelViewListener() {

        @Override
        public void onSelected(int selectedIndex, String item) {
            super.onSelected(selectedIndex, item);

            provincePosition = selectedIndex;
            // Guards against a position past the end, e.g. index 4 with only 3 provinces, in which
            // case the city wheel is left unchanged.
            if(provinces!=null&&provinces.size()>provincePosition) {
                cities = ProvinceUtils.getCities(provinces.get(provincePosition));
                wheelCity.setItems(getStringItemsFromRegion(cities));
                if (TextUtils.isEmpty(defaultCityCode)) {
                    wheelCity.setSeletion(0);
                } else {
                    // An unmatched city code stays set and is tried again against the next
                    // province's cities.
                    int index = ProvinceUtils.getSelectRegrionIndexFromList(cities, defaultCityCode);
                    if(index==-1){
                        wheelCity.setSeletion(0);
                    }else{
                        cityPosition = index;
                        wheelCity.setSeletion(cityPosition);
                        defaultCityCode = null;
                    }
                }
            }
        }
    };
    //市监听
    WheelView.OnWheelViewListener cityListener = new WheelView.OnWheelViewListener() {

        @Override
        public void onSelected(int selectedIndex, String item) {
            super.onSelected(selectedIndex, item);
            cityPosition = selectedIndex;
            // Reset to an empty list first, so an out-of-range city position leaves the area wheel
            // empty instead of showing the previous city's areas.
            areas = new ArrayList<>();
            if(cities!=null&&cities.size()>cityPosition){
                areas = ProvinceUtils.getArea(cities.get(cityPosition));
            }
            wheelArea.setItems(getStringItemsFromRegion(areas));
            if (TextUtils.isEmpty(defaultAreaCode)) {
                wheelArea.setSeletion(0);
            } else {
                int index = ProvinceUtils.getSelectRegrionIndexFromList(areas, defaultAreaCode);
                if(index==-1){
                    wheelArea.setSeletion(0);
                }else{
                    areaPosition= index;
                    wheelArea.setSeletion(areaPosition);
                    defaultAreaCode = null;
                }
            }
        }
    };

    //区监听
    WheelView.OnWheelViewListener areaListener = new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            super.onSelected(selectedIndex, item);
            // Only records the index; the AddressBean is built from it when finish is pressed.
            areaPosition = selectedIndex;
        }
    };

    /**
     * Returns this so calls can be chained, e.g.
     * newIntance().listener(l).province(code).city(code).
     */
    public AddressSelectDialog listener(OnAreaSelectListener listener) {
        this.finishlistener = listener;
        return this;
    }

    public AddressSelectDialog province(String id){
        this.defaultProvinceCode = id;
        return this;
    }
    public AddressSelectDialog city(String id){
        this.defaultCityCode = id;
        return this;
    }
    public AddressSelectDialog area(String id){
        this.defaultAreaCode = id;
        return this;
    }


    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the dialog to the bottom at full width and content height, and makes the window
        // background transparent so only the inflated layout draws one.
        params.gravity=Gravity.BOTTOM;
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    @Override
    public void onClick(View view) {
        // Close only dismisses, which reports a cancel through dismiss(); finish delivers the
        // selection first.
        switch (view.getId()){
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_finish:
                onSelect();
                break;
        }
    }

    /**
     * Each level is looked up only if its position lies inside its list; a missing level leaves
     * its name and code unset in the AddressBean.
     */
    private void onSelect() {
        RegionBean province = null;
        if(provinces!=null&&provinces.size()>provincePosition){
            province = provinces.get(provincePosition);
        }
        RegionBean city = null;
        if(cities!=null&&cities.size()>cityPosition){
            city = cities.get(cityPosition);
        }

        RegionBean area = null;
        if(areas!=null&&areas.size()>areaPosition){
            area= areas.get(areaPosition);
        }

        if(finishlistener!=null) {
            AddressBean addressBean = new AddressBean();
            if (province != null) {
                addressBean.setProvince(province.getREGION_NAME());
                addressBean.setProvince_code(province.getREGION_ID());
            }
            if (city != null) {
                addressBean.setCity(city.getREGION_NAME());
                addressBean.setCity_code(city.getREGION_ID());
            }
            if (area != null) {
                addressBean.setArea(area.getREGION_NAME());
                addressBean.setArea_code(area.getREGION_ID());
            }
            // The same fixed return code and message are attached to every delivered selection.
            addressBean.setRet_code("00");
            addressBean.setRet_msg("成功");
            finishlistener.onSelect(addressBean);
            // Cleared before dismiss(), so reportCancelled finds no listener and onCancle is not
            // fired as well.
            finishlistener = null;
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        reportCancelled();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        reportCancelled();
    }

    private void reportCancelled() {
        if(finishlistener!=null){
            finishlistener.onCancle();
            finishlistener = null;
        }
    }

    /**
     * Keeps list order, so a wheel index maps straight back to the RegionBean at that index.
     */
    private List<String> getStringItemsFromRegion(List<RegionBean> list){
        List<String> items = new ArrayList<>();
        for(RegionBean bean : list){
            items.add(bean.getREGION_NAME());
        }
        return items;
    }

    public interface OnAreaSelectListener{
        //选择后
        void onSelect(AddressBean addressBean);
        //取消
        void onCancle();
    }
}
