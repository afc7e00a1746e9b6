// Stand-in for the plugin registrant that the Flutter tool generates. No plugin is part of this
// project, so it registers none.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
  public static void registerWith(FlutterActivity registry) {
  }
}
