/*
 * Drives the about/settings screen. Six rows either open other screens or show a contact dialog,
 * and a label shows the app version taken from BaseApp. onCreate sets the layout, then initViews
 * looks up the rows and init wires them to this activity's onClick, so these calls must stay in
 * that order. The activity also adds itself to the inherited mStackList. onClick branches on the
 * tapped id: four rows start an activity and then call switchPage, the common-questions row sets
 * slide animations itself, and the contact row opens a confirm/cancel dialog.
 */
package com.renvora.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rl_commonquestions;
    private RelativeLayout rl_contact_service;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_version;
    private RelativeLayout rl_aboutus;
    private RelativeLayout rl_protol;

    private TextView tv_version;

    private Context mContext;

    private static final String INJECTION_TOKEN = "**injection**";
    /**
     * Shown only as text in the contact dialog message, between the label and a trailing question
     * mark.
     */
    public static final String phoneNumber = "4000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.setting_activity);
        initViews();
        init();
        // Adds this instance to the list inherited from BaseActivity, after the views are wired.
        mStackList.add(this);
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Each id must exist in setting_activity; a missing one leaves its field null, and init
        // would then throw on setOnClickListener.
        rl_commonquestions = (RelativeLayout) findViewById(R.id.commonquestions);
        rl_contact_service = (RelativeLayout) findViewById(R.id.contact_customer_service);
        rl_feedback = (RelativeLayout) findViewById(R.id.feedback);
        rl_version = (RelativeLayout) findViewById(R.id.version);
        tv_version = (TextView) findViewById(R.id.version_tv);
        rl_aboutus = (RelativeLayout) findViewById(R.id.aboutus);
        rl_protol = (RelativeLayout) findViewById(R.id.protol);

    }

    private void init() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(
                R.string.about));

        rl_commonquestions.setOnClickListener(this);
        rl_contact_service.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_version.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_protol.setOnClickListener(this);

        // The version text is the version label string followed directly by
        // BaseApp.getVersionStr(), with no separator added here.
        tv_version.setText(getResources().getString(R.string.version)
                + BaseApp.getVersionStr());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonquestions:// 常见问题
                Intent questionsIntent = new Intent(this, CommonQuestionsActivity.class);
                startActivity(questionsIntent);
                // Unlike the other navigation branches, this one applies the push-left animations
                // itself instead of calling switchPage.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.contact_customer_service:// 联系客服
                // The title and the message both use setting_contact_customer_phone; the message
                // adds a full-width colon, phoneNumber and a question mark.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.setting_contact_customer_phone) + "：" + phoneNumber + "?");
                builder.setTitle(getResources().getString(
                        R.string.setting_contact_customer_phone));
                builder.setPositiveButton(
                        getResources().getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // Confirming closes the dialog first. If
                                // BaseApp.isQQClientAvailable returns true, it opens the fixed URI
                                // below with an ACTION_VIEW intent, and startActivity throws
                                // ActivityNotFoundException if no app handles it. Otherwise only a
                                // short toast appears.
                                if(BaseApp.isQQClientAvailable(SettingActivity.this)){
                                    final String url = "mqqwpa://im/chat?chat_type=crm&uin=100000000&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                                }else{
                                    toastShort("请先安装QQ客户端");
                                }
                            }
                        });
                // Cancel only closes the dialog.
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

                break;
            case R.id.feedback:// 意见反馈
                // These branches start activities through mContext, which is this activity, and
                // then call the inherited switchPage.
                Intent intent = new Intent(mContext, FeedBackActivity.class);
                mContext.startActivity(intent);
                switchPage();
                break;
            case R.id.aboutus:
                Intent activityint = new Intent(mContext, AboutUsActivity.class);
                mContext.startActivity(activityint);
                switchPage();
                break;
            case R.id.protol:
                Intent i = new Intent(mContext, ServiceProtolActivity.class);
                mContext.startActivity(i);
                switchPage();
                break;
            case R.id.version:
                Intent version = new Intent(mContext, VersionActivity.class);
                mContext.startActivity(version);
                switchPage();
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }
}
