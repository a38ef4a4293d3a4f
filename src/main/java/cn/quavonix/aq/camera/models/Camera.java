/*
 * Declares the camera operations the app uses: a view fragment, a snapshot, timed recording with
 * start and finish callbacks, audio listen, speak and mute, reconnection, a password, and video
 * mode and quality. Reads report through a completion handler, and writes return nothing. The
 * nested interfaces carry recording and stream events back.
 */
package cn.quavonix.aq.camera.models;

import android.app.Fragment;
import android.graphics.Bitmap;

import cn.quavonix.aq.camera.protocol.CommandCompletionHandler;

public interface Camera {

    String DEVICE_TYPE = "Camera";

    Fragment getView();

    Bitmap getSnapShot();

    void record(int time, String fName, RecordingCallback lis);

    void listen();

    void speak();

    void mute();

    void setOnStreamInfoUpdate(OnStreamInfoUpdate lis);

    void reconnect();


    void setPassword(String password);

    void getVideoMode(CommandCompletionHandler<Integer> handler);

    void getVideoQuality(CommandCompletionHandler<Integer>handler);

    void setVideoQuality(int quality);

    void setVideoMode(int mode);

    public interface RecordingCallback {
        void onRecordStart();

        void onRecordFinished();
    }

    public interface OnStreamInfoUpdate {
        void onFrameRateUpdate(String s);

        void onFrameResolutionUpdate(String s);

        void onCameraConnected();

        void onCameraStatus(String id, int status);
    }

}
