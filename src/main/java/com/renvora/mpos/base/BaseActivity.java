/*
 * Abstract base for the app's activities, built on SwipeBackActivity. onCreate sets the layout
 * from getResourceId, binds ButterKnife views, calls initView and then initData, and then styles
 * the status bar. Toast and progress helpers delegate to the shared ToastUtils and ProgressHelper.
 * In non-release builds the activity listens to the accelerometer while resumed and opens
 * LogListActivity on a shake.
 */
package com.renvora.mpos.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.renvora.mpos.R;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.swipeback.ActivityLifecycleHelper;
import com.renvora.mpos.swipeback.SwipeBackActivity;
import com.renvora.mpos.ui.log.LogListActivity;
import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.ToastUtils;

/**
 * 所有activity的基类
 */

public abstract class BaseActivity extends SwipeBackActivity implements SensorEventListener {

    /**
     * Set by the ButterKnife binding in onCreate and released in onDestroy.
     */
    Unbinder unbinder;
    //获取传感器管理器
    SensorManager sensorManager;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before binding, and binding must come before initView, so
        // that bound fields are not null when subclasses use them.
        setContentView(getResourceId());
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
        
        // 状态栏
        initStatusBar();
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);


    }

    @Override
    protected void onDestroy() {

        // Closes any ProgressHelper dialog before teardown. Unbinding is skipped if onCreate never
        // got as far as binding.
        dismissProgressDialog();
        super.onDestroy();
        if(unbinder != null) {
            unbinder.unbind();
        }
    }


    public abstract void initView();

    public abstract void initData();

    public abstract int getResourceId();



    protected void toast(String message){
        ToastUtils.showToast(message);
    }

    protected void toast(int resId) {
        ToastUtils.showToast(resId);
    }

    public void showProgressDialog() {
        showProgressDialog("");
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // The cancelable flag picks between ProgressHelper's cancelable dialog and its
        // non-cancelable dialog.
        if (cancelable) {
            ProgressHelper.showProgresDialog(this);
        } else {
            ProgressHelper.showNoCancleDialog(this);
        }
    }

    public void dismissProgressDialog() {
        ProgressHelper.dismiss();
    }

    public static Activity GetTopActivity(){
        return ActivityLifecycleHelper.getTopActivity();
    }
    
    // 状态栏
    public void initStatusBar(){
        // Dark status-bar font with automatic dark mode, using the view R.id.titlelayout as the
        // title bar.
        ImmersionBar.with(this).statusBarDarkFont(true,0.2f)
                .autoStatusBarDarkModeEnable(true,0.2f)
                .titleBar(R.id.titlelayout)
                .init();
    }


    /**
     * 非正式环境下监听摇一摇，打开日志页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the shake listener active only while
        // this activity is in the foreground.
        if (!AppConfig.isRelease()){
            registShakeEvent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!AppConfig.isRelease()){
            unregistShakeEvent();
        }
    }
    // 启动监听
    private void registShakeEvent(){
        //获取传感器管理器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
//获取加速传感器
        Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Samples at the SENSOR_DELAY_GAME rate and delivers readings to onSensorChanged.
        sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
    }
    // 停止监听
    private void unregistShakeEvent(){
        if(sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            //x轴方向的重力加速度，向右为正
            float x = event.values[SensorManager.DATA_X];
            //y轴方向的重力加速度，向前为正
            float y = event.values[SensorManager.DATA_Y];
            //z轴方向的重力加速度，向上为正
            float z = event.values[SensorManager.DATA_Z];
            int medumValue = 15;
            // A shake needs |x| above 15 together with |z| or |y| above 10. For example, x=16,
            // y=3, z=11 triggers, while x=14 does not, whatever y and z are.
            if (Math.abs(x) > medumValue && (Math.abs(z) > 10 || Math.abs(y) > 10))
            {
                // Unregistering first keeps later readings from the same shake from opening more
                // log screens. The listener comes back on the next onResume.
                unregistShakeEvent();
                startActivity(new Intent(this, LogListActivity.class));
            }
        }
    }
    /**
     * Empty body required by SensorEventListener; accuracy changes are ignored.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

}
