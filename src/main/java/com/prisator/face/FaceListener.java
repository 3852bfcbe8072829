/*
 * Callback contract receiving either a result image path or an error code and message.
 */
package com.prisator.face;

public interface FaceListener {

    void onSuccess(String imagePath);

    void onError(String code, String msg);

}
