/*
 * Checks the location module against Robolectric's location service. Without the location
 * permissions, startLocation answers 4002. Once they are granted and GPS is enabled, a simulated
 * fix is returned by startLocation and then by getLocation. Address search answers -1 in this
 * setup.
 */
package com.renvora.mpos.module;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvora.mpos.weex.WeexPageTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationModuleTest extends WeexPageTest {

    @Test
    public void locatesThePhoneAndChecksSearches() throws Exception {
        assertEquals("4002", call("location", "startLocation", "{}").getString("ret_code"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager system = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is what the module then reports: 31.2304 and 121.4737 come back as
        // strings, the longitude through a later getLocation.
        shadowOf(system).simulateLocation(fix);
        JSONObject located = call("location", "startLocation", "{}");
        assertEquals("00", located.getString("ret_code"));
        assertEquals("31.2304", located.getString("latitude"));
        assertEquals("121.4737", call("location", "getLocation").getString("longitude"));

        assertEquals("-1", call("location", "searchAddress", "{\"keyword\":\"陆家嘴\"}").getString("ret_code"));
    }
}
