// Stands for mPaaS OCR's scanner (vendor library with a native recogniser and its own camera
// screen, not served). A plain stand-in: no scanner is available here, so every start reports
// ENGINE_UNAVAILABLE to its callback at once.
package com.mpaas.ocr.api;

import android.app.Activity;
import android.view.View;

public final class MPOCR {
  /** Result code of a scan that could not start; 0 is success and 4 a cancel. */
  public static final int ENGINE_UNAVAILABLE = 1;

  private MPOCR() {}

  private static void unavailable(IDetectCallback callback) {
    OCRResult result = new OCRResult();
    result.code = ENGINE_UNAVAILABLE;
    callback.onResult(result);
  }

  public static void startDetectBankCard(Activity activity, IDetectCallback callback, View maskView) {
    unavailable(callback);
  }

  public static void startDetectBankCardFrame(Activity activity, MPOCRConfig config, IDetectCallback callback) {
    unavailable(callback);
  }

  public static void startDetectIDCardFront(Activity activity, IDetectCallback callback, View maskView) {
    unavailable(callback);
  }

  public static void startDetectIDCardFrontFrame(Activity activity, MPOCRConfig config, IDetectCallback callback) {
    unavailable(callback);
  }

  public static void startDetectIDCardBackFrame(Activity activity, MPOCRConfig config, IDetectCallback callback) {
    unavailable(callback);
  }
}
