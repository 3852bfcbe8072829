/*
 * Callback pair through which an OCR run reports its result or an error.
 */
package com.prisator.ocr;

public interface OcrListener {

    void onSuccess(OcrResponse data);

    void onError(String code,String msg);
}
