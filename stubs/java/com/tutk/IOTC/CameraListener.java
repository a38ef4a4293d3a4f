/*
 * Stand-in for the camera SDK's com.tutk.IOTC.CameraListener; not the maker's code.
 */
package com.tutk.IOTC;

public interface CameraListener {
    void OnSnapshotComplete();
}
