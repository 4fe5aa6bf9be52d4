// Stands for mPaaS OCR's scan configuration (vendor library, not served); callers only pass it on.
package com.mpaas.ocr.api;

public class MPOCRConfig {}
