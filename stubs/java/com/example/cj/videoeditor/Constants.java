// Stand-in for the VideoEditor-For-Android module's Constants (no published artifact): only the
// members this app calls.
package com.example.cj.videoeditor;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Constants {

    private static volatile Context appContext;

    /** Called by each CameraView, so that paths land in the app's own external files folder. */
    public static void setContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The full path of {@code fileName} in folder {@code dir} (created if missing) under the app's
     * external files folder, or under external storage when no CameraView has been made yet.
     */
    public static String getPath(String dir, String fileName) {
        Context context = appContext;
        File root = context != null ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = Environment.getExternalStorageDirectory();
        }
        File folder = new File(root, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }
}
