// Stand-in for react-native-navigation's NavigationActivity: the navigation host can't run on
// the JVM, so MainActivity runs on a plain Activity.
package com.reactnativenavigation;

import android.app.Activity;

public class NavigationActivity extends Activity {
}
