/*
 * Business exception that carries a string errorCode and message in public fields, and getMessage
 * returns that field rather than Exception's own message. The constructors fill these from a code
 * and text, an int code, text alone (code "-1"), or another Throwable. When that Throwable is a
 * JLException its code is copied; otherwise the code is "-1".
 */
package com.renvora.mpos.http.error;

/**
 * 业务异常
 */
public class JLException extends Exception {
  public String errorCode;
  public String message;

  public JLException() {
    super();
  }

  public JLException(String errorCode, String msg) {
    super();
    this.errorCode = errorCode;
    this.message = msg;
  }

  public JLException(int code) {
    super();
    // Only the code is set; message stays null.
    this.errorCode = code + "";
  }

  public JLException(String msg) {
    super();
    this.errorCode = "-1";
    // Appending "" turns a null msg into the text "null".
    this.message = msg + "";
  }

  public JLException(Throwable throwable, int errorCode) {
    this.errorCode = errorCode + "";
    this.message = throwable.getMessage();
  }

  public JLException(Throwable throwable) {
    super();
    if (throwable instanceof JLException) {
      this.errorCode = ((JLException) throwable).getErrorCode();
    } else {
      this.errorCode = "-1";
    }

    this.message = throwable.getMessage();
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String getMessage() {
    return message;
  }

  public String getErrorCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    return "JLException{"
        + "errorCode='"
        + errorCode
        + '\''
        + ", message='"
        + message
        + '\''
        + '}';
  }
}
