// Stands for the verification gateway's OCR answer (vendor library, not served): its sub result
// code ("Z8500" is a pass).
package com.alipay.bis.common.service.facade.gw.zim;

public class ZimOCRResponse {
  private String resultCodeSub;

  public String getResultCodeSub() {
    return resultCodeSub;
  }

  public void setResultCodeSub(String resultCodeSub) {
    this.resultCodeSub = resultCodeSub;
  }
}
