// Stand-in for DSBridge for Android (wendu.dsbridge; served only by JitPack, not here): receives
// what the page's handler returned for a DWebView.callHandler call.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T value);
}
