package com.apps.yearprogress;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Context context = RuntimeEnvironment.getApplication();

  static MainActivity open(Context context) {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.apps.yearprogress");
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
  }

  /** Delivers a call on "service" as the Dart UI does and returns the answer. */
  static Object call(MainActivity activity, String method) {
    Object[] answer = {"no answer"};
    activity.getFlutterView().send("service", new MethodCall(method, null), result -> answer[0] = result);
    return answer[0];
  }

  @Test
  public void launchIntentOpensMainActivityWithServiceChannel() {
    MainActivity activity = open(context);
    assertEquals(R.style.LaunchTheme, activity.getThemeResId());
    assertEquals("en", call(activity, "getLocale"));
  }
}
