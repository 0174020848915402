/*
 * Stand-in for Capacitor's runtime (not served as a build): runs the @PluginMethod that the page
 * names in its message to the "androidBridge" interface.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Bridge {

    final Activity activity;
    private final WebView webView;
    private final List<Plugin> plugins = new ArrayList<>();

    Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> classes) {
        this.activity = activity;
        this.webView = webView;
        try {
            for (Class<? extends Plugin> type : classes) {
                Plugin plugin = type.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.add(plugin);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        webView.addJavascriptInterface(this, "androidBridge");
    }

    public WebView getWebView() {
        return webView;
    }

    public void executeOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @JavascriptInterface
    public void postMessage(String json) throws Exception {
        JSONObject message = new JSONObject(json);
        String pluginId = message.getString("pluginId");
        String methodName = message.getString("methodName");
        JSONObject options = message.optJSONObject("options");
        PluginCall call = new PluginCall(this, message.getString("callbackId"),
            options == null ? new JSONObject() : options);
        for (Plugin plugin : plugins) {
            if (pluginId.equals(plugin.getClass().getAnnotation(CapacitorPlugin.class).name())) {
                Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
                if (method.isAnnotationPresent(PluginMethod.class)) {
                    // This runs the plugin method directly on the calling thread, unlike
                    // Capacitor, which queues plugin calls on its own background thread.
                    method.invoke(plugin, call);
                    return;
                }
            }
        }
        call.reject("No method " + pluginId + "." + methodName);
    }
}
