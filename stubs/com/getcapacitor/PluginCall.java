/*
 * Stand-in for Capacitor's runtime (not served as a build): one call from the page, answered
 * through window.Capacitor.fromNative with its callbackId.
 */
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginCall {

    private final Bridge bridge;
    private final String callbackId;
    private final JSONObject options;

    PluginCall(Bridge bridge, String callbackId, JSONObject options) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.options = options;
    }

    public String getString(String key, String defaultValue) {
        return options.optString(key, defaultValue);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        answer(true, data);
    }

    public void reject(String message) {
        answer(false, message);
    }

    // The page reads {callbackId, success, data} or {callbackId, success, error: {message}}.
    private void answer(boolean success, Object value) {
        try {
            final String result = new JSONObject().put("callbackId", callbackId)
                .put("success", success)
                .put(success ? "data" : "error", success ? value : new JSONObject().put("message", value))
                .toString();
            // evaluateJavascript must run on the WebView's thread.
            bridge.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    bridge.getWebView().evaluateJavascript(
                        "window.Capacitor.fromNative(" + result + ")", null);
                }
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
