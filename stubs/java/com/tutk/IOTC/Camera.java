/*
 * Stand-in for the camera SDK's com.tutk.IOTC.Camera (one P2P session with a camera); not the
 * maker's code. It connects to a SimulatedCamera held in memory and reports to the registered
 * listeners: session states, and the replies to the ioctrl requests the app sends.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;

    // Session and channel states as the app reads them (the camera tile shows 2 as online, 5 as
    // wrong password and the rest as offline).
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    /** Size of the last frame shown. */
    public static int view_Width;
    public static int view_Height;

    public boolean mEnableDither;

    private static int lastSid;

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private CameraListener cameraListener;
    private SimulatedCamera device;
    private int sid = -1;
    private boolean loggedIn;
    private Bitmap frame;

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return !listeners.contains(listener) && listeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    /** Opens a session with the camera of this UID; an unknown UID is refused. */
    public void connect(String uid) {
        sessionInfo(CONNECTION_STATE_CONNECTING);
        device = SimulatedCamera.find(uid);
        if (device == null) {
            sessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
            return;
        }
        synchronized (Camera.class) {
            sid = ++lastSid;
        }
    }

    /**
     * Logs in on the channel; the session is connected only with the camera's password. A channel
     * already logged in stays as it is.
     */
    public void start(int avChannel, String account, String password) {
        if (device == null || loggedIn) {
            return;
        }
        loggedIn = device.password.equals(password);
        sessionInfo(loggedIn ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_WRONG_PASSWORD);
    }

    public void disconnect() {
        device = null;
        loggedIn = false;
        frame = null;
        sid = -1;
    }

    public int getMSID() {
        return sid;
    }

    /** Sends a request to the camera; its reply comes through receiveIOCtrlData. */
    public int sendIOCtrl(int avChannel, int ioType, byte[] data) {
        if (device == null || !loggedIn) {
            return -1;
        }
        device.answer(this, avChannel, ioType, data);
        return 0;
    }

    void receiveIOCtrl(int avChannel, int ioType, byte[] data) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveIOCtrlData(this, avChannel, ioType, data);
        }
    }

    private void sessionInfo(int state) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveSessionInfo(this, state);
        }
    }

    /** Shows the channel: the simulated camera sends one plain generated frame and its frame info. */
    public void startShow(int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode) {
        if (device == null || !loggedIn) {
            return;
        }
        frame = device.frame();
        view_Width = frame.getWidth();
        view_Height = frame.getHeight();
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveFrameData(this, avChannel, frame);
            listener.receiveFrameInfo(this, avChannel, 0, 1, 1, 1, 0);
        }
    }

    public void stopShow(int avChannel) {
        frame = null;
    }

    // The simulated cameras have no audio: listening and speaking start nothing, and there is
    // nothing to record.

    public void startListening(int avChannel, boolean recordAudio) {
    }

    public void stopListening(int avChannel) {
    }

    public void startSpeaking(int avChannel) {
    }

    public void stopSpeaking(int avChannel) {
    }

    /** The frame shown, or null when the channel is not shown. */
    public Bitmap Snapshot(int avChannel) {
        return frame;
    }

    public boolean startRecording(String path) {
        return false;
    }

    public boolean stopRecording() {
        return false;
    }
}
