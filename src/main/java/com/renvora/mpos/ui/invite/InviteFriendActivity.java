/*
 * Started through newInstance, which packs the activity id, title and text into the intent;
 * initView shows the title and text and wires the two share buttons, and initData posts the
 * activity id to the user module's invitation api and keeps the returned url in link. Sharing
 * reads the title and text back from the intent and depends on link, so a tap before the reply
 * arrives, or after a failed request, does nothing.
 */
package com.renvora.mpos.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.prisator.share.ShareUtil;
import com.prisator.share.share.ShareListener;
import com.renvora.mpos.R;
import com.renvora.mpos.base.BaseTitleActivity;
import com.renvora.mpos.http.HttpClient;
import com.renvora.mpos.http.config.ApiRouter;
import com.renvora.mpos.http.config.NetApi;
import com.renvora.mpos.http.consumer.StringFunction;
import com.renvora.mpos.http.error.ExceptionHandle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invites a friend: the merchant's own invitation link (from the server) with the page's title
 * and text, shared to WeChat or QQ.
 */
public class InviteFriendActivity extends BaseTitleActivity {
    /**
     * Intent extra keys; newInstance writes them and initView, initData and share read them back,
     * so the three uses must match.
     */
    private static final String EXTRA_ACT_ID = "act_id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";

    private TextView tvLink;
    /**
     * Null until the invitation request succeeds; share tests it to decide whether to go ahead.
     */
    private String link;

    public static void newInstance(Context context, String actId, String title, String content) {
        Intent intent = new Intent(context, InviteFriendActivity.class);
        intent.putExtra(EXTRA_ACT_ID, actId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    public int getTitleStr() {
        // Returns 0 rather than a resource id; the title is set as text in initView instead.
        return 0;
    }

    @Override
    public void initView() {
        setTitle("邀请好友");
        ((TextView) findViewById(R.id.tv_invite_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.tv_invite_content)).setText(getIntent().getStringExtra(EXTRA_CONTENT));
        tvLink = findViewById(R.id.tv_invite_link);
        findViewById(R.id.btn_invite_weixin).setOnClickListener(v -> share(ShareUtil.WEIXIN));
        findViewById(R.id.btn_invite_qq).setOnClickListener(v -> share(ShareUtil.QQ));
    }

    @Override
    public void initData() {
        JSONObject body = new JSONObject();
        try {
            // If put fails, the stack trace is printed and the request still goes out, without
            // act_id.
            body.put("act_id", getIntent().getStringExtra(EXTRA_ACT_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // StringFunction turns the response into the text parsed below; optString gives "" when
        // there is no url field, so link is then empty but not null and sharing still proceeds.
        HttpClient.request(ApiRouter.getUrlWithModuleApi("user", NetApi.INVITATION_URL), body.toString())
                .map(new StringFunction())
                .subscribe(text -> {
                    link = new JSONObject(text).optString("url");
                    tvLink.setText(link);
                }, e -> toast(ExceptionHandle.handleException(e).getMessage()));
    }

    private void share(int platform) {
        // Returns quietly, with no toast, so the buttons seem to do nothing until the link has
        // loaded.
        if (link == null) {
            return;
        }
        // The app icon is decoded anew on each share as the thumbnail, and the listener reports
        // each outcome as a toast.
        ShareUtil.shareMedia(this, platform, getIntent().getStringExtra(EXTRA_TITLE), getIntent().getStringExtra(EXTRA_CONTENT),
                link, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), new ShareListener() {
                    @Override
                    public void shareSuccess() {
                        toast("分享成功");
                    }

                    @Override
                    public void shareFailure(Exception e) {
                        toast("分享失败:" + e.getMessage());
                    }

                    @Override
                    public void shareCancel() {
                        toast("分享取消");
                    }
                });
    }
}
