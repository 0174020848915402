/*
 * Stand-in for Capacitor's runtime (not served as a build): shows the web app in a WebView and
 * joins it to the registered plugins through a Bridge.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> plugins = new ArrayList<>();

    public void registerPlugin(Class<? extends Plugin> plugin) {
        plugins.add(plugin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        new Bridge(this, webView, plugins);
        // The web project copies its build into assets/public.
        webView.loadUrl("file:///android_asset/public/index.html");
    }
}
