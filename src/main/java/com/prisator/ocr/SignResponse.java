package com.prisator.ocr;

/**
 * The signing server's answer: a ticket for the OCR SDK and how long it lasts (the same answer as
 * the face SDK's).
 */
public class SignResponse extends com.prisator.face.SignResponse {
}
