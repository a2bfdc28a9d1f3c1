// Stand-in for the VideoEditor-For-Android module's widget.CameraView (a camera device stand-in: no
// camera or GL preview; recording writes a small marker file): only the members this app calls.
package com.example.cj.videoeditor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.cj.videoeditor.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * The preview is a dark area. A recording is a text file at the save path: a "STUBVIDEO" header
 * line, then one line per event ("start", "pause", "resume", "camera", "beauty", "stop") with the
 * time in ms. startRecord may run on any thread; the methods are synchronized.
 */
public class CameraView extends View {

    private static final String TAG = "CameraView";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int beautyLevel;
    private boolean previewing;
    private String savePath;
    private OutputStream recording;
    private boolean paused;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Constants.setContext(context);
    }

    /** The activity is in front: the preview runs. */
    public synchronized void onResume() {
        previewing = true;
        postInvalidate();
    }

    /** The activity left the front: the preview stops (a recording stays open). */
    public synchronized void onPause() {
        previewing = false;
        postInvalidate();
    }

    public synchronized void setSavePath(String path) {
        savePath = path;
    }

    /** Starts a new recording into the save path (an earlier one is closed first). */
    public synchronized void startRecord() throws IOException {
        closeRecording();
        File file = new File(savePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        recording = new FileOutputStream(file);
        paused = false;
        write("STUBVIDEO camera=" + cameraId + " beauty=" + beautyLevel);
        write("start " + System.currentTimeMillis());
    }

    /** Pauses the running recording; {@code auto} tells that the app paused it, not the user. */
    public synchronized void pause(boolean auto) {
        if (recording != null && !paused) {
            paused = true;
            write("pause " + System.currentTimeMillis() + (auto ? " auto" : ""));
        }
    }

    public synchronized void resume(boolean auto) {
        if (recording != null && paused) {
            paused = false;
            write("resume " + System.currentTimeMillis() + (auto ? " auto" : ""));
        }
    }

    /** Ends the recording and closes its file; nothing happens when none runs. */
    public synchronized void stopRecord() {
        if (recording != null) {
            write("stop " + System.currentTimeMillis());
            closeRecording();
        }
    }

    /** Toggles between the front and the back camera. */
    public synchronized void switchCamera() {
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (recording != null) {
            write("camera " + System.currentTimeMillis() + " " + cameraId);
        }
    }

    public synchronized int getCameraId() {
        return cameraId;
    }

    /** 0 turns the beauty filter off, 1 to 5 are its strengths. */
    public synchronized void changeBeautyLevel(int level) {
        beautyLevel = level;
        if (recording != null) {
            write("beauty " + System.currentTimeMillis() + " " + level);
        }
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecord();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(previewing ? Color.DKGRAY : Color.BLACK);
    }

    private void write(String line) {
        try {
            recording.write((line + "\n").getBytes(UTF8));
            recording.flush();
        } catch (IOException e) {
            Log.e(TAG, "writing " + savePath + " failed", e);
        }
    }

    private void closeRecording() {
        if (recording == null) {
            return;
        }
        try {
            recording.close();
        } catch (IOException e) {
            Log.e(TAG, "closing " + savePath + " failed", e);
        }
        recording = null;
        paused = false;
    }
}
