/*
 * Robolectric tests of the widget provider that place widgets, size them in dp through the widget
 * options, send update broadcasts and read the bitmap shown in the widget's image view pixel by
 * pixel. Settings go to the "FlutterSharedPreferences" file under "flutter."-prefixed keys through
 * one editor per test. place() and update() commit that editor first, so each draw sees the values
 * a test has just added. Pictures come out at twice the dp size, so 150 by 100 dp gives 300 by 200
 * px.
 */
package com.apps.yearprogress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
public class YearProgressWidgetProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
  private final ShadowAppWidgetManager widgets = shadowOf(manager);
  /**
   * Base colours for every test: a gradient from opaque red to opaque blue and green text, which
   * gradient() and the Color.GREEN checks rely on.
   */
  private final SharedPreferences.Editor settings =
      context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
          .putString("flutter.colortheme_color1", "#ffff0000")
          .putString("flutter.colortheme_color2", "#ff0000ff")
          .putString("flutter.textColor", "#ff00ff00");

  /** Places a widget as a launcher does and gives it a size in dp. */
  private int place(int widthDp, int heightDp) {
    // Committed before placing because placing and resizing already draw the picture that shown()
    // reads.
    settings.commit();
    int id = widgets.createWidget(YearProgressWidgetProvider.class, R.layout.yearprogresswidget);
    resize(id, widthDp, heightDp);
    return id;
  }

  private void resize(int id, int widthDp, int heightDp) {
    Bundle size = new Bundle();
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp);
    // The minimum width and maximum height are the pair the provider is given as the widget's
    // size.
    manager.updateAppWidgetOptions(id, size);
  }

  /** The system's periodic update of one widget. */
  private void update(int id) {
    settings.commit();
    // An explicit broadcast for a single id, as the system's periodic update sends it.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .setClass(context, YearProgressWidgetProvider.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
    // Runs the queued broadcast so the redraw is finished before the picture is read.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private Bitmap shown(int id) {
    ImageView image = widgets.getViewFor(id).findViewById(R.id.image1);
    return ((BitmapDrawable) image.getDrawable()).getBitmap();
  }

  /** Counts the pixels of rows y0 to y1 that are of a colour. */
  private static int count(Bitmap bitmap, int y0, int y1, IntPredicate colour) {
    // Rows from y0 up to but not including y1, across the full width; count(b, 52, 53, …) scans
    // only row 52.
    int count = 0;
    for (int y = y0; y < y1; y++) {
      for (int x = 0; x < bitmap.getWidth(); x++) {
        count += colour.test(bitmap.getPixel(x, y)) ? 1 : 0;
      }
    }
    return count;
  }

  private static boolean gradient(int p) {
    // Matches any opaque mix of the red and blue stops while excluding the green text and a
    // transparent background: pure red gives 255 + 0 and a midpoint such as (128, 0, 127) gives
    // 255, both above 230.
    return Color.alpha(p) == 255 && Color.green(p) < 16 && Color.red(p) + Color.blue(p) > 230;
  }

  private static double progress() {
    Calendar c = Calendar.getInstance();
    // Share of the year as a percentage, including today: day 73 of 365 gives 20.0.
    return 100.0 * c.get(Calendar.DAY_OF_YEAR) / c.getActualMaximum(Calendar.DAY_OF_YEAR);
  }

  @Test
  public void eachStyleDrawsAtTwiceTheSizeInTheGradientColours() {
    int id = place(150, 100);
    // Styles 0 to 2 are checked here. Style 3 is covered by the transparency test.
    for (long type = 0; type <= 2; type++) {
      settings.putLong("flutter.progressType", type);
      update(id);
      Bitmap bitmap = shown(id);
      assertEquals(300, bitmap.getWidth());
      assertEquals(200, bitmap.getHeight());
      assertTrue("text in style " + type, count(bitmap, 0, 200, p -> p == Color.GREEN) > 0);
      // the first days of a year fill too little to show
      assertTrue("red stop in style " + type, progress() < 5
          || count(bitmap, 0, 200, p -> gradient(p) && Color.red(p) > 200 && Color.blue(p) < 60) > 0);
    }
  }

  @Test
  public void bundledFontMatchesIgnoringCaseAndUnknownKeepsDefault() {
    int id = place(150, 100);
    // sameAs() compares pixels. An unknown font name must leave them unchanged, while a bundled
    // one given in different case must change them.
    Bitmap plain = shown(id);
    settings.putString("flutter.fontName", "nosuch.ttf");
    update(id);
    assertTrue(plain.sameAs(shown(id)));
    settings.putString("flutter.fontName", "dejavusans.TTF");
    update(id);
    assertFalse(plain.sameAs(shown(id)));
  }

  @Test
  public void resizeRedrawsAtTheNewSize() {
    int id = place(150, 100);
    // 250 by 60 dp must become 500 by 120 px without any update broadcast.
    resize(id, 250, 60);
    assertEquals(500, shown(id).getWidth());
    assertEquals(120, shown(id).getHeight());
  }

  @Test
  public void tapOnPanelOpensTheApp() {
    int id = place(150, 100);
    // The click fires the panel's intent, and the shadow application records the activity it
    // starts.
    widgets.getViewFor(id).findViewById(R.id.panelmain).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void lineFillEndsAtTheYearsShareOfTheRealDate() {
    // Without border and padding, the fill starts at x = 0, so its width alone is counted in the
    // row.
    settings.putLong("flutter.borderWidth", 0).putLong("flutter.paddingLeftRight", 0);
    // Row 52 lies inside the bar. At 20 % the fill is 0.2 × 300 = 60 px, the tolerance of 1.5
    // allowing for rounding.
    Bitmap bitmap = shown(place(150, 100));
    // the fill runs from the left edge, above the text, to the year's share of 300 px
    assertEquals(3 * progress(), count(bitmap, 52, 53, YearProgressWidgetProviderTest::gradient), 1.5);
  }

  @Test
  public void otherStyleIsTransparentAndBadColourKeepsThePicture() {
    settings.putLong("flutter.progressType", 3);
    int id = place(150, 100);
    Bitmap transparent = shown(id);
    // An unknown style draws nothing, so the picture equals a fresh, fully transparent 300 by 200
    // bitmap.
    assertTrue(transparent.sameAs(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
    settings.putString("flutter.bgColor", "not a colour").putLong("flutter.progressType", 0);
    update(id);
    // assertSame checks object identity: with an unparsable background colour the update leaves
    // the earlier bitmap in place even though the style is valid again.
    assertSame(transparent, shown(id));
  }
}
