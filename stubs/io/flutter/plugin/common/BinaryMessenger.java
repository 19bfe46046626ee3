/* Stand-in for the Flutter embedding (not served by any registry): only what the app calls, so that HostActivity runs without a Flutter engine. */
package io.flutter.plugin.common;

/** Carries calls between the app's channels and Dart; decoded calls here, where the engine carries bytes. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
