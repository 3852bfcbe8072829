package com.renvora.realname;

import com.renvora.my.bankcard.H5IntroductionActivity;

/**
 * What the settlement card must be: the server's page of the banks accepted for real-name
 * verification and cash-outs.
 */
public class RealnameCardExplainActivity extends H5IntroductionActivity {
}
