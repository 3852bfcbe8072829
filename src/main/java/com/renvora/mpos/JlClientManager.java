/*
 * Keeps one process-wide instance that stores the Application as its context and runs startup
 * setup for shared helpers and for the face and OCR SDKs. init stores the context before calling
 * initAll, and initFaceOcr reads that stored context. Calling initFaceOcr before init therefore
 * hands the SDKs a null context. Both SDK parameter sets use app type "LS" and the AppConfig app
 * id; only the face SDK also gets the licence.
 */
package com.renvora.mpos;

import android.app.Application;
import android.content.Context;

import com.prisator.face.FaceManager;
import com.prisator.face.FaceParam;
import com.prisator.ocr.OcrManager;
import com.prisator.ocr.OcrParam;
import com.renvora.mpos.common.AppConfig;
import com.renvora.mpos.swipeback.ActivityLifecycleHelper;
import com.renvora.mpos.ui.log.LogToFileUtils;
import com.renvora.mpos.util.AppUtils;

import rx_activity_result2.RxActivityResult;

public class JlClientManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static JlClientManager INSTANCE;

    private Context mContext;

    private JlClientManager() {
    }

    /**
     * The outer check avoids locking once the instance exists. The inner check stops two threads
     * that both passed the outer check from each building an instance.
     */
    public static JlClientManager getInstance() {
        if (INSTANCE == null) {
            synchronized (JlClientManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new JlClientManager();
                }
            }
        }
        return INSTANCE;
    }

    public JlClientManager init(Application application) {
        mContext = application;
        initAll(application);
        return this;
    }

    private void initAll(Application application) {
        // With a null application nothing is set up, and mContext has already been set to null.
        if (application == null) return;
        //初始化AppUtils
        AppUtils.init(application);
        application.registerActivityLifecycleCallbacks(ActivityLifecycleHelper.build());

        RxActivityResult.register(application);

        LogToFileUtils.init(application);
        initFaceOcr();
    }

    public Context getAppContext() {
        return mContext;
    }

    public void initFaceOcr() {
        FaceParam faceParam = new FaceParam();
        faceParam.setAppType("LS");
        faceParam.setAppId(AppConfig.getWebankAppId());
        faceParam.setAppLicence(AppConfig.getWebankAppLicense());
        FaceManager.init(mContext, faceParam);
        // Debug logging is on only when the environment value is exactly 1; any other value turns
        // it off.
        FaceManager.setDebugEnable(AppConfig.getEnvironment() == 1);

        OcrParam ocrParam = new OcrParam();
        ocrParam.setAppType("LS");
        ocrParam.setAppId(AppConfig.getWebankAppId());
        OcrManager.init(mContext, ocrParam);
        OcrManager.setDebugEnable(AppConfig.getEnvironment() == 1);
        // Both SDKs take their signing ticket from the server that AppConfig names.
        FaceManager.webankfaceUrl = AppConfig.serverUrl() + "auth/sdk_oauth2_ticket";
        OcrManager.webankfaceUrl = FaceManager.webankfaceUrl;
    }
}
