/*
 * Hosts the app's navigation screens in landscape with a splash screen shown during start-up, and
 * completes camera permission requests started from BridgeModule by resolving the stored promise
 * with whether every requested permission was granted.
 */
package com.cynonex.duochanghd;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.reactnativenavigation.NavigationActivity;

import java.util.Arrays;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends NavigationActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so the splash is visible while the navigation host starts.
    SplashScreen.show(this);
    super.onCreate(savedInstanceState);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  }

  @Override
   public void onRequestPermissionsResult(
     int requestCode,
     String[] permissions,
     int[] grantResults
   ) {
     // Matches on the permission name rather than the request code, so any result that includes
     // CAMERA settles the promise.
     if(Arrays.asList(permissions).contains(Manifest.permission.CAMERA)) {
       checkPermissionResultWithPromise(grantResults, BridgeModule.cameraPermissionsPromise);
     }
  }

  private void checkPermissionResultWithPromise(
    int[] grantResults,
    Promise cameraPermissionsPromise
  ) {
    if(cameraPermissionsPromise == null) return;
    // An empty result array means the request was cancelled, which resolves as false.
    if(grantResults.length == 0) {
      cameraPermissionsPromise.resolve(false);
      return;
    }
    // One denial among several results, e.g. grants [0, -1], resolves false.
    for(int i = 0; i < grantResults.length; i++) {
        if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
          cameraPermissionsPromise.resolve(false);
          return;
        }
    }
    cameraPermissionsPromise.resolve(true);
  }

}
