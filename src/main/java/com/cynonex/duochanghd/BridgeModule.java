/*
 * Exposes native Android helpers to React Native JavaScript under the module name "BridgeModule":
 * build constants, keyboard and soft-input control, exiting or backgrounding the app, opening
 * URLs, analytics setup and buffered remote logging. loadThirdSDK has to run before addLog for a
 * given client id, because it creates the log client that addLog looks up in the logClients map.
 * requestCameraPermission parks its promise in a static field, and MainActivity settles that
 * promise when the system reports the permission result.
 */
package com.cynonex.duochanghd;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeModule extends ReactContextBaseJavaModule {

  /**
   * Static, so each new module instance overwrites the one context that all instances read.
   */
  private static ReactApplicationContext reactContext;
  /**
   * One log producer client per caller-chosen id; loadThirdSDK replaces entries and addLog reads
   * them.
   */
  private HashMap<String, LogProducerClient> logClients = new HashMap<>();
  /**
   * Request code handed to requestPermissions for the camera prompt.
   */
  public static final int cameraPermissionReqCode = 1001;
  /**
   * Pending camera request, read by MainActivity.onRequestPermissionsResult; a second request made
   * before the answer replaces it, so only the latest promise is settled.
   */
  public static Promise cameraPermissionsPromise;

  public BridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  // 与JS端交互方法的模块名
  @Override
  public String getName() {
    return "BridgeModule";
  }

  /**
   * JS gets the statusBar and safeArea keys with their expected shape, but the height and all four
   * insets are fixed at 0 here rather than measured.
   */
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("debug", BuildConfig.DEBUG);
    constants.put("env", BuildConfig.ENV);
    constants.put("product", BuildConfig.PRODUCT);
    constants.put("version", BuildConfig.VERSION_NAME);
    constants.put("build", BuildConfig.VERSION_CODE);
    constants.put("statusBar", new HashMap<String, Object>() {
      {
        put("height", 0);
      }
    });
    constants.put("safeArea", new HashMap<String, Object>() {
      {
        put("top", 0);
        put("bottom", 0);
        put("left", 0);
        put("right", 0);
      }
    });
    return constants;
  }

  // 隐藏键盘
  @ReactMethod
  public void dismissKeyboard() {
    InputMethodManager imm = (InputMethodManager)reactContext
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the window token of the current activity's root view, so whichever input in that window
    // has focus loses its keyboard.
    imm.hideSoftInputFromWindow(getCurrentActivity().getWindow().getDecorView().getWindowToken(),0);
  }

  // 退出应用
  @ReactMethod
  public void exit() {
    // Ends the process directly without finishing activities, so lifecycle callbacks such as
    // onDestroy do not run.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  // 打开浏览器链接
  @ReactMethod
  public void openUrl(String url) {
    // ACTION_VIEW lets the system choose a handler from the URI scheme, e.g. an https link opens a
    // browser.
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    getCurrentActivity().startActivity(intent);
  }

  // 加载第三方SDK
  @ReactMethod
  public void loadThirdSDK(ReadableMap option) {
    String umAppKey = option.getString("umAppKey");
    // The analytics SDK is pre-initialised and then initialised with the same app key and the
    // channel read from manifest metadata.
    UMConfigure.preInit(reactContext, umAppKey, getChannelName(reactContext));
    UMConfigure.init(reactContext, umAppKey, getChannelName(reactContext), UMConfigure.DEVICE_TYPE_PHONE, null);
    String logClientId = option.getString("logClientId");
    String logEndpoint = option.getString("logEndpoint");
    String logProject = option.getString("logProject");
    String logLogstore = option.getString("logLogstore");
    String logAccessKeyId = option.getString("logAccessKeyId");
    String logAccessKeySecret = option.getString("logAccessKeySecret");
    try {
      // Logs are persisted to disk with one file per client id, e.g. id "main" writes
      // files/aliyun_logs_main.dat, capped at 10 files of 1 MiB and 65536 entries. If the new
      // client fails to construct after the old one was removed, the id has no client and addLog
      // only logs "is null".
      LogProducerConfig config = new LogProducerConfig(reactContext, logEndpoint, logProject, logLogstore, logAccessKeyId, logAccessKeySecret);
      config.setPersistent(1);
      config.setPersistentFilePath(reactContext.getFilesDir() + "/aliyun_logs_" + logClientId + ".dat");
      config.setPersistentForceFlush(1);
      config.setPersistentMaxFileCount(10);
      config.setPersistentMaxFileSize(1024 * 1024);
      config.setPersistentMaxLogCount(65536);
      // The earlier client with this id is released before the new one opens the same file.
      LogProducerClient previous = logClients.remove(logClientId);
      if (previous != null) {
        previous.destroyLogProducer();
      }
      // The callback only writes the result code name, error message, log count, latency and
      // success flag to logcat.
      LogProducerClient client = new LogProducerClient(config, new LogProducerCallback() {
        @Override
        public void onCall(int resultCode, String errorMessage, String logCount, int latencyMs, int success) {
          Log.d("LogProducerCallback", String.format(
            "%s %s %s %s %s",
            LogProducerResult.fromInt(resultCode),
            errorMessage,
            logCount,
            latencyMs,
            success
          ));
        }
      });
      logClients.put(logClientId, client);
    } catch (LogProducerException e) {
      e.printStackTrace();
    }
  }

  @ReactMethod
  public void addLog(String clientId, ReadableMap contents) {
    com.aliyun.sls.android.producer.Log log = new com.aliyun.sls.android.producer.Log();
    ReadableMapKeySetIterator iterator = contents.keySetIterator();
    while(iterator.hasNextKey()) {
      String key = iterator.nextKey();
      if (ReadableType.Array == contents.getType(key)) {
        log.putContent(key, contents.getArray(key).toString());
      } else if (ReadableType.Boolean == contents.getType(key)) {
        log.putContent(key, String.valueOf(contents.getBoolean(key)));
      } else if (ReadableType.Number == contents.getType(key)) {
        double number = contents.getDouble(key);
        // Whole numbers drop the fraction: 3.0 gives "3" and 2.5 gives "2.5"; 1e20 casts to
        // Long.MAX_VALUE, compares unequal and stays "1.0E20".
        log.putContent(key, number == (long) number ? String.valueOf((long) number) : String.valueOf(number));
      } else if (ReadableType.String == contents.getType(key)) {
        log.putContent(key, contents.getString(key));
      } else if (ReadableType.Map == contents.getType(key)) {
        try {
          // A map that fails JSON conversion is left out of the record while the other keys are
          // kept.
          log.putContent(key, map2JSON(contents.getMap(key)));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    LogProducerClient client = logClients.get(clientId);
    if (client == null) {
      Log.d("logClient", "is null");
    } else {
      LogProducerResult res = client.addLog(log);
      Log.d("LogProducerResult", res.toString());
    }
  }

  /**
   * Reads the UMENG_CHANNEL meta-data entry from the app's own manifest; returns null only for a
   * null context, and "Unknown" when the entry is missing or empty or the lookup fails.
   */
  public static String getChannelName(Context ctx) {
    if (ctx == null) {
      return null;
    }
    String channelName = null;
    try {
      PackageManager packageManager = ctx.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null) {
          if (applicationInfo.metaData != null) {
            // Appending "" turns a missing key's null into the text "null", which is why the check
            // below compares against that string; non-string values become their text form.
            channelName = applicationInfo.metaData.get("UMENG_CHANNEL") + "";
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(channelName)  || channelName.equals("null")) {
      channelName = "Unknown";
    }
    return channelName;
  }

  /**
   * Recursive, but a child map is stored as JSON text in a string value rather than as a nested
   * object, so {"a":1} appears as "{\"a\":1}"; booleans and numbers are strings too, matching
   * addLog, and null entries are omitted.
   */
  private String map2JSON(ReadableMap map) throws JSONException {
    JSONObject obj = new JSONObject();
    ReadableMapKeySetIterator iterator = map.keySetIterator();
    while(iterator.hasNextKey()) {
      String key = iterator.nextKey();
      if (ReadableType.Array == map.getType(key)) {
        obj.put(key, map.getArray(key).toString());
      } else if (ReadableType.Boolean == map.getType(key)) {
        obj.put(key, String.valueOf(map.getBoolean(key)));
      } else if (ReadableType.Number == map.getType(key)) {
        double number = map.getDouble(key);
        obj.put(key, number == (long) number ? String.valueOf((long) number) : String.valueOf(number));
      } else if (ReadableType.String == map.getType(key)) {
        obj.put(key, map.getString(key));
      } else if (ReadableType.Map == map.getType(key)) {
        obj.put(key, map2JSON(map.getMap(key)));
      }
    }
    return obj.toString();
  }

  @ReactMethod
  public void moveToBack() {
    // Passing true moves the whole task to the back even when this activity is not the task root,
    // leaving the app running.
    getCurrentActivity().moveTaskToBack(true);
  }

  @ReactMethod
  public void setSoftInputModeAdjustResize() {
    final Activity activity = reactContext.getCurrentActivity();
    // React methods are not called on the UI thread, so the window change is posted there.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }
    });
  }

  @ReactMethod
  public void setSoftInputModeAdjustPan() {
    final Activity activity = reactContext.getCurrentActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Pan mode shifts the window so the focused field stays visible without resizing the
        // layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      }
    });
  }

  @ReactMethod
  public void setSoftInputModeAdjustNothing() {
    final Activity activity = reactContext.getCurrentActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Nothing mode leaves the layout unchanged when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      }
    });
  }

  // 请求照相权限
  @ReactMethod
  public void requestCameraPermission(Promise promise) {
    // When the permission is not yet granted, the promise waits for MainActivity to settle it
    // after the system dialog; otherwise it resolves true at once.
    if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      cameraPermissionsPromise = promise;
      ActivityCompat.requestPermissions(reactContext.getCurrentActivity(),  new String[]{Manifest.permission.CAMERA}, cameraPermissionReqCode);
    } else {
      promise.resolve(true);
    }
  }

  // 是否已经授权照相权限
  @ReactMethod
  public void getCameraPermission(Promise promise) {
    // Reports the current grant state without prompting.
    promise.resolve(ContextCompat.checkSelfPermission(reactContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
  }

}
