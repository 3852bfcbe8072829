/*
 * Reuses the credit-card web page screen with only the address changed, taken from
 * VolleyHelper.CashOutInstrutionUrl.
 */
package com.renvora.profit;

import com.renvora.my.bankcard.H5SupportCreditCardActivity;
import com.renvora.network.volley.VolleyHelper;

/**
 * The server's page explaining cash-outs.
 */
public class H5CashOutIntroductionActivity extends H5SupportCreditCardActivity {

	@Override
	protected String url() {
		return VolleyHelper.CashOutInstrutionUrl;
	}
}
