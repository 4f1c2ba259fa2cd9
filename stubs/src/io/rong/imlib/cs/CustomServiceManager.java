// Stand-in for the RongCloud IM SDK (not served by any registry): customer-service types (no customer service is served).
package io.rong.imlib.cs;

public class CustomServiceManager {
    /** Kept by RongIMClient; no agent ever asks for an evaluation here. */
    public interface OnHumanEvaluateListener {
    }
}
