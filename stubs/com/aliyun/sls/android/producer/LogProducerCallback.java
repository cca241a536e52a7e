// Stand-in for the log service SDK's callback: told the result of each log the client takes.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
  void onCall(int resultCode, String errorMessage, String logCount, int latencyMs, int success);
}
