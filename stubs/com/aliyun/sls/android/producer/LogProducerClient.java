// Stand-in for the log service SDK's client: with persistence on, each log is appended to the
// persistent file as one JSON object line; nothing is sent, as the service can't be reached.
package com.aliyun.sls.android.producer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import org.json.JSONObject;

public class LogProducerClient {
  private final LogProducerConfig config;
  private final LogProducerCallback callback;

  public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
    this.config = config;
    this.callback = callback;
  }

  public LogProducerResult addLog(Log log) {
    LogProducerResult result = LogProducerResult.OK;
    String error = null;
    long start = System.currentTimeMillis();
    if (config.persistent == 1) {
      try (Writer out = new FileWriter(config.persistentFilePath, true)) {
        out.write(new JSONObject(log.getContent()) + "\n");
      } catch (IOException e) {
        result = LogProducerResult.WRITE_ERROR;
        error = e.getMessage();
      }
    }
    if (callback != null) {
      callback.onCall(result.ordinal(), error, "1", (int) (System.currentTimeMillis() - start),
          result == LogProducerResult.OK ? 1 : 0);
    }
    return result;
  }

  // Each addLog opens and closes the file itself, so nothing is held open to release here.
  public void destroyLogProducer() {
  }
}
