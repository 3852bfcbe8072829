/*
 * Two chained-builder flows share one instance. startLocation checks permission and the location
 * service, then takes the freshest cached fix or waits for one. onFix turns the fix into a
 * LocationData on a worker thread, stores it in a static field shared by all instances, and hands
 * it to the listener on the main thread. startSearch runs a geocoder name query on a worker thread
 * and answers with one page. The listener and option must be set before the start call they serve.
 */
package com.prisator.opensdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.prisator.opensdk.location.bean.LocationData;
import com.prisator.opensdk.location.bean.SearchOption;
import com.prisator.opensdk.location.bean.SearchResult;
import com.prisator.opensdk.location.listener.SearchListener;
import com.prisator.opensdk.location.utils.CheckUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates the phone through the system's location service and keeps the last fix for the
 * requests that send it (getLocationData); finds places by name through the system's geocoder.
 */
public class LocationManager {
    /**
     * Codes passed to onFail: the first two come from startLocation, ERROR_SEARCH from
     * startSearch.
     */
    public static final int ERROR_PERMISSION = 3;
    public static final int ERROR_SERVICE_OFF = 2;
    public static final int ERROR_SEARCH = 4003;

    /**
     * Static, so every instance writes the same last fix, and getLocationData can read it without
     * an instance.
     */
    private static LocationData locationData;

    private final Context context;
    private com.prisator.opensdk.location.listener.LocationListener listener;
    private SearchListener searchListener;
    private SearchOption searchOption;

    private LocationManager(Context context) {
        // The application context is kept, so the worker threads and the system listener hold no
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static LocationManager with(Context context) {
        return new LocationManager(context);
    }

    /**
     * The last fix, or null before the first one.
     */
    public static LocationData getLocationData() {
        return locationData;
    }

    public LocationManager locationListener(com.prisator.opensdk.location.listener.LocationListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Takes the newest known position of the GPS or network provider, or waits for the next one.
     */
    @SuppressLint("MissingPermission")
    public void startLocation() {
        // Both checks fail synchronously on the caller's thread, in this order, so a missing
        // permission is reported even when the service is also off.
        if (!CheckUtil.checkPermission(context)) {
            fail(ERROR_PERMISSION, "没有定位权限");
            return;
        }
        if (!CheckUtil.isCheckGpsOpen(context)) {
            fail(ERROR_SERVICE_OFF, "定位服务未开启");
            return;
        }
        android.location.LocationManager system =
                (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // The newest fix by time wins: a GPS fix at time 1000 and a network fix at time 2000 give
        // the network one.
        for (String provider : system.getProviders(true)) {
            Location last = system.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null) {
            onFix(best);
            return;
        }
        // With no cached fix, an update is asked of the network provider if it is enabled,
        // otherwise of GPS. A zero minimum time and distance let the first update through.
        String provider = system.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                ? android.location.LocationManager.NETWORK_PROVIDER : android.location.LocationManager.GPS_PROVIDER;
        system.requestLocationUpdates(provider, 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener removes itself on its first update, so each start delivers one fix
                // this way.
                system.removeUpdates(this);
                onFix(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    private void onFix(Location location) {
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        // Geocoder lookups block on I/O, so the address is resolved on a worker thread.
        new Thread(() -> {
        LocationData data = new LocationData();
        data.setLatitude(String.valueOf(location.getLatitude()));
        data.setLongitude(String.valueOf(location.getLongitude()));
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                data.setProvince(a.getAdminArea());
                data.setCity(a.getLocality());
                data.setDistrict(a.getSubLocality());
                // getMaxAddressLineIndex is -1 when the address has no lines, and then the address
                // stays null.
                data.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                data.setAreaCode(a.getPostalCode());
            }
        } catch (Exception e) {
            // no address for this fix: the coordinates alone are kept
        }
        // Stored before the post, so getLocationData already returns this fix inside onLocation.
        locationData = data;
        main.post(() -> {
            if (listener != null) {
                listener.onLocation(data);
            }
        });
        }, "location-address").start();
    }

    private void fail(int code, String msg) {
        // Without a listener, a failure goes unreported.
        if (listener != null) {
            listener.onFail(code, msg);
        }
    }

    public LocationManager searchListener(SearchListener listener) {
        this.searchListener = listener;
        return this;
    }

    public LocationManager searchData(SearchOption option) {
        this.searchOption = option;
        return this;
    }

    /**
     * Looks the keyword up in the city, off the main thread, and answers with the page asked for.
     */
    public void startSearch() {
        android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Page numbers start at 0, and sizes below 1 count as 1. Page 2 of size 10 starts
                // at place 20; with 25 places found it holds places 20 to 24, and page 3 is empty
                // while total still says 25.
                int pageSize = Math.max(1, searchOption.getPageSize());
                int from = Math.max(0, searchOption.getPageNum()) * pageSize;
                // All places found are asked for, so that the total counts the pages after this one.
                List<Address> found = new Geocoder(context, Locale.CHINA)
                        .getFromLocationName(searchOption.getCity() + searchOption.getKeyword(), Integer.MAX_VALUE);
                List<SearchResult.Place> page = new ArrayList<>();
                int total = found == null ? 0 : found.size();
                for (int i = from; i < Math.min(total, from + pageSize); i++) {
                    Address a = found.get(i);
                    page.add(new SearchResult.Place(a.getFeatureName(),
                            a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null,
                            String.valueOf(a.getLatitude()), String.valueOf(a.getLongitude())));
                }
                SearchResult result = new SearchResult(total, page);
                main.post(() -> searchListener.onSearch(result));
            } catch (Exception e) {
                // Failures reach searchListener on the main thread, including the one thrown for a
                // null searchOption. String.valueOf turns a null message into "null".
                main.post(() -> searchListener.onFail(ERROR_SEARCH, String.valueOf(e.getMessage())));
            }
        }, "place-search").start();
    }
}
