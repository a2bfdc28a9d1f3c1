// Stand-in for the VideoEditor-For-Android module's camera.SensorControler (a camera device stand-in:
// there is no motion sensor behind it): only the members this app calls.
package com.example.cj.videoeditor.camera;

public class SensorControler {

    private static SensorControler instance;

    private SensorControler() {
    }

    public static synchronized SensorControler getInstance() {
        if (instance == null) {
            instance = new SensorControler();
        }
        return instance;
    }

    /** Who is told when the camera should focus again; the stand-in never asks. */
    public void setCameraFocusListener(CameraFocusListener listener) {
    }

    public interface CameraFocusListener {
        void onFocus();
    }
}
