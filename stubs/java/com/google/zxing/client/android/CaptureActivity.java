// Stand-in for ZXing's scanning Activity (the ZXing Android app, not a served library; a camera device, so a plain stand-in): it scans
// nothing and at once returns the text given to it in its Intent extra "data" as RESULT_OK with that same extra, or RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

    public static final String EXTRA_TEXT = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, text));
        }
        finish();
    }
}
