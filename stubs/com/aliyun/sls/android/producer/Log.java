// Stand-in for the log service SDK's Log: its contents, in the order they were put.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
  private final Map<String, String> contents = new LinkedHashMap<>();

  public void putContent(String key, String value) {
    contents.put(key, value);
  }

  public Map<String, String> getContent() {
    return contents;
  }
}
