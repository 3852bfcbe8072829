/*
 * Declares what a barcode-scanning screen must provide on top of the business base activity:
 * viewfinder drawing and access, a Handler, and a callback for each decoded Result with its
 * bitmap. It also listens to surface events.
 */
package com.renvora.myDevice.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;
import com.renvora.businessdeal.BaseBusinessActivity;
import com.renvora.zxing.view.ViewfinderView;

public abstract class BaseScanningActivity extends BaseBusinessActivity implements SurfaceHolder.Callback {


    public abstract void drawViewfinder();

    public abstract ViewfinderView getViewfinderView();

    public abstract Handler getHandler();

    public abstract void handleDecode(Result result, Bitmap barcode);
}
