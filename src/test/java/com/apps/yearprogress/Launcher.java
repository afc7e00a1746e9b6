package com.apps.yearprogress;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: opens the app the way a launcher does, by the package's launch intent, then places
 * the widget and writes the picture that it shows to target/widget.png. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
  @Test
  public void open() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> activityClass =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
    System.out.println("Started " + activity.getComponentName().flattenToShortString());

    // places one widget and gives it a size in dp, as a launcher does
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int id = shadowOf(manager).createWidget(YearProgressWidgetProvider.class, R.layout.yearprogresswidget);
    Bundle size = new Bundle();
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
    size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
    manager.updateAppWidgetOptions(id, size);
    ImageView image = shadowOf(manager).getViewFor(id).findViewById(R.id.image1);
    Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
    File png = new File("target/widget.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Widget " + bitmap.getWidth() + "x" + bitmap.getHeight() + " px written to " + png.getAbsolutePath());
  }
}
