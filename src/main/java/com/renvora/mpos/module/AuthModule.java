/*
 * Exposes two script-callable Weex methods that run native capture flows and answer through a
 * JSCallback with a JSON string. Each flow is an RxJava chain with three stages. First, camera and
 * storage permissions are requested from the hosting FragmentActivity. Then a listener-based
 * capture is bridged into an Observable: FaceManager for a live face photo, OcrManager for one
 * side of an ID card. Finally, the result is mapped into a response bean with ret_code "00", which
 * the subscriber serializes. Errors raised anywhere in the chain reach the subscriber's error
 * consumer, which builds a ModuleHelper failure response, so the callback is answered on failure
 * as well as on success.
 */
package com.renvora.mpos.module;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.prisator.face.FaceListener;
import com.prisator.face.FaceManager;
import com.prisator.ocr.OcrListener;
import com.prisator.ocr.OcrManager;
import com.prisator.ocr.OcrResponse;
import com.renvora.mpos.R;
import com.renvora.mpos.bean.OcrRequest;
import com.renvora.mpos.bean.response.FaceResponse;
import com.renvora.mpos.bean.response.IdCardResponse;
import com.renvora.mpos.database.Repository;
import com.renvora.mpos.http.error.ExceptionHandle;
import com.renvora.mpos.http.error.JLException;
import com.renvora.mpos.moduleimpl.ErrorCode;
import com.renvora.mpos.moduleimpl.ModuleHelper;
import com.renvora.mpos.util.GsonUtil;
import com.renvora.mpos.util.ImageUtil;
import com.renvora.mpos.util.JlWaterMaskHelper;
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Both flows cast the UI context of mWXSDKInstance, which the base class supplies, to
 * FragmentActivity for RxPermissions, so the module must be hosted by a FragmentActivity.
 */
public class AuthModule extends WXModule {
    public static final String TAG = "AuthModule";

