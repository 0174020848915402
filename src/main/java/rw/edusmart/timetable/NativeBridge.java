/*
 * Gives the Capacitor web app two native actions: printing the current WebView and saving a
 * base64-encoded file to device storage. Each action reads its options from the plugin call and
 * answers it once, resolving on success or rejecting with the caught exception's message. Work
 * that touches the WebView or shows UI is posted to the main thread. saveFile writes the bytes,
 * queues a toast and an open chooser, then resolves with the saved location.
 */
package rw.edusmart.timetable;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Exposed to the web app under the name "NativeBridge".
@CapacitorPlugin(name = "NativeBridge")
public class NativeBridge extends Plugin {

    // --- native print ---
    // Opens the phone's own print screen for the current WebView content.
    @PluginMethod
    public void print(PluginCall call) {
        final String title = call.getString("title", "EduSmart");
        // WebView methods and the print screen need the UI thread, so the whole job runs there and
        // the call is answered from inside the runnable.
        getBridge().executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PrintManager printManager =
                        (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

                    PrintDocumentAdapter adapter =
                        getBridge().getWebView().createPrintDocumentAdapter(title);

                    // Default attributes leave paper and printer choice to the system screen; the
                    // call resolves once the job is handed over, not when printing ends.
                    printManager.print(title, adapter, new PrintAttributes.Builder().build());
                    call.resolve();
                } catch (Exception e) {
                    call.reject("Could not print: " + e.getMessage());
                }
            }
        });
    }

    // --- save file + open ---
    // Saves the file into the phone file system (Downloads/EduSmart on
    // Android 10+, the app folder on older versions), shows a "saved" message,
    // and offers to open it in another app. Returns the saved file's location
    // through the plugin call ("uri").
    @PluginMethod
    public void saveFile(PluginCall call) {
        try {
            final String name = call.getString("name", "file");
            final String mime = call.getString("mime", "application/octet-stream");
            // A missing data value decodes to zero bytes and writes an empty file; invalid base64
            // throws and ends in the reject below.
            byte[] data = Base64.decode(call.getString("data", ""), Base64.DEFAULT);

            final Uri sharedUri;
            Context context = getContext();

            // The MediaStore insert returns a content URI that is both written here and shared
            // later, so this branch needs no FileProvider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10 and up: save straight into "Downloads/EduSmart".
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, name);
                values.put(MediaStore.Downloads.MIME_TYPE, mime);
                values.put(MediaStore.Downloads.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + "/EduSmart");

                sharedUri = context.getContentResolver().insert(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = context.getContentResolver().openOutputStream(sharedUri)) {
                    out.write(data);
                }
            } else {
                // Older Android: save inside the app's own folder.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                // When the app folder is unavailable, dir is null and fileInside skips its check.
                File file = fileInside(dir, name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                }

                // The file is wrapped in a content URI with the package name plus ".fileprovider"
                // as authority; getUriForFile throws if no such provider covers the file,
                // rejecting the call.
                sharedUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
            }

            // Show the "saved" message and open the file on the main thread.
            getBridge().executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), name + " saved in Downloads/EduSmart", Toast.LENGTH_LONG).show();
                    try {
                        Intent open = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(sharedUri, mime)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The chooser, titled with the file name, lets the user pick a viewer, and
                        // the read grant lets that app open the URI.
                        open = Intent.createChooser(open, name);
                        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(open);
                    } catch (Exception ignored) {
                        // The file could not be opened; the "saved" message
                        // above is enough.
                    }
                }
            });

            // Resolution does not wait for the queued toast or chooser, and a failure to open the
            // file never reaches the web app.
            JSObject result = new JSObject();
            result.put("uri", sharedUri.toString());
            call.resolve(result);
        } catch (Exception e) {
            call.reject("Could not save the file: " + e.getMessage());
        }
    }

    // Resolves the given name inside the folder; names that lead outside it are refused.
    private static File fileInside(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (dir != null) {
            // The trailing separator stops a sibling folder sharing the prefix from passing; for
            // dir /d/Downloads, name ../x resolves to /d/x and is refused.
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                throw new IOException("Invalid file name: " + name);
            }
        }
        return file;
    }
}
