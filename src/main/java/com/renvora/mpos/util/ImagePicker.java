/*
 * Configured through Builder, then pickImage asks for the camera or storage permission, launches
 * the camera or the gallery with RxActivityResult, and optionally runs the system crop screen on
 * the result. The steps form one Rx chain whose final file is recompressed when larger than size
 * KB; the listener gets the path, a denial or an error message. The target file name is fixed
 * before the permission request, and the capture, the gallery copy and the crop all write into
 * that same file.
 */
package com.renvora.mpos.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.renvora.mpos.common.Constant;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import rx_activity_result2.RxActivityResult;

/**
 * Takes a photo with the camera or picks one from the gallery, optionally crops and compresses it,
 * and hands back the path of a file under Constant.LOCAL_FILE_PATH.
 */
public class ImagePicker {
    private final boolean camera;
    private final boolean compress;
    /**
     * Limit in KB, compared against the file length divided by 1024 (integer division); Builder's
     * default is 1000.
     */
    private final int size;
    private final boolean crop;

    private ImagePicker(Builder builder) {
        camera = builder.camera;
        compress = builder.compress;
        size = builder.size;
        crop = builder.crop;
    }

    public interface OnPicListener {
        void onSucc(String path);

        void onPermissionDenied();

        void onError(String msg);
    }

    public void pickImage(FragmentActivity activity, OnPicListener listener) {
        File dir = new File(Constant.LOCAL_FILE_PATH);
        dir.mkdirs();
        // The millisecond timestamp keeps names apart between picks; the file itself appears only
        // once something writes to it.
        File target = new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
        String permission = camera ? Manifest.permission.CAMERA : Manifest.permission.READ_EXTERNAL_STORAGE;
        new RxPermissions(activity).request(permission)
                .flatMap(granted -> {
                    if (!granted) {
                        listener.onPermissionDenied();
                        // Empty ends the chain with neither onSucc nor onError, so a denial is
                        // reported only through onPermissionDenied.
                        return Observable.empty();
                    }
                    Intent intent;
                    if (camera) {
                        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full photo straight to the target through a
                        // FileProvider uri, which is why only the gallery branch below copies from
                        // the result's data.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, target));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    return RxActivityResult.on(activity).startIntent(intent);
                })
                .flatMap(result -> {
                    if (result.resultCode() != Activity.RESULT_OK) {
                        // A cancel becomes an error, so the listener's onError receives this
                        // message.
                        return Observable.error(new Exception("取消"));
                    }
                    if (!camera) {
                        // A gallery pick is copied into the target first, so crop and compression
                        // work on a file under the app's own path.
                        copy(activity, result.data().getData(), target);
                    }
                    if (!crop) {
                        return Observable.just(target);
                    }
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(uriOf(activity, target), "image/*");
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(activity, target));
                    cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The target itself is passed on, since the crop screen is given the target as
                    // EXTRA_OUTPUT to write into.
                    return RxActivityResult.on(activity).startIntent(cropIntent)
                            .map(cropResult -> target);
                })
                .map(file -> {
                    // Example with size 1000: a 2500 KB photo is decoded scaled down by getimage,
                    // then rewritten at quality 90, 80 and so on, each pass overwriting the file,
                    // until it is at most 1000 KB or the pass at quality 20 has been written.
                    if (compress && file.length() / 1024 > size) {
                        Bitmap bitmap = ImageUtil.getimage(file.getAbsolutePath());
                        int quality = 90;
                        do {
                            try (OutputStream out = new FileOutputStream(file)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                            }
                            quality -= 10;
                        } while (file.length() / 1024 > size && quality > 10);
                    }
                    return file.getAbsolutePath();
                })
                .subscribe(listener::onSucc, e -> listener.onError(e.getMessage()));
    }

    private static Uri uriOf(FragmentActivity activity, File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /**
     * Reads until read returns 0 or less; both streams are closed by try-with-resources, and any
     * exception propagates to the chain's onError.
     */
    private static void copy(FragmentActivity activity, Uri from, File to) throws Exception {
        try (InputStream in = activity.getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static class Builder {
        private boolean camera;
        /**
         * Defaults: gallery rather than camera, compression on, 1000 KB limit, no crop.
         */
        private boolean compress = true;
        private int size = 1000;
        private boolean crop;

        public Builder camera(boolean camera) {
            this.camera = camera;
            return this;
        }

        public Builder compress(boolean compress) {
            this.compress = compress;
            return this;
        }

        /**
         * Largest file size in KB when compressing.
         */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder crop(boolean crop) {
            this.crop = crop;
            return this;
        }

        public ImagePicker build() {
            return new ImagePicker(this);
        }
    }
}
