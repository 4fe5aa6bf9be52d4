/*
 * A bean of three strings; the validity dates are kept as unparsed text, and every field stays
 * null until its setter runs.
 */
package com.mpaas.android.verify.ocr;

/** The back of a scanned ID card, serialised to JSON for verification. */
public class IDCardBack {
  private String authority;
  private String startDate;
  private String endDate;

  public String getAuthority() {
    return authority;
  }

  public void setAuthority(String authority) {
    this.authority = authority;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }
}
