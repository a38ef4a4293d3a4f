/*
 * Stand-in for the camera SDK's com.tutk.IOTC.IMonitor (a view that shows a camera's video);
 * not the maker's code.
 */
package com.tutk.IOTC;

public interface IMonitor {
    void setMaxZoom(float maxZoom);

    void enableDither(boolean dither);

    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();

    void cleanFrameQueue();

    void setMediaCodecListener(MediaCodecListener listener);
}