    /**
     * Needs only the callback, since the user id comes from Repository; answers with the
     * FaceResponse JSON carrying the photo as Base64 under pic, or with a failure response.
     */
    @JSMethod
    public void startAuthLivePhoto(final JSCallback callback) {
        // ensure() turns the placeholder emission into one Boolean that is true only when both
        // permissions are granted.
        Observable.just(0)
                .compose(new RxPermissions((FragmentActivity) mWXSDKInstance.getUIContext()).ensure(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.CAMERA))
                .flatMap(new Function<Boolean, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Boolean aBoolean) throws Exception {
                        // Denial goes straight to the error consumer with code -1, before the
                        // camera is opened.
                        if (!aBoolean) {
                            return Observable.error(new JLException("-1", "相机或读写权限被拒绝，无法使用"));
                        }

                        // Bridges the callback-style FaceManager into the stream. onSuccess emits
                        // the picture path. onError fails with the SDK's message under code -1,
                        // and the SDK's own errorCode is not carried over.
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                                FaceManager.with(mWXSDKInstance.getUIContext())
                                        .userId(Repository.getInstance().getUserId())
                                        .listener(new FaceListener() {
                                            @Override
                                            public void onSuccess(String picPath) {
                                                emitter.onNext(picPath);
                                            }

                                            @Override
                                            public void onError(String errorCode, String message) {
                                                emitter.onError(new JLException("-1", message));
                                            }
                                        })
                                        .start();
                            }
                        });
                    }
                })
                .map(new Function<String, FaceResponse>() {
                    @Override
                    public FaceResponse apply(String picPath) throws Exception {
                        FaceResponse faceResponse = new FaceResponse();
                        faceResponse.setRet_code("00");
                        faceResponse.setRet_msg(ResourceUtil.getString(R.string.success));

                        // The file at picPath is read and encoded on whichever thread delivered
                        // the path, because the chain sets no schedulers.
                        faceResponse.setPic(ImageUtil.picToBase64(picPath));
                        return faceResponse;
                    }
                })
                .subscribe(new Consumer<FaceResponse>() {
                    @Override
                    public void accept(FaceResponse faceResponse) throws Exception {

                        //活体照片获取成功
                        String result = GsonUtil.toJson(faceResponse);
                        // A null callback is tolerated, and the result is still logged afterwards.
                        if(callback != null){
                            callback.invoke(result);
                        }

                        LogUtil.d("人脸识别：--->");
                        LogUtil.json(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is passed through ExceptionHandle to obtain a JLException,
                        // whose message and error code build the failure response.
                        JLException e = ExceptionHandle.handleException(throwable);
                        String result = ModuleHelper.getFailResponse(e.getMessage(), e.getErrorCode()).toString();
                        if(callback != null){
                            callback.invoke(result);
                        }

                        LogUtil.d("人脸识别：--->");
                        LogUtil.json(result);
                    }
                });
    }

    /**
     * Expects json that parses into OcrRequest, where type picks the card side, need_mask asks for
     * a watermark and with_pic asks for a Base64 picture; answers with IdCardResponse JSON or a
     * failure response.
     */
    @JSMethod
    public void startAuthIdCard(final String json, final JSCallback callback) {
        // Each call keeps its own parsed request, so later steps of concurrent calls read `type`,
        // `need_mask` and `with_pic` from their own request.
        final OcrRequest[] request = new OcrRequest[1];
        // Null or empty json fails at once with code -1, before any permission prompt appears.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (TextUtils.isEmpty(json)) {
                    emitter.onError(new JLException("-1", "传入参数异常"));
                } else {
                    emitter.onNext(json);
                }
            }
        }).map(new Function<String, OcrRequest>() {
            @Override
            public OcrRequest apply(String requestString) throws Exception {
                // Parses the captured json, which is the same text as requestString. A null parse
                // result is rejected here so the later steps can dereference request[0] without
                // further checks.
                request[0] = GsonUtil.get(json, OcrRequest.class);
                if (request[0] == null) {
                    throw new JLException("-1", "传入参数不正确");
                }
                return request[0];
            }
        }).flatMap(new Function<OcrRequest, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(OcrRequest ocrRequest) throws Exception {
                // Emits a single Boolean for the permission pair, true only if both are granted.
                // The next step turns false into the permission_denied error.
                return new RxPermissions((FragmentActivity) mWXSDKInstance.getUIContext()).request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
            }
        }).flatMap(new Function<Boolean, ObservableSource<OcrResponse>>() {
            @Override
            public ObservableSource<OcrResponse> apply(Boolean aBoolean) throws Exception {
                if (!aBoolean) {
                    return Observable.error(new JLException("-1", ResourceUtil.getString(R.string.permission_denied)));
                }

                // The comparison is case-sensitive, so "Front", any other value or a missing type
                // selects the back side.
                final boolean isFront = "front".equals(request[0].getType());
                return Observable.create(new ObservableOnSubscribe<OcrResponse>() {
                    @Override
                    public void subscribe(final ObservableEmitter<OcrResponse> emitter) throws Exception {
                        // Mirrors the face flow: the OCR result is emitted on success, and an SDK
                        // error becomes a JLException with code -1 and the SDK message.
                        OcrManager.with(mWXSDKInstance.getUIContext())
                                .isFront(isFront)
                                .userId(Repository.getInstance().getUserId())
                                .listener(new OcrListener() {
                                    @Override
                                    public void onSuccess(OcrResponse ocrResponse) {
                                        emitter.onNext(ocrResponse);
                                    }

                                    @Override
                                    public void onError(String errorCode, String msg) {
                                        emitter.onError(new JLException("-1", msg));
                                    }
                                })
                                .start();
                    }
                });
            }
        }).map(new Function<OcrResponse, IdCardResponse>() {
            @Override
            public IdCardResponse apply(OcrResponse ocrResponse) throws Exception {
                // A null OCR result is reported under ErrorCode.ERROR_AUTH_NO_IDDATA instead of
                // -1.
                if (ocrResponse == null) {
                    throw new JLException(ErrorCode.ERROR_AUTH_NO_IDDATA, ResourceUtil.getString(R.string.id_card_data_null));
                }

                IdCardResponse idCardResponse = new IdCardResponse();
                idCardResponse.setRet_code("00");
                idCardResponse.setRet_msg(ResourceUtil.getString(R.string.success));

                // Concatenating with "" turns a null field into the text "null" rather than
                // leaving it null.
                idCardResponse.setId_no("" + ocrResponse.getCardNum());
                idCardResponse.setName("" + ocrResponse.getName());

                idCardResponse.setNation("" + ocrResponse.getNation());
                idCardResponse.setSex("" + ocrResponse.getSex());

                idCardResponse.setBirthday("" + ocrResponse.getBirth());
                idCardResponse.setAddress("" + ocrResponse.getAddress());
                idCardResponse.setAuthority("" + ocrResponse.getOffice());
                // validDate is split on '-'. For example, "20100101-20300101" gives start 20100101
                // and end 20300101. With no '-', the whole value becomes the start and the end is
                // empty. An empty validDate leaves both fields empty.
                idCardResponse.setValid_start(!TextUtils.isEmpty(ocrResponse.getValidDate()) ? "" + ocrResponse.getValidDate().split("-")[0] : "");
                idCardResponse.setValid_end(!TextUtils.isEmpty(ocrResponse.getValidDate()) && ocrResponse.getValidDate().split("-").length > 1 ? "" + ocrResponse.getValidDate().split("-")[1] : "");

                String picPath = ocrResponse.getFilePah();
                // When need_mask is set, the watermarked file's returned path replaces the
                // original, so both pic_path and the Base64 pic refer to the watermarked image.
                if (request[0].isNeed_mask()) {
                    picPath = JlWaterMaskHelper.writeWaterMask(picPath, true);
                }

                idCardResponse.setPic_path(picPath);

                if(request[0].isWith_pic()){
                    idCardResponse.setPic(ImageUtil.picToBase64(picPath));
                }
                return idCardResponse;
            }
        }).subscribe(new Consumer<IdCardResponse>() {
            @Override
            public void accept(IdCardResponse idCardResponse) throws Exception {
                // Unlike the live-photo flow, the success result is logged only when a callback is
                // present.
                if (callback != null) {
                    LogUtil.d(GsonUtil.toJson(idCardResponse));
                    callback.invoke(GsonUtil.toJson(idCardResponse));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                JLException e;
                // A JLException keeps its own code and message; any other throwable becomes code
                // -1, with its message wrapped in braces.
                if(throwable instanceof  JLException){
                    e = (JLException) throwable;
                }else{
                    e = new JLException("-1","身份证识别失败,{"+throwable.getMessage()+"}");
                }

                String response = ModuleHelper.getFailResponse(e.message, e.errorCode).toString();
                LogUtil.d(response);
                if (callback != null) {
                    callback.invoke(response);
                }
            }
        });

    }

}
