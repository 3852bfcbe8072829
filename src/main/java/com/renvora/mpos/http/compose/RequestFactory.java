/*
 * Builds the OkHttp request bodies the app sends. JSON bodies take one of three shapes: a router
 * envelope whose biz_content merges caller fields with device fields, the caller's text unchanged,
 * or a JLCard envelope holding the caller's object under Body. Multipart builders upload a file
 * from a path, or first decode a base64 file into the local file folder. The JSON builders and the
 * base64 upload builder log and return null on failure, so callers must check the result.
 */
package com.renvora.mpos.http.compose;

import android.os.Build;
import android.text.TextUtils;

import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.common.Constant;
import com.renvora.mpos.http.jlcard.JLCardFastDfsHelper;
import com.renvora.mpos.util.AppUtils;
import com.renvora.mpos.util.FileUtils;
import com.renvora.mpos.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

    /**
     * String bodies are encoded with the charset named here.
     */
    private static final MediaType TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
    /**
     * Content type of each file part only; the multipart body's own type comes from setType(FORM).
     */
    private static final MediaType TYPE_MUTIPART = MediaType.parse("multipart/form-data");

    /**
     * Malformed json never reaches this catch, because createRequestJson has already replaced it
     * with an empty object.
     */
    public static RequestBody createJsonBody(String json){

        try {
            String requestJson=createRequestJson(json);
            return RequestBody.create(TYPE_JSON, requestJson);
        } catch (Exception e) {
            LogUtil.e( e.getMessage() );
            return null;
        }
    }


    /**
     * 创建json格式RequestBody，非formpost 提交
     * @param json
     */
    public static RequestBody createOriginalJsonBody(String json){

        try {
            RequestBody requestBody = RequestBody.create(TYPE_JSON, json);
            return requestBody;
        } catch (Exception e) {
            LogUtil.e( e.getMessage() );
            return null;
        }
    }

    /**
     * Empty or null json starts biz_content from an empty object; json that fails to parse is sent
     * as the text of an empty object, without envelope or device fields.
     */
    private static String createRequestJson(String json){

        try {
            JSONObject sourceObj=new JSONObject();
            if(!TextUtils.isEmpty(json)){
                sourceObj=new JSONObject(json);
            }
            JSONObject bizCobtentBase=getBizContentBase();


            // Device fields win on a name clash, so a caller-supplied os_type is replaced by the
            // platform value.
            JSONObject targetObj= getJsonCompose(sourceObj,bizCobtentBase);

            JSONObject rObj=getRouterObj();
            rObj.put("biz_content",targetObj);
            return rObj.toString();
        } catch (Exception e) {
            LogUtil.d( e.getMessage() );
            return new JSONObject().toString();
        }

    }

    /**
     * timestamp is epoch milliseconds at build time; app_id comes from AppConfig and the other
     * keys are fixed literals.
     */
    private static JSONObject getRouterObj(){
        JSONObject rObj=new JSONObject();
        try {
            rObj.put("app_id",AppConfig.app_id());
            rObj.put("rid","1121323");
            rObj.put("format","1822");
            rObj.put("timestamp",System.currentTimeMillis());
            rObj.put("version","1822");
            rObj.put("sign_type","1822");
            rObj.put("sign","1822");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rObj;
    }

    /**
     * Copies each auxiliary key into main, overwriting clashes, and returns main itself, mutated;
     * if either side is null the other is returned as is. Example: main {a:1,b:2} with auxiliary
     * {b:9} gives {a:1,b:9}.
     */
    private static JSONObject getJsonCompose(JSONObject main,JSONObject auxiliary){
        if(main==null){
            return auxiliary;
        }

        if(auxiliary==null){
            return main;
        }

        Iterator it = auxiliary.keys();
        try {
            while (it.hasNext()) {
                String key = (String) it.next();
                main.put(key,auxiliary.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    private static JSONObject getBizContentBase(){

        JSONObject bcountbase=new JSONObject();
        try {
            bcountbase.put("os_type", AppUtils.getPlatfrom().toUpperCase());
            bcountbase.put("os_version",AppUtils.getSystemVersion());
            bcountbase.put("device_no",AppUtils.getUUID());
            bcountbase.put("device_type",AppUtils.getModule());
            bcountbase.put("app_version",AppUtils.getVersionName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bcountbase;
    }

    /**
     * 创建上传文件RequestBody，Multipart/form-data
     * @param filePath
     * @param pic_type
     */
    public static RequestBody createUploadBody(String filePath, String pic_type){
        File file = new File(filePath);
        if(TextUtils.isEmpty(pic_type)){
            pic_type="0";
        }
        String fileName = file.getName();
        // request_time is local time as 14 digits; pic_file repeats the file name as a text field
        // beside the file part.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("pic_type", pic_type)
                .addFormDataPart("app_id", AppConfig.app_id())
                .addFormDataPart("request_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .addFormDataPart("pic_file", fileName)
                .addFormDataPart("sign", "")
                .addFormDataPart("file",fileName, RequestBody.create(TYPE_MUTIPART, file));
        return builder.build();
    }
    /**
     * 创建上传文件RequestBody，Multipart/form-data
     */
    public static RequestBody createUploadBody(String json){
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        try {
            JSONObject json_bean=new JSONObject(json);
            String fileName=json_bean.optString("file_name");
            String filePath=Constant.LOCAL_FILE_PATH+fileName;
            // Rejects names that leave the folder once resolved, such as ../x; an empty file_name
            // also fails, as the path then equals the folder itself.
            if (!isInsideFolder(Constant.LOCAL_FILE_PATH, filePath)) {
                LogUtil.e("invalid file_name: " + fileName);
                return null;
            }
            try {
                // Any decode or write failure returns null before a single form field is added.
                FileUtils.decoderBase64File(json_bean.optString("file_base64"),filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            JSONObject param=json_bean.optJSONObject("params");
            if(param!=null){
                Iterator<String> iterator = param.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    builder.addFormDataPart(key, param.getString(key));
                }
            }
            JSONObject headers=json_bean.optJSONObject("headers");
            if(headers!=null){
                Iterator<String> iterator = headers.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    // headers entries become form fields too, not HTTP headers, placed after the
                    // params fields.
                    builder.addFormDataPart(key, headers.getString(key));
                }
            }
            builder.addFormDataPart("file",fileName, RequestBody.create(TYPE_MUTIPART, new File(filePath)));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return builder.build();
    }

    /**
     * True only when path, with .. and symbolic links resolved, lies strictly below base. The
     * appended separator stops /data/files2/x passing for base /data/files; an IOException counts
     * as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 创建上传文件RequestBody，Multipart/form-data
     * @param filePath
     */
    public static RequestBody createJlCardUploadBody(String filePath){
        File file = new File(filePath);
        String fileName = file.getName();

        String ts = JLCardFastDfsHelper.getTimeStamp();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("request_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .addFormDataPart("pic_file", fileName)
                .addFormDataPart("file",fileName, RequestBody.create(TYPE_MUTIPART, file)).addFormDataPart("ts", ts)
                .addFormDataPart("token", JLCardFastDfsHelper.MD5("YOUR_UPLOAD_TOKEN_SALT"+ts));
        return builder.build();
    }


    /**
     * Null only if body creation throws; unparseable json has already become an empty object
     * inside createJlcardRequestJson.
     */
    public static RequestBody createJlcardJsonBody(String json) {

        try {
            String requestJson=createJlcardRequestJson(json);
            return RequestBody.create(TYPE_JSON, requestJson);
        } catch (Exception e) {
            LogUtil.e( e.getMessage() );
            return null;
        }
    }

    private static String createJlcardRequestJson(String json){

        try {
            JSONObject rObj=getJlRouterObj();
            rObj.put("Body",new JSONObject(json));
            return rObj.toString();
        } catch (Exception e) {
            LogUtil.d( e.getMessage() );
            return new JSONObject().toString();
        }

    }

    private static JSONObject getJlRouterObj(){
        JSONObject rObj=new JSONObject();
        try {
            rObj.put("SeqID","1");
            rObj.put("NodeType","0");
            rObj.put("NodeID","android");
            rObj.put("DeviceUUID",AppUtils.getUUID());
            rObj.put("BuildVersion",AppUtils.getVersionCode());
            rObj.put("Version",AppUtils.getVersionName()+"."+AppUtils.getVersionCode());
            rObj.put("SysNum",Build.VERSION.RELEASE);
            rObj.put("app_id",AppConfig.app_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rObj;
    }

}
