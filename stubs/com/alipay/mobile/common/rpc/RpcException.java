// Stands for mPaaS RPC's failure (vendor library, not served): a code and a message.
package com.alipay.mobile.common.rpc;

public class RpcException extends RuntimeException {
  private final int code;

  public RpcException(String message) {
    this(0, message);
  }

  public RpcException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
