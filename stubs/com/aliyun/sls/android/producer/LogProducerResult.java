// Stand-in for the log service SDK's result codes.
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
  OK,
  WRITE_ERROR;

  public static LogProducerResult fromInt(int code) {
    return values()[code];
  }
}
