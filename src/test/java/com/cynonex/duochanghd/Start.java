/*
 * Launches the app the way the manifest declares it and prints the application class, the launched
 * activity with its orientation, and the splash view with its size.
 */
package com.cynonex.duochanghd;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host: the manifest's application, then the activity of
 * its launcher entry, and prints what shows. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The launcher intent is resolved from the manifest, so the activity class is not hard-coded
    // here.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> type =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(type, launch).setup().get();
    Dialog splash = ShadowDialog.getLatestDialog();
    // The first child of the dialog's content frame is the inflated launch screen layout.
    View screen = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("application: " + app.getClass().getName());
    System.out.println("launched: " + activity.getClass().getName()
        + ", requested orientation " + activity.getRequestedOrientation() + " (0 = landscape)");
    System.out.println("splash showing: " + splash.isShowing() + ", launch_screen: "
        + screen.getClass().getSimpleName() + " " + screen.getWidth() + "x" + screen.getHeight());
  }
}
