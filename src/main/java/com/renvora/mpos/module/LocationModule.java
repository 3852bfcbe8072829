/*
 * Gives Weex script access to device location and address search through the LocationManager SDK,
 * turning its listener callbacks into RxJava streams. startLocation asks for fine and coarse
 * location permission and then starts a fresh fix. getLocation only reads the SDK's last stored
 * fix and starts nothing. searchAddress builds a SearchOption from the JSON and runs a keyword
 * search. All three answer with ModuleHelper envelopes, and both location methods send the same
 * seven fields.
 */
package com.renvora.mpos.module;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.prisator.opensdk.location.LocationManager;
import com.prisator.opensdk.location.bean.LocationData;
import com.prisator.opensdk.location.bean.SearchOption;
import com.prisator.opensdk.location.bean.SearchResult;
import com.prisator.opensdk.location.listener.LocationListener;
import com.prisator.opensdk.location.listener.SearchListener;
import com.renvora.mpos.R;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.LocationFormatUtil;
import com.renvora.mpos.util.LogUtil;
import com.renvora.mpos.util.ResourceUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位
 */
public class LocationModule extends WXModule {

    /**
     * The UI context is cast to FragmentActivity for RxPermissions, so this method needs a
     * FragmentActivity host.
     */
    @JSMethod
    public void startLocation(String json, final JSCallback callback) {
        Observable.just(0)
                .compose(new RxPermissions((FragmentActivity) mWXSDKInstance.getUIContext()).ensure(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                .flatMap(new Function<Boolean, ObservableSource<LocationData>>() {
                    @Override
                    public ObservableSource<LocationData> apply(Boolean aBoolean) throws Exception {
                        // The flatMap does not read the granted flag, so a location request starts
                        // whether or not permission was given. The emitter is never completed, so
                        // each onLocation call is forwarded to the success consumer as a new item.
                        return Observable.create(new ObservableOnSubscribe<LocationData>() {
                            @Override
                            public void subscribe(final ObservableEmitter<LocationData> emitter) throws Exception {
                                LocationManager.with(mWXSDKInstance.getUIContext()).locationListener(new LocationListener() {
                                    @Override
                                    public void onLocation(LocationData locationData) {
                                        emitter.onNext(locationData);
                                    }

                                    @Override
                                    public void onFail(int i, String s) {
                                        // SDK 错误码映射为返回给 weex 的错误码
                                        String code = "";
                                        // Maps the SDK's numeric failure into script codes:
                                        // ERROR_SERVICE_OFF becomes the GPS-closed code,
                                        // ERROR_PERMISSION becomes the permission code, and any
                                        // other value becomes ERROR_LOCATION_OTHER. The SDK
                                        // message s is kept as the exception message.
                                        switch (i) {
                                            case LocationManager.ERROR_SERVICE_OFF:
                                                code = ErrorCode.ERROR_LOCATION_GPS_CLOSED;
                                                break;
                                            case LocationManager.ERROR_PERMISSION:
                                                code = ErrorCode.ERROR_LOCATION_PERMISSION_NOT_GRANTED;
                                                break;
                                            default:
                                                code = ErrorCode.ERROR_LOCATION_OTHER;
                                        }
                                        emitter.onError(new JLException(code, s));
                                    }
                                }).startLocation();
                            }
                        });
                    }
                }).subscribe(new Consumer<LocationData>() {
            @Override
            public void accept(LocationData locationData) throws Exception {
                LogUtil.d(locationData.toString());
                if (callback != null) {
                    try {
                        // The address string comes from LocationFormatUtil, not from a single SDK
                        // field.
                        JSONObject jo = ModuleHelper.getSuccResponse("定位成功");
                        jo.put("latitude", locationData.getLatitude());
                        jo.put("longitude", locationData.getLongitude());
                        jo.put("province", locationData.getProvince());
                        jo.put("city", locationData.getCity());
                        jo.put("address", LocationFormatUtil.getFormatAddress(locationData));
                        jo.put("area_code", locationData.getAreaCode());
                        jo.put("city_code", locationData.getCityCode());
                        callback.invoke(jo.toString());
                        LogUtil.d(jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.invoke(ModuleHelper.getFailResponse("定位失败").toString());
                        LogUtil.d(ModuleHelper.getFailResponse("定位失败").toString());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Sends the message and error code of the JLException returned by ExceptionHandle,
                // so the codes chosen in onFail can reach script.
                JLException jlException = ExceptionHandle.handleException(throwable);
                JSONObject jo = ModuleHelper.getFailResponse(jlException.getMessage(), jlException.getErrorCode());
                if (callback != null) {
                    callback.invoke(jo.toString());
                }
            }
        });
    }

    @JSMethod
    public void getLocation(JSCallback callback) {
        // Reads the SDK's stored result without a permission check. Before any fix it is null, and
        // script gets a fail envelope with code "-1".
        LocationData data = LocationManager.getLocationData();
        if (data == null) {
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("还未获取到定位信息", "-1").toString());
            }
            return;
        }
        try {
            JSONObject jo = ModuleHelper.getSuccResponse("定位成功");
            jo.put("latitude", data.getLatitude());
            jo.put("longitude", data.getLongitude());
            jo.put("province", data.getProvince());
            jo.put("city", data.getCity());
            jo.put("address", LocationFormatUtil.getFormatAddress(data));
            jo.put("area_code", data.getAreaCode());
            jo.put("city_code", data.getCityCode());
            // The callback is checked only after the response is built, so a missing callback
            // still costs the JSON work.
            if (callback != null) {
                callback.invoke(jo.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(ModuleHelper.getFailResponse("定位失败").toString());
            }
        }
    }

    /**
     * 地址参模糊检索
     *
     * @param json
     * @param callback
     */
    @JSMethod
    public void searchAddress(final String json, final JSCallback callback) {
        LogUtil.d(json);
        // Parses the search request once when the chain is built. page_index defaults to 0 and
        // page_size to 10 when absent or not numeric, so {"city":"A","keyword":"cafe"} searches
        // page 0 with 10 results. An empty city or keyword fails before any SDK call.
        Observable.just(0).compose(new ObservableTransformer<Integer, SearchOption>() {
            @Override
            public ObservableSource<SearchOption> apply(Observable<Integer> upstream) {
                try {
                    JSONObject jo = new JSONObject(json);
                    String city = jo.optString("city");
                    String keyword = jo.optString("keyword");
                    int pageIndex = jo.optInt("page_index", 0);
                    int pageSize = jo.optInt("page_size", 10);

                    if (TextUtils.isEmpty(city)) {
                        return Observable.error(new Exception(ResourceUtil.getString(R.string.city_cannot_empty)));
                    }
                    if (TextUtils.isEmpty(keyword)) {
                        return Observable.error(new Exception(ResourceUtil.getString(R.string.keyword_cannot_empty)));
                    }
                    SearchOption searchOption = new SearchOption();
                    searchOption.setKeyword(keyword);
                    searchOption.setCity(city);
                    searchOption.setPageNum(pageIndex);
                    searchOption.setPageSize(pageSize);
                    return Observable.just(searchOption);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Observable.error(new Exception(ResourceUtil.getString(R.string.search_params_error)));
                }
            }
        }).flatMap(new Function<SearchOption, ObservableSource<SearchResult>>() {
            @Override
            public ObservableSource<SearchResult> apply(final SearchOption searchData) throws Exception {
                return Observable.create(new ObservableOnSubscribe<SearchResult>() {
                    @Override
                    public void subscribe(final ObservableEmitter<SearchResult> emitter) throws Exception {
                        // The search uses the instance context rather than the UI context that
                        // startLocation needs.
                        LocationManager.with(mWXSDKInstance.getContext()).searchListener(new SearchListener() {
                            @Override
                            public void onSearch(SearchResult searchResult) {
                                emitter.onNext(searchResult);
                            }

                            @Override
                            public void onFail(int i, String s) {
                                // The SDK's numeric code becomes the string error code, for
                                // example 3 becomes "3".
                                emitter.onError(new JLException(i + "", s));
                            }
                        }).searchData(searchData).startSearch();
                    }
                });
            }
        }).subscribe(new Consumer<SearchResult>() {
            @Override
            public void accept(SearchResult searchResult) throws Exception {
                JSONObject jo = ModuleHelper.getSuccResponse();
                jo.put("total_list_num", searchResult.getTotal());
                // Results are serialized with Gson and parsed back into a JSONArray, so "list" is
                // nested as an array instead of a quoted string. If that parse throws, RxJava
                // routes the exception to the error consumer below.
                String s1 = GsonUtil.toJson(searchResult.getResults());
                jo.put("list", new JSONArray(s1));
                if (callback != null) {
                    callback.invoke(jo.toString());
                }
                LogUtil.d(jo.toString());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only the raw message is sent. The numeric SDK code set in onFail is not
                // forwarded here, unlike in startLocation.
                String s = ModuleHelper.getFailResponse(throwable.getMessage()).toString();
                if (callback != null) {
                    callback.invoke(s);
                }
                LogUtil.d(s);
            }
        });
    }
}
