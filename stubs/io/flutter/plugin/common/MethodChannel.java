// Stand-in for the Flutter engine (the host program, served by no registry): a named channel whose
// handler the messenger keeps. Members the project calls only.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Where a handler sends its reply to the Dart caller. */
    public interface Result {
        void success(Object result);

        /** The handler has no such method. */
        void notImplemented();
    }
}
