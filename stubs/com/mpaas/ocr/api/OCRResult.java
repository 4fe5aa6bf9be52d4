// Stands for mPaaS OCR's scan result (vendor library, not served): the result code, the full frame
// and the recognised labels in field order.
package com.mpaas.ocr.api;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.List;

public class OCRResult {
  public int code;
  public Bitmap fullBitmap;
  public List<LabelInfo> labels = new ArrayList<>();

  public static class LabelInfo {
    public String mLabel;
  }
}
