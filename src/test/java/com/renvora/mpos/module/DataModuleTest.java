/*
 * Checks the data module's value store. setValue takes several keys in one JSON object and rejects
 * text that is not JSON. removeValue drops the one key named in key and leaves the others. Values
 * set under a module name are read back by listing their keys.
 */
package com.renvora.mpos.module;

import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DataModuleTest extends WeexPageTest {

    @Test
    public void keepsAndRemovesValues() throws Exception {
        assertEquals("00", call("data", "setValue", "{\"city\":\"上海\",\"shop\":\"一号店\"}").getString("ret_code"));
        assertEquals("上海", call("data", "getValue", "city").getString("value"));
        assertEquals("-1", call("data", "setValue", "{city").getString("ret_code"));

        assertEquals("00", call("data", "removeValue", "{\"key\":\"city\"}").getString("ret_code"));
        // A removed key answers without a value field rather than with an error code.
        assertFalse(call("data", "getValue", "city").has("value"));
        assertEquals("一号店", call("data", "getValue", "shop").getString("value"));
        assertEquals("-1", call("data", "removeValue", "{}").getString("ret_code"));

        assertEquals("00", call("data", "setModuleValue", "{\"step\":2}", "order").getString("ret_code"));
        JSONObject module = call("data", "getModuleValue", "{\"keys\":[\"step\"]}", "order");
        assertEquals(2, module.getJSONObject("allkeys").getInt("step"));
    }
}
