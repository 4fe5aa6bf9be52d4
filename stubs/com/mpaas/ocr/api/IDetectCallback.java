// Stands for mPaaS OCR's detection callback (the mPaaS OCR SDK is a vendor library, not served).
package com.mpaas.ocr.api;

public interface IDetectCallback {
  void onResult(OCRResult result);
}
