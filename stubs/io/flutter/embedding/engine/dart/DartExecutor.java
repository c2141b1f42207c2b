// Stand-in for the Flutter embedding (not served): DartExecutor, the engine's BinaryMessenger. No
// Dart runs, so it plays the Dart side in process: native handlers are kept per channel name, a
// test or the launcher calls them with callNative(...) and reads the Reply, and every call native
// code makes to Dart (invokeMethod) is recorded per channel (getInvocations) and, when a Dart
// handler was set with setDartHandler, answered by it. Values must be ones Flutter's standard codec
// carries (null, Boolean, Number, String, byte/int/long/double arrays, List, Map), as on a device.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invocations = new HashMap<>();

    // ---- native side (MethodChannel) ----

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result callback) {
        checkValue(call.arguments);
        MethodChannel.MethodCallHandler dartHandler;
        synchronized (this) {
            List<MethodCall> calls = invocations.get(channel);
            if (calls == null) {
                calls = new ArrayList<>();
                invocations.put(channel, calls);
            }
            calls.add(call);
            dartHandler = dartHandlers.get(channel);
        }
        if (dartHandler != null) {
            // The Dart handler runs on the caller's thread before this returns; on a device Dart
            // answers later, on the main thread.
            dartHandler.onMethodCall(call, callback != null ? callback : new Reply());
        } else if (callback != null) {
            // No Dart handler on the channel: Flutter answers "not implemented".
            callback.notImplemented();
        }
    }

    // ---- Dart side (tests, launcher) ----

    /**
     * Calls method on channel as Dart's MethodChannel.invokeMethod does. The returned Reply is
     * answered when the native handler answers (at once, or later, e.g. from the main looper);
     * with no native handler on the channel it is answered "not implemented".
     */
    public Reply callNative(String channel, String method, Object arguments) {
        checkValue(arguments);
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = nativeHandlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
        } else {
            // Unlike Flutter, the handler gets the caller's own objects rather than encoded
            // copies, on the caller's thread. An exception it throws reaches the caller, where
            // Flutter catches it and answers error with code "error".
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /**
     * Whether native code has set a handler on channel.
     */
    public synchronized boolean hasHandler(String channel) {
        return nativeHandlers.containsKey(channel);
    }

    /**
     * The calls native code made to Dart on channel, oldest first.
     */
    public synchronized List<MethodCall> getInvocations(String channel) {
        List<MethodCall> calls = invocations.get(channel);
        return calls == null ? new ArrayList<>() : new ArrayList<>(calls);
    }

    public synchronized void clearInvocations() {
        invocations.clear();
    }

    /**
     * Lets handler answer native calls on channel, as Dart's setMethodCallHandler does.
     */
    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /**
     * One answer to a call, as the caller's future would see it.
     */
    public static class Reply implements MethodChannel.Result {
        private volatile boolean answered;
        private volatile boolean notImplemented;
        private volatile Object result;
        private volatile String errorCode;
        private volatile String errorMessage;
        private volatile Object errorDetails;

        @Override
        public void success(Object result) {
            checkValue(result);
            answer();
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            checkValue(errorDetails);
            answer();
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void notImplemented() {
            answer();
            this.notImplemented = true;
        }

        private synchronized void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        public boolean isAnswered() {
            return answered;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        public boolean isError() {
            return errorCode != null;
        }

        public Object getResult() {
            return result;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Object getErrorDetails() {
            return errorDetails;
        }

        @Override
        public String toString() {
            if (!answered) {
                return "Reply{pending}";
            }
            if (notImplemented) {
                return "Reply{notImplemented}";
            }
            return errorCode != null ? "Reply{error " + errorCode + ": " + errorMessage + "}" : "Reply{" + result + "}";
        }
    }

    /**
     * Throws IllegalArgumentException for a value Flutter's standard codec cannot carry.
     */
    static void checkValue(Object value) {
        // Any Number passes here; Flutter's standard codec takes only Byte, Short, Integer, Long,
        // Float, Double and BigInteger, and throws on others such as BigDecimal.
        if (value == null || value instanceof Boolean || value instanceof Number || value instanceof CharSequence
                || value instanceof byte[] || value instanceof int[] || value instanceof long[]
                || value instanceof double[] || value instanceof float[]) {
            return;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                checkValue(item);
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                checkValue(entry.getKey());
                checkValue(entry.getValue());
            }
            return;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}
