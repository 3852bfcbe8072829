package com.renvora.my.bankcard;

import com.renvora.network.volley.VolleyHelper;

/**
 * The server's page of the banks whose cards can take cash-outs.
 */
public class H5IntroductionActivity extends H5SupportCreditCardActivity {

	@Override
	protected String url() {
		return VolleyHelper.CashOut_and_realnameUrl;
	}
}
