/*
 * Runs the app under Robolectric and checks the launch splash, then each BridgeModule method
 * against Android shadows. Every test gets a fresh activity and a ReactApplicationContext resumed
 * on it. Native modules are gathered from the real package list of MainApplication's host, so they
 * match what the app registers. Promises record their results in the shared answers list, and each
 * test compares that list with the expected sequence.
 */
package com.cynonex.duochanghd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  /**
   * The single-permission array used wherever a camera permission result is simulated.
   */
  private static final String[] CAMERA = {Manifest.permission.CAMERA};
  private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
  private static final int DENIED = PackageManager.PERMISSION_DENIED;

  /**
   * Collects what each test promise resolves with, or "rejected", in call order.
   */
  private final List<Object> answers = new ArrayList<>();
  private Application app;
  private MainActivity activity;
  private ReactApplicationContext context;
  private List<NativeModule> modules = new ArrayList<>();
  private BridgeModule bridge;

  @Before
  public void setUp() throws Exception {
    // The pending permission promise is static, so one left by an earlier test would be answered
    // by this test's permission results.
    BridgeModule.cameraPermissionsPromise = null;
    // setup() runs create, start and resume, which is what shows the splash dialog the launch test
    // inspects.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    app = RuntimeEnvironment.getApplication();
    context = new ReactApplicationContext(app);
    // Resuming the host with this activity gives the module a current activity for its intents,
    // windows and permission requests.
    context.onHostResume(activity);
    ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
    // getPackages is protected on ReactNativeHost, so reflection is the only way to read the
    // host's package list from here.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    for (Object reactPackage : (List<?>) getPackages.invoke(host)) {
      modules.addAll(((ReactPackage) reactPackage).createNativeModules(context));
    }
    // Index 1 holds because the splash package comes first and contributes one module, and
    // BridgePackage adds exactly one after it.
    bridge = (BridgeModule) modules.get(1);
  }

  private Promise promise() {
    // Resolve records its first argument; reject records the marker string, so a rejection shows
    // up in the same list.
    return new PromiseImpl(args -> answers.add(args[0]), args -> answers.add("rejected"));
  }

  @Test
  public void launchShowsSplashInLandscape() {
    assertTrue(app instanceof MainApplication);
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    ViewGroup content = splash.findViewById(android.R.id.content);
    // The launch screen's first child must carry exactly this opaque background colour.
    assertEquals(0xFF1E5AA8, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
  }

  @Test
  public void splashModuleHidesSplash() {
    SplashScreenModule splash = (SplashScreenModule) modules.get(0);
    assertEquals("SplashScreen", splash.getName());
    splash.hide();
    // hide() posts its work to the main thread, so the looper has to run before the dialog reports
    // as hidden.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void registersBridgeModule() {
    assertEquals(2, modules.size());
    assertEquals("BridgeModule", bridge.getName());
  }

  @Test
  public void constantsComeFromBuildConfig() {
    Map<String, Object> constants = bridge.getConstants();
    assertEquals(false, constants.get("debug"));
    assertEquals("prod", constants.get("env"));
    assertEquals("duochang", constants.get("product"));
    assertEquals("3.1.3", constants.get("version"));
    assertEquals(393, constants.get("build"));
    // Under Robolectric the status bar height comes out as 0, and the safe area map must hold four
    // entries.
    assertEquals(0, ((Map<?, ?>) constants.get("statusBar")).get("height"));
    assertEquals(4, ((Map<?, ?>) constants.get("safeArea")).size());
  }

  @Test
  public void dismissKeyboardHidesSoftInput() {
    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(activity.getWindow().getDecorView(), 0);
    bridge.dismissKeyboard();
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void exitKillsProcess() {
    bridge.exit();
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void openUrlStartsViewIntent() {
    bridge.openUrl("https://example.com/a");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/a", intent.getDataString());
  }

  @Test
  public void moveToBackMovesTask() {
    bridge.moveToBack();
    assertTrue(shadowOf(activity).isTaskMovedToBack());
  }

  @Test
  public void softInputModesAreSetOnUiThread() {
    bridge.setSoftInputModeAdjustResize();
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputMode());
    bridge.setSoftInputModeAdjustPan();
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, softInputMode());
    bridge.setSoftInputModeAdjustNothing();
    assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, softInputMode());
  }

  private int softInputMode() {
    // The soft input setters post to the UI thread, so the looper runs before the window
    // attributes are read.
    shadowOf(Looper.getMainLooper()).idle();
    return activity.getWindow().getAttributes().softInputMode
        & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
  }

  @Test
  public void cameraPermissionRequestAndAnswers() {
    bridge.requestCameraPermission(promise());
    assertTrue(answers.isEmpty());
    assertEquals(BridgeModule.cameraPermissionReqCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    // The results use request code 1001, so the test relies on it matching
    // cameraPermissionReqCode. A result for another permission must leave the pending promise
    // unanswered.
    activity.onRequestPermissionsResult(1001, new String[] {"android.permission.INTERNET"}, new int[] {DENIED});
    assertTrue(answers.isEmpty());
    // A single granted camera result resolves true; the test then installs fresh promises by hand.
    activity.onRequestPermissionsResult(1001, CAMERA, new int[] {GRANTED});
    BridgeModule.cameraPermissionsPromise = promise();
    // Trace: two results with one denied resolve false, an empty result array resolves false, and
    // with no promise pending nothing is recorded, which gives [true, false, false].
    activity.onRequestPermissionsResult(1001, CAMERA, new int[] {GRANTED, DENIED});
    BridgeModule.cameraPermissionsPromise = promise();
    activity.onRequestPermissionsResult(1001, CAMERA, new int[0]);
    BridgeModule.cameraPermissionsPromise = null;
    activity.onRequestPermissionsResult(1001, CAMERA, new int[] {GRANTED});
    assertEquals(List.of(true, false, false), answers);
  }

  @Test
  public void cameraPermissionWhenGranted() {
    // Before the grant, the check resolves false. After it, both the check and the request resolve
    // true at once, and the request leaves no pending promise behind.
    bridge.getCameraPermission(promise());
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    bridge.getCameraPermission(promise());
    bridge.requestCameraPermission(promise());
    assertNull(BridgeModule.cameraPermissionsPromise);
    assertEquals(List.of(false, true, true), answers);
  }

  @Test
  public void channelNameFromMetaData() {
    // With no manifest meta-data the channel falls back to "Unknown", and a null context gives
    // null rather than throwing.
    assertEquals("Unknown", BridgeModule.getChannelName(app));
    assertNull(BridgeModule.getChannelName(null));
    Bundle metaData = new Bundle();
    metaData.putString("UMENG_CHANNEL", "store");
    // The meta-data is injected into the package info that the shadow package manager hands back
    // to the module.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData = metaData;
    assertEquals("store", BridgeModule.getChannelName(app));
  }

  /**
   * Builds the options map loadThirdSDK reads; an empty endpoint makes the log client's config
   * invalid.
   */
  private JavaOnlyMap option(String clientId, String endpoint) {
    return JavaOnlyMap.of("umAppKey", "key", "logClientId", clientId, "logEndpoint", endpoint,
        "logProject", "p", "logLogstore", "s", "logAccessKeyId", "id", "logAccessKeySecret", "secret");
  }

  @Test
  public void loadThirdSdkAndAddLog() throws Exception {
    bridge.loadThirdSDK(option("c1", "log.example.com"));
    // Entry 1 is the init call, which follows preInit, and carries the app key and the channel
    // resolved from meta-data.
    assertEquals("init key Unknown", ShadowLog.getLogsForTag("UMConfigure").get(1).msg);
    bridge.addLog("c1", JavaOnlyMap.of("s", "text", "n", 7, "b", true, "none", null,
        "a", JavaOnlyArray.of(1, "x"), "m", JavaOnlyMap.of("k", JavaOnlyMap.of("d", 2), "f", 0.25),
        "f", 2.5));
    // Logs persist to aliyun_logs_<clientId>.dat in the app files directory, one JSON object per
    // line.
    File file = new File(app.getFilesDir(), "aliyun_logs_c1.dat");
    JSONObject line = new JSONObject(Files.readAllLines(file.toPath()).get(0));
    assertEquals("text", line.getString("s"));
    // Trace of the flattening: numbers and booleans become strings ("7", "2.5", "true"), null
    // values are dropped, and arrays become their toString text. A nested map becomes a JSON
    // string whose values are flattened the same way, so {"d":2} turns into {"d":"2"}.
    assertEquals("7", line.getString("n"));
    assertEquals("2.5", line.getString("f"));
    assertEquals("true", line.getString("b"));
    assertFalse(line.has("none"));
    assertEquals(JavaOnlyArray.of(1, "x").toString(), line.getString("a"));
    JSONObject nested = new JSONObject(line.getString("m"));
    assertEquals("{\"d\":\"2\"}", nested.getString("k"));
    assertEquals("0.25", nested.getString("f"));
  }

  @Test
  public void addLogWithoutClientOnlyLogs() {
    bridge.loadThirdSDK(option("c2", ""));
    bridge.addLog("c2", JavaOnlyMap.of("s", "text"));
    bridge.addLog("other", JavaOnlyMap.of("s", "text"));
    // Both calls, one for the client whose config failed and one for an unknown id, log under
    // "logClient" instead of writing anything.
    assertEquals(2, ShadowLog.getLogsForTag("logClient").size());
    assertFalse(new File(app.getFilesDir(), "aliyun_logs_c2.dat").exists());
  }
}
