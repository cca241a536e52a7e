// Stand-in for the log service SDK's exception: settings the service can't take.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
  public LogProducerException(String message) {
    super(message);
  }
}
