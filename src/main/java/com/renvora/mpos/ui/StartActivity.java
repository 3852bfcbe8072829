package com.renvora.mpos.ui;

import android.app.Activity;
import android.os.Bundle;

import com.renvora.mpos.ui.login.LoginHelper;

/**
 * The Weex app's launcher: opens the main screen when a session is stored, else the login screen.
 */
public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginHelper.checkLoginPage(this);
    }
}
