/*
 * Connects the Flutter side to Android through a method channel named "service". The channel
 * answers three calls: "update" asks every placed year-progress widget to redraw, "getWallpaper"
 * returns the current wallpaper as JPEG bytes, and "getLocale" returns the default language code.
 */
package com.apps.yearprogress;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class MainActivity extends FlutterActivity {

  /**
   * Static so other code can reach the channel; it is reassigned on each onCreate, after the
   * Flutter view exists.
   */
  public static MethodChannel ServiceChannel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);

    ServiceChannel = new MethodChannel(getFlutterView(), "service");
    ServiceChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
      @Override
      public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try{
          // The three checks are independent ifs, so exactly one matches for a known method name;
          // each one answers the result itself.
          if (call.method.equals("update")) {
            updateWidgets();
            result.success(null);
          }
          if (call.method.equals("getWallpaper")) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getFlutterView().getContext());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            // The cast fails when the wallpaper is not a bitmap drawable; the catch below then
            // answers null instead of leaving the call unanswered.
            Bitmap bitmap = ((BitmapDrawable)wallpaperDrawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bitmapdata = stream.toByteArray();
            stream.close();

            result.success(bitmapdata);
          }
          if (call.method.equals("getLocale")) {
            String locale = Locale.getDefault().getLanguage();
            result.success(locale);
          }
        }catch (Exception ex){
          ex.printStackTrace();
          // Any failure in a handler still completes the call with null, so the Dart side receives
          // a value rather than an error.
          result.success(null);
        }
      }
    });
  }

  /**
   * Sends the standard widget-update broadcast to the provider, listing every widget id currently
   * placed for it, so onUpdate redraws each one.
   */
  void updateWidgets() {
    try {
      Log.d("YearProgress","Update Widgets from App");

      Intent intent = new Intent(this, YearProgressWidgetProvider.class);
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), YearProgressWidgetProvider.class));
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
      sendBroadcast(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
