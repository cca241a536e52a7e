/*
 * Is the Android Application that hosts React Native; its ReactNativeHost decides developer
 * support and lists the native packages whose modules the bridge creates.
 */
package com.cynonex.duochanghd;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support, such as the packager connection and dev menu, is on only in debug
      // builds.
      return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // The list order is the order in which the packages' modules are created, so the splash
      // module comes before the bridge module.
      return Arrays.<ReactPackage>asList(new SplashScreenReactPackage(), new BridgePackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
