/*
 * A non-cancelable update prompt that shows a VersionInfo's version name and description and
 * reports the user's choice to an OnDialogListener. Callers set the info and the listener before
 * showing it. ButterKnife binds the views in onCreateView, and they are released in onDestroyView.
 * The update and close buttons both route to onClicked. onDismiss reports a close for any
 * dismissal the buttons did not already report.
 */
package com.renvora.mpos.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renvora.mpos.R;
import com.renvora.mpos.bean.VersionInfo;
import com.renvora.mpos.util.UIUtils;

public class VersionDialog extends DialogFragment {

    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_des)
    TextView tvDes;
    @BindView(R.id.btn_update)
    Button btnUpdate;
    @BindView(R.id.btn_close)
    Button btnClose;

    /**
     * Applied to the window in onCreateView; nothing here changes it, so the dialog is always
     * centred.
     */
    private int mGravity = Gravity.CENTER;
    private View mDialogView;

    private OnDialogListener mListener;

    private Unbinder unbinder;

    private VersionInfo versionInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.ic_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_update_version, container);
        unbinder = ButterKnife.bind(this, view);

        // mDialogView is the window's content view; nothing else in this class reads it.
        mDialogView = getDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        // Gravity is written into the window attributes, and the same object gets the width below,
        // so the single setAttributes call applies both.
        getDialog().getWindow().getAttributes().gravity = mGravity;
        setCancelable(false);
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The width is 75% of the screen width; for example, a 1080 px wide screen gives 1080 *
        // 0.75 = 810 px.
        lp.width = (int) (UIUtils.getScreenSize(getContext()).x * 0.75);
        getDialog().getWindow().setAttributes(lp);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The info is read only here, once the views are bound, so setVersionInfo must be called
        // before the dialog is shown. A later call does not change the displayed text.
        if (versionInfo != null) {
            tvDes.setText(versionInfo.getVersion_desc());
            tvVersion.setText(getString(R.string.version_format, versionInfo.getVersion_name()));
            // With force_update == 1 only the update button remains. Together with
            // setCancelable(false), that leaves no button to decline the update. Any other value
            // shows the close button.
            if(versionInfo.getForce_update() == 1){//强制更新
                btnClose.setVisibility(View.GONE);
            } else {//可选更新
                btnClose.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This releases the views bound in onCreateView. Calling unbind a second time on the same
        // binding throws.
        unbinder.unbind();
    }

    public VersionDialog(){

    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    @OnClick({R.id.btn_update, R.id.btn_close})
    public void onClicked(View viewId) {
        // Taps that UIUtils reports as double clicks are ignored entirely, so neither a callback
        // nor a dismiss happens.
        if (UIUtils.isDoubleClick()){
            return;
        }
        // The listener is called before dismiss(), which reports a dismissal to onDismiss at once.
        // Each path nulls it after use, so the dialog reports at most one callback.
        switch (viewId.getId()) {
            case R.id.btn_update:
                if (mListener != null) {
                    mListener.onConfirm();
                    mListener = null;
                }
                break;
            case R.id.btn_close:
                if (mListener != null) {
                    mListener.onClose();
                    mListener = null;
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the dialog is dismissed while the listener is still set (that is, not through either
        // button), it reports onClose, so the listener still hears a decision.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onClose();
            mListener = null;
        }
    }

    public interface OnDialogListener {
        /**
         * 确认执行更新
         */
        void onConfirm();
        void onClose();
    }

}
