/*
 * Stand-in for the camera SDK's com.tutk.IOTC.MediaCodecListener (what a monitor view reports);
 * not the maker's code.
 */
package com.tutk.IOTC;

public interface MediaCodecListener {
    void Unavailable();

    void zoomSurface(float zoom);

    void monitorIsReady();
}
