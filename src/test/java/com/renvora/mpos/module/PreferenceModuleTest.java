/*
 * Calls the preference module from a Weex page. updateTitleBar with JSON sets this page's own
 * title and shows the right-hand title view. An empty argument answers ret_code "-1", and
 * updateAppConfig accepts a forbid_sideslip flag.
 */
package com.renvora.mpos.module;

import android.view.View;
import android.widget.TextView;

import com.renvora.mpos.R;
import com.renvora.mpos.weex.WeexPageTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PreferenceModuleTest extends WeexPageTest {

    @Test
    public void changesTheTitleBarOfItsOwnPage() throws Exception {
        assertEquals("00", call("preference", "updateTitleBar", "{\"title\":\"我的账单\",\"right_text\":\"筛选\"}").getString("ret_code"));
        assertEquals("我的账单", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Giving a right_text is what makes the right-hand title view visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_title_right).getVisibility());
        // With no JSON at all, the module answers "-1" instead of changing the bar.
        assertEquals("-1", call("preference", "updateTitleBar", "").getString("ret_code"));
        assertEquals("00", call("preference", "updateAppConfig", "{\"forbid_sideslip\":true}").getString("ret_code"));
    }
}
