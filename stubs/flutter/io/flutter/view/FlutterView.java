// Stand-in for the Flutter engine's view and messenger: it keeps each channel's handler, and send()
// plays the Dart UI's side, delivering a call on a channel and taking the handler's answer.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class FlutterView extends View {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  public FlutterView(Context context) {
    super(context);
  }

  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /** Delivers a call as the Dart UI would; a channel without a handler gets no answer. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(call, result);
    }
  }
}
