/*
 * Each method reports one way a scan can end.
 */
package com.mpaas.android.verify.ocr;

/** Outcome of an OCRService scan: the verified card as JSON, a cancel, or an error code. */
public interface OCRCallback {
  void onComplete(String result);

  void onCancel();

  void onError(String code, Throwable error);
}
