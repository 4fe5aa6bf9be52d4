// Stands for the OCR service's verification call, which goes to the vendor's mPaaS RPC gateway
// (vendor client and server, not to be had). A plain stand-in: with no gateway, every
// verification fails with an RpcException, which OCRService reports through onError.
package com.mpaas.android.verify.ocr;

import android.app.Activity;
import com.alipay.bis.common.service.facade.gw.zim.ZimOCRResponse;
import com.alipay.mobile.common.rpc.RpcException;

class OCRNetwork {
  /** RPC code of a call that found no gateway. */
  static final int NO_GATEWAY = 2000;

  private final String versionCode;

  OCRNetwork(Activity activity, String versionCode) {
    this.versionCode = versionCode;
  }

  ZimOCRResponse verify(String certifyId, String ocrResult, String docType, byte[] image) {
    throw new RpcException(NO_GATEWAY, "no OCR verification gateway (" + versionCode + ", " + docType + ")");
  }
}
