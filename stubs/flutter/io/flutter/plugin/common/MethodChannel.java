// Stand-in for the Flutter engine's method channel: a named channel on a FlutterView.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel {
  private final FlutterView messenger;
  private final String name;

  public MethodChannel(FlutterView messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMethodCallHandler(name, handler);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /** The answer that goes back to the Dart UI. */
  public interface Result {
    void success(Object result);
  }
}
