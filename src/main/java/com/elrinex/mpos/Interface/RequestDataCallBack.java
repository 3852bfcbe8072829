/*
 * Callback that receives a JSON object tagged with an integer type code.
 */
package com.elrinex.mpos.Interface;

import org.json.JSONObject;

public interface RequestDataCallBack
{
	void callSuccess(int type, JSONObject jsonObject);
}
