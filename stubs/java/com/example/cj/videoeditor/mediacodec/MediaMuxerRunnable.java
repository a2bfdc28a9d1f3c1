// Stand-in for the VideoEditor-For-Android module's mediacodec.MediaMuxerRunnable (a muxer stand-in:
// no MediaCodec/MediaMuxer work): only the members this app calls.
package com.example.cj.videoeditor.mediacodec;

import android.util.Log;

import com.example.cj.videoeditor.media.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins the clips into one file by appending their bytes in list order. Listeners hear onStart and
 * onFinish on this thread; onFinish comes also when a clip could not be read (that is logged).
 */
public class MediaMuxerRunnable extends Thread {

    private static final String TAG = "MediaMuxerRunnable";

    private final List<VideoInfo> videoInfos = new ArrayList<>();
    private String outputPath;
    private final List<MuxerListener> listeners = new ArrayList<>();

    public void setVideoInfo(List<VideoInfo> infos, String outPath) {
        videoInfos.clear();
        videoInfos.addAll(infos);
        outputPath = outPath;
    }

    public void addMuxerListener(MuxerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void run() {
        for (MuxerListener listener : listeners) {
            listener.onStart();
        }
        try {
            File out = new File(outputPath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            byte[] buffer = new byte[8192];
            try (OutputStream os = new FileOutputStream(out)) {
                for (VideoInfo info : videoInfos) {
                    try (InputStream is = new FileInputStream(info.path)) {
                        int n;
                        while ((n = is.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "joining clips into " + outputPath + " failed", e);
        }
        for (MuxerListener listener : listeners) {
            listener.onFinish();
        }
    }

    public interface MuxerListener {
        void onStart();

        void onFinish();
    }
}
