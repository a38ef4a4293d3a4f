/*
 * Stand-in for the camera SDK's com.tutk.IOTC.MediaCodecMonitor (the video view); not the
 * maker's code. The simulated cameras send no frames, so it shows an empty surface.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MediaCodecMonitor extends SurfaceView implements IMonitor {
    /** Frame rate of the shown video. */
    public static int keepFPS;

    private Camera camera;
    private MediaCodecListener listener;

    public MediaCodecMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxZoom(float maxZoom) {
    }

    @Override
    public void enableDither(boolean dither) {
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        this.camera = camera;
    }

    @Override
    public void deattachCamera() {
        camera = null;
    }

    @Override
    public void cleanFrameQueue() {
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
        this.listener = listener;
    }
}
