/*
 * Robolectric tests that open MainActivity from the package's launch intent and drive its
 * "service" method channel the way the Dart UI does, through the FlutterView's send(). open() and
 * call() are shared by every test, and call() reads the answer at once, so it only sees answers
 * the handler gives before returning. The tests cover four cases: the locale, a redraw of placed
 * widgets on "update", and the wallpaper as a null or image answer.
 */
package com.apps.yearprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Context context = RuntimeEnvironment.getApplication();

  static MainActivity open(Context context) {
    Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.apps.yearprogress");
    // Checks that the manifest's launcher entry really is MainActivity before building it by class
    // with that intent.
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
  }

  /** Delivers a call on "service" as the Dart UI does and returns the answer. */
  static Object call(MainActivity activity, String method) {
    // The one-element array lets the lambda store the answer. "no answer" stays there when nothing
    // is registered on "service" or the handler does not answer synchronously, which keeps that
    // case apart from a real null answer such as the wallpaper test expects.
    Object[] answer = {"no answer"};
    activity.getFlutterView().send("service", new MethodCall(method, null), result -> answer[0] = result);
    return answer[0];
  }

  @Test
  public void launchIntentOpensMainActivityWithServiceChannel() {
    MainActivity activity = open(context);
    assertEquals(R.style.LaunchTheme, activity.getThemeResId());
    // Expects the JVM's default locale to have English as its language.
    assertEquals("en", call(activity, "getLocale"));
  }

  @Test
  public void updateRedrawsEveryPlacedWidget() {
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    ShadowAppWidgetManager widgets = shadowOf(manager);
    // Two widgets are placed so the check proves each id is redrawn, not only the first.
    int[] ids = widgets.createWidgets(YearProgressWidgetProvider.class, R.layout.yearprogresswidget, 2);
    Bundle size = new Bundle();
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 150);
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 40);
    for (int id : ids) {
      manager.updateAppWidgetOptions(id, size);
    }
    // "update" is sent before any main-looper work is run, so the redraw may be queued rather than
    // done inline.
    call(open(context), "update");
    shadowOf(Looper.getMainLooper()).idle();
    for (int id : ids) {
      ImageView image = widgets.getViewFor(id).findViewById(R.id.image1);
      // 150 dp of width gives 300 px, two pixels per dp.
      assertEquals(300, image.getDrawable().getIntrinsicWidth());
    }
  }

  @Test
  public void getWallpaperAnswersJpegOrNull() throws Exception {
    MainActivity activity = open(context);
    // Nothing has been set as wallpaper yet, so the answer is null.
    assertNull(call(activity, "getWallpaper"));

    Bitmap wallpaper = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    wallpaper.eraseColor(Color.rgb(20, 120, 200));
    WallpaperManager.getInstance(context).setBitmap(wallpaper);
    byte[] jpeg = (byte[]) call(activity, "getWallpaper");
    Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    assertEquals(40, decoded.getWidth());
    assertEquals(30, decoded.getHeight());
    // The centre pixel of the 40 by 30 image is checked with a tolerance of 4 per channel because
    // the encoding is lossy.
    int pixel = decoded.getPixel(20, 15);
    assertEquals(120, Color.green(pixel), 4);
    assertEquals(200, Color.blue(pixel), 4);
  }

  @Test
  public void getLocaleAnswersDefaultLanguage() {
    Locale.setDefault(Locale.GERMANY);
    // Only the language code comes back: "de", not "de_DE".
    assertEquals("de", call(open(context), "getLocale"));
  }
}
