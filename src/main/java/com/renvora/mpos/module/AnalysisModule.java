/*
 * Lets Weex JavaScript report a named analytics event with optional properties to
 * PerformanceManager. The JSON argument is parsed, its properties object copied key by key into a
 * java.util.Properties, and the event reported only when a name is present. The callback then
 * receives a success response, or a fail response for a missing name or malformed JSON.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import com.prisator.performance.PerformanceManager;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisModule extends WXModule {


    /**
     * 事件统计
     */
    @JSMethod
    public void trackEventName(String param, JSCallback jsCallback) {
        try {
            JSONObject eventObj = new JSONObject(param);
            String event_name = eventObj.optString("event_name");
            JSONObject properties_obj = eventObj.optJSONObject("properties");
            Properties properties = new Properties();
            if(properties_obj!=null){
                Iterator<String> it = properties_obj.keys();
                // Any exception while copying stops the loop silently; the event is still reported
                // with the keys copied up to that point.
                try {
                    while (it.hasNext()) {
                        String name = it.next();
                        Object prop_value = properties_obj.opt(name);
                        properties.put(name,prop_value);
                    }
                } catch (Exception e) {}
            }
            // A missing or empty event_name reports nothing and answers with a fail response.
            if(!TextUtils.isEmpty(event_name)){
                PerformanceManager.reportEvent(mWXSDKInstance.getUIContext(),event_name, properties);
                JSONObject res = ModuleHelper.getSuccResponse();
                if (jsCallback != null)
                    jsCallback.invoke(res.toString());
            }else{
                if (jsCallback != null)
                    jsCallback.invoke(ModuleHelper.getFailResponse("\u5931\u8d25").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null)
                jsCallback.invoke(ModuleHelper.getFailResponse("\u5931\u8d25").toString());
        }


    }
}
