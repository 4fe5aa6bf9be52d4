// Stands for the Alipay verification SDK's record (log) service (vendor library, not served):
// the one shared instance, which the OCR service holds.
package com.alipay.face.log;

public final class RecordService {
  private static final RecordService INSTANCE = new RecordService();

  private RecordService() {}

  public static RecordService getInstance() {
    return INSTANCE;
  }
}
