/*
 * Checks that the analysis module tracks an event only when event_name is given: with it the
 * answer is 00, and with only properties it is -1.
 */
package com.renvora.mpos.module;

import com.renvora.mpos.weex.WeexPageTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AnalysisModuleTest extends WeexPageTest {

    @Test
    public void tracksNamedEventsOnly() throws Exception {
        assertEquals("00", call("analysis", "trackEventName",
                "{\"event_name\":\"open_bill\",\"properties\":{\"from\":\"home\"}}").getString("ret_code"));
        assertEquals("-1", call("analysis", "trackEventName", "{\"properties\":{}}").getString("ret_code"));
    }
}
