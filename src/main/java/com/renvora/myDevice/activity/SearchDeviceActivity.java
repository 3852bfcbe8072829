/*
 * Screen that inflates the device search layout and keeps its SearchDevicesView. All of its work
 * happens in onCreate, and it handles no other lifecycle events or state.
 */
package com.renvora.myDevice.activity;

import android.os.Bundle;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.View.SearchDevicesView;

public class SearchDeviceActivity extends BaseActivity {

    private SearchDevicesView searchDevicesView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_search);
        searchDevicesView = (SearchDevicesView) findViewById(R.id.search_device_view);
        // 设置为false  重写onDraw函数才会回调View的ondraw函数
        searchDevicesView.setWillNotDraw(false);

    }

}
