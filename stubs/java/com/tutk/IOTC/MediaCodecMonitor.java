/*
 * Stand-in for the camera SDK's com.tutk.IOTC.MediaCodecMonitor (the video view); not the
 * maker's code. It draws nothing: the simulated camera's one generated frame goes to the
 * camera's listeners and snapshot (Camera.startShow), so this view stays an empty surface.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MediaCodecMonitor extends SurfaceView implements IMonitor {
    /** Frame rate of the shown video. */
    public static int keepFPS;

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
    }

    @Override
    public void deattachCamera() {
    }

    @Override
    public void cleanFrameQueue() {
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
    }
}
