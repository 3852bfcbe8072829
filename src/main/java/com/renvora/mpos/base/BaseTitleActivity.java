/*
 * Adds a back button and a title to BaseActivity. After the base onCreate has set the layout and
 * bound views, it looks up the back view and the title TextView by ids that subclasses may
 * override. Each of them is optional.
 */
package com.renvora.mpos.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * 描述:带返回键和标题的Activity基类
 */

public abstract class BaseTitleActivity extends BaseActivity {

    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View backView = findViewById(getBackResId());
        // A layout without the back view simply gets no click handler.
        if(backView != null){
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
        tv_title = (TextView) findViewById(getTitleResId());
        // getTitleStr returns a string resource id. Returning 0 leaves the title text as the
        // layout defines it.
        if(tv_title != null && getTitleStr() != 0){
            tv_title.setText(getTitleStr());
        }
    }

    /**
     * Overloads Activity.setTitle(CharSequence). A String argument picks this version, which
     * writes only tv_title and shows null or empty as blank.
     */
    public void setTitle(String title){
        if(tv_title != null){
            tv_title.setText(TextUtils.isEmpty(title)?"":title);
        }
    }

    public abstract int getTitleStr();

    /**
     * Default back action finishes the activity; subclasses override it to change this.
     */
    public void onBackClick() {
        this.finish();
    }

    public int getBackResId(){
        return R.id.im_back;
    }

    public int getTitleResId() {
        return R.id.title;
    }
}
