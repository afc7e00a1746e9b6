// Stand-in for the Flutter engine's activity (no registry serves Flutter's Android embedding, and its
// native engine can't run here): it shows a FlutterView, which carries the method channels.
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
  private FlutterView flutterView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterView = new FlutterView(this);
    setContentView(flutterView);
  }

  public FlutterView getFlutterView() {
    return flutterView;
  }
}
