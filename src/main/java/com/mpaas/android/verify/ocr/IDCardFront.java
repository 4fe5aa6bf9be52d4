/*
 * A bean holding the fields of the card front, all as strings with plain getters and setters;
 * nothing here validates or parses them, so birth date and gender keep whatever text the setter
 * receives.
 */
package com.mpaas.android.verify.ocr;

/** The front of a scanned ID card, serialised to JSON for verification. */
public class IDCardFront {
  /**
   * Each field is null until its setter runs.
   */
  private String certName;
  private String gender;
  private String nationality;
  private String birthDate;
  private String address;
  private String certNo;

  public String getCertName() {
    return certName;
  }

  public void setCertName(String certName) {
    this.certName = certName;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getNationality() {
    return nationality;
  }

  public void setNationality(String nationality) {
    this.nationality = nationality;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public void setBirthDate(String birthDate) {
    this.birthDate = birthDate;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getCertNo() {
    return certNo;
  }

  public void setCertNo(String certNo) {
    this.certNo = certNo;
  }
}
