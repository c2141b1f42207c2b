// Stand-in for the Flutter embedding (not served): BinaryMessenger, the engine's channel transport.
// The engine runs no Dart here, so nothing is encoded: a MethodChannel hands its handler and its
// outgoing calls to the messenger, whose implementation (DartExecutor) plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Keeps (or, with null, drops) the native handler of a channel: Dart's calls on that channel go
     * to it.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /**
     * A call from native code to the Dart side of a channel; callback (may be null) gets Dart's
     * answer.
     */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback);
}
