// Stand-in for the log service SDK's config: it keeps the settings. The service itself can't be
// reached from here, so no client sends anything over the network.
package com.aliyun.sls.android.producer;

import android.content.Context;
import android.text.TextUtils;

public class LogProducerConfig {
  final String endpoint;
  final String project;
  final String logstore;
  int persistent;
  String persistentFilePath;
  int persistentForceFlush;
  int persistentMaxFileCount;
  int persistentMaxFileSize;
  int persistentMaxLogCount;

  /**
   * accessKeyId and accessKeySecret are ignored in this stub, unlike the SDK, whose config keeps
   * them to sign uploads.
   */
  public LogProducerConfig(Context context, String endpoint, String project, String logstore,
      String accessKeyId, String accessKeySecret) throws LogProducerException {
    if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(project) || TextUtils.isEmpty(logstore)) {
      throw new LogProducerException("endpoint, project and logstore are required");
    }
    this.endpoint = endpoint;
    this.project = project;
    this.logstore = logstore;
  }

  public void setPersistent(int persistent) {
    this.persistent = persistent;
  }

  public void setPersistentFilePath(String path) {
    this.persistentFilePath = path;
  }

  public void setPersistentForceFlush(int forceFlush) {
    this.persistentForceFlush = forceFlush;
  }

  public void setPersistentMaxFileCount(int count) {
    this.persistentMaxFileCount = count;
  }

  public void setPersistentMaxFileSize(int size) {
    this.persistentMaxFileSize = size;
  }

  public void setPersistentMaxLogCount(int count) {
    this.persistentMaxLogCount = count;
  }
}
