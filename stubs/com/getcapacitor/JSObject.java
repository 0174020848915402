/* Stand-in for Capacitor's runtime (not served as a build): data a call answers the page with. */
package com.getcapacitor;

import org.json.JSONObject;

public class JSObject extends JSONObject {
}
