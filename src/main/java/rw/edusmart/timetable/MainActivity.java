/*
 * Starts the Capacitor web app in a bridge activity and makes the NativeBridge plugin available to
 * its pages from launch.
 */
package rw.edusmart.timetable;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the native bridge plugin before the WebView starts, so the
        // web app can call it straight away.
        registerPlugin(NativeBridge.class);
        super.onCreate(savedInstanceState);
    }
}
