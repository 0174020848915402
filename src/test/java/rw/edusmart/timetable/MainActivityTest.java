/*
 * Tests MainActivity end to end on Robolectric through the Capacitor stubs, acting as the web
 * page. Each test goes through call, which launches a fresh activity, posts one NativeBridge
 * message as the page would, and drains the main looper so the queued answer reaches the WebView.
 * It then parses the JSON handed to window.Capacitor.fromNative. The tests cover print and
 * saveFile, including the older-SDK file path, a name that climbs out of the folder and bad
 * base64.
 */
package rw.edusmart.timetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The bytes the PDF payload's data must turn into, as the saveFile tests assert.
     */
    private static final byte[] BYTES = {1, 2, 3, 4};
    /**
     * Only the inside of an options object, without braces, because call wraps it in {}.
     */
    private static final String PDF = "\"name\":\"timetable.pdf\",\"mime\":\"application/pdf\",\"data\":\"AQIDBA==\"";

    private Activity activity;
    private WebView webView;

    // Launches the app and sends one message from the page, returning the page's answer.
    private JSONObject call(String method, String options) throws Exception {
        // Each call builds a new activity and overwrites the activity and webView fields, so a
        // test that calls twice checks the second launch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // BridgeActivity makes the WebView its whole content view, so it is the only child of
        // android.R.id.content.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Bridge bridge = (Bridge) shadowOf(webView).getJavascriptInterface("androidBridge");
        // The callbackId is always 42, which launchShowsWebAppAndReachesPlugin checks comes back
        // unchanged.
        bridge.postMessage("{\"pluginId\":\"NativeBridge\",\"methodName\":\"" + method
            + "\",\"callbackId\":\"42\",\"options\":{" + options + "}}");
        // The answer is posted to the main looper rather than evaluated at once, so without idle
        // there would be no evaluated script to read yet.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // This keeps the text between the first '(' and the last ')'. For
        // "window.Capacitor.fromNative({...})" that is exactly the JSON, even if the JSON itself
        // contains parentheses.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    @Test
    public void launchShowsWebAppAndReachesPlugin() throws Exception {
        JSONObject answer = call("print", "");
        assertEquals("file:///android_asset/public/index.html", shadowOf(webView).getLastLoadedUrl());
        // The two values are joined so that one assertion checks both, expecting "42" + "true".
        assertEquals("42true", answer.getString("callbackId") + answer.getBoolean("success"));
    }

    @Test
    public void printHandsTitledJobToPrintManager() throws Exception {
        assertTrue(call("print", "\"title\":\"Term 1\"").getBoolean("success"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PrintManager");
        // success alone does not show printing was tried, so the newest PrintManager log entry
        // must mention android.software.print.
        assertTrue(logs.get(logs.size() - 1).msg.contains("android.software.print"));
    }

    @Test
    public void saveFileWritesToMediaStoreAndOffersToOpen() throws Exception {
        JSONObject answer = call("saveFile", PDF);
        Uri uri = Uri.parse(answer.getJSONObject("data").getString("uri"));
        // This compares the whole ContentValues text, so any extra or renamed column fails the
        // test.
        assertEquals("_display_name=timetable.pdf mime_type=application/pdf relative_path=Download/EduSmart",
            shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().toString());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(BYTES, in.readAllBytes());
        }
        assertEquals("timetable.pdf saved in Downloads/EduSmart", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("timetable.pdf", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uri, open.getData());
        // Without the read grant, the app chosen to view the file could not open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * SDK 28 is below Android 10, so the file goes to the app's external Downloads folder and is
     * shared through the FileProvider.
     */
    @Test
    @Config(sdk = 28)
    public void saveFileBelowAndroid10SharesAppFileAndRefusesEscape() throws Exception {
        JSONObject answer = call("saveFile", PDF);
        assertTrue(answer.getJSONObject("data").getString("uri")
            .startsWith("content://rw.edusmart.timetable.fileprovider/"));
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(BYTES, Files.readAllBytes(new File(dir, "timetable.pdf").toPath()));

        // The data here is valid base64, so only the "../" name can cause the failure.
        answer = call("saveFile", "\"name\":\"../x.pdf\",\"data\":\"AQID\"");
        assertEquals("Could not save the file: Invalid file name: ../x.pdf",
            answer.getJSONObject("error").getString("message"));
        // "../x.pdf" would resolve to the parent of the Downloads folder, so that is where a
        // leaked file would appear.
        assertFalse(new File(dir.getParentFile(), "x.pdf").exists());
    }

    @Test
    public void saveFileRejectsInvalidBase64() throws Exception {
        // Android's decoder skips characters such as "%"; a lone sextet is what it refuses.
        JSONObject answer = call("saveFile", "\"name\":\"a.pdf\",\"data\":\"A\"");
        // Only the prefix is fixed, because the rest of the message depends on the decoder's own
        // error.
        assertTrue(answer.getJSONObject("error").getString("message").startsWith("Could not save the file:"));
    }
}
