/* Stand-in for Capacitor's runtime (not served as a build): a plugin the Bridge creates. */
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {

    Bridge bridge;

    public Bridge getBridge() {
        return bridge;
    }

    public Activity getActivity() {
        return bridge.activity;
    }

    public Context getContext() {
        return bridge.activity;
    }
}
