// Stand-in for the VideoEditor-For-Android module's media.VideoInfo (no published artifact): only
// the members this app uses.
package com.example.cj.videoeditor.media;

/** One input clip: file path, rotation in degrees, size in pixels, duration in milliseconds. */
public class VideoInfo {
    public String path;
    public int rotation;
    public int width;
    public int height;
    public int duration;
}
