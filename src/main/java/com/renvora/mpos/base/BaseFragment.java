/*
 * Abstract fragment base that inflates the layout from getResourceId. In onViewCreated it binds
 * ButterKnife views, then calls initView and then initData. When the view is destroyed it closes
 * any ProgressHelper dialog and releases the binding. Toast and progress helpers delegate to the
 * shared ToastUtils and ProgressHelper.
 */
package com.renvora.mpos.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvora.mpos.util.ProgressHelper;
import com.renvora.mpos.util.ToastUtils;

public abstract class BaseFragment extends Fragment {

    Unbinder unbinder;
    public View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied
        // against the container.
        mView = inflater.inflate(getResourceId(), null );
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before initView so that subclasses see populated fields.
        unbinder = ButterKnife.bind(this, view);

        initView();
        initData();
    }


    @Override
    public void onDestroyView() {
        dismissProgressDialog();
        super.onDestroyView();
        // Skipped when onViewCreated never ran, for example if view creation failed.
        if(unbinder != null) {
            unbinder.unbind();
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract int getResourceId();

    protected void toast(String message){
        ToastUtils.showToast(message);
    }

    protected void toast(int resId) {
        ToastUtils.showToast(resId);
    }

    public void showProgressDialog() {
        ProgressHelper.showProgresDialog(getActivity());
    }

    public void dismissProgressDialog() {
        ProgressHelper.dismiss();
    }

}
