/*
 * A bean with one card-number string, null until set.
 */
package com.mpaas.android.verify.ocr;

/** A scanned bank card, serialised to JSON for verification. */
public class BankCard {
  private String cardNum;

  public String getCardNum() {
    return cardNum;
  }

  public void setCardNum(String cardNum) {
    this.cardNum = cardNum;
  }
}
