/*
 * Wraps one networked IP camera as an IpCamera: it connects on construction, turns camera
 * callbacks into messages for a handler thread, and exposes live view, two-way audio, recording,
 * snapshots and device settings. Listener callbacks from the camera are packed into Message
 * objects whose what field is a connection state, an IO-control response type or
 * STS_CHANGE_CHANNEL_STREAMINFO, and MyHandler dispatches them to the OnStreamInfoUpdate listener
 * or to a pending AsyncCallback. Requests such as getWifiList send an IO-control packet and store
 * one callback per request kind, which the matching response message later completes.
 * MonitorFragment drives the video surface through the fragment lifecycle, switching from a
 * hardware to a software monitor once if decoding fails, and saves a thumbnail file that
 * getSnapshot falls back to when no live frame is available.
 */
package com.tutk.ipcam;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.quavonix.aq.R;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.P2PCam264.MyCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Each instance owns exactly one MyCamera and one MyHandler; isListening and isSpeaking survive
 * stopShow and onPause so that startShow can restore audio later.
 */
public class CameraDevice implements IRegisterIOTCListener, IpCamera {
    public static final String ACCOUNT = "account";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String UID = "uid";
    public static final String TAG = "CameraDevice";
    /**
     * Message codes for the handler; they share the what space with connection states and
     * IO-control response types.
     */
    public static final int RECEIVE_FRAME_DATA = 100;
    public static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final String CAMERA_FILE_PREFIX = "camera_";
    /**
     * Guards isRecording so that a caller and the delayed auto-stop runnable cannot start or stop
     * recording at the same time.
     */
    private final Object recordingLock = new Object();
    /**
     * Thumbnail size cap used by stopShow: a saved snapshot larger than 1280×720 = 921600 pixels
     * is scaled to exactly these dimensions.
     */
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;
    private final int THUMBNAIL_LIMIT_WIDTH = 1280;
    /**
     * Last observed frame size, updated by receiveFrameData and read by reScaleMonitor to size the
     * video surface; 0 means no frame has arrived yet.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private final Application mApp;
    private Context mCtx;
    private MyCamera camera;
    private Handler handler;
    // 录像状态标志
    private boolean isRecording;
    private boolean isSpeaking;
    private boolean isListening;
    public Bitmap snapshot;

    public String name;
    public String uid;
    public String account;
    public String password;

    /**
     * Receives connection-state changes and frame rate/resolution updates; when it is null, the
     * handler only logs the event.
     */
    private OnStreamInfoUpdate mOnStreamInfoUpdate;

    /**
     * Every stream, audio and IO-control call that names a channel uses this value; nothing shown
     * changes it from 0.
     */
    private int selectedChannel = 0;

    /**
     * The handler is created here with no explicit Looper, so it binds to the constructing
     * thread's Looper, and all later callbacks and delayed runnables run on that thread. init()
     * runs last, so connecting begins as soon as the object is built.
     */
    public CameraDevice(Context ctx, String name, String uid, String account, String password) {
        mCtx = ctx;
        mApp = (Application) mCtx.getApplicationContext();

        this.name = name;
        this.uid = uid;
        this.account = account;
        this.password = password;
        camera = new MyCamera(name, uid, account, password);
        handler = new MyHandler(this);
        init();
    }

    /**
     * 创建保存图片的文件
     */
    public static File getOutputMediaFile(Context ctx, String uuid) {

        // Uses app-private internal storage, so the path is camera_<uuid>.jpg under getFilesDir();
        // null is returned only when that directory is missing and cannot be created.
        File mediaStorageDir = ctx.getFilesDir();
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String mImageName = CAMERA_FILE_PREFIX + uuid + ".jpg";
        return new File(
                mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * 获取快照
     */
    @Override
    public Bitmap getSnapshot() {
        // A live frame is tried first; only if it is null is the saved thumbnail decoded as
        // RGB_565 to halve its memory. The result can still be null when neither a frame nor a
        // readable file exists.
        Bitmap result = getSnapshotFromCamera();
        if(result == null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;

            File imageFile = getOutputMediaFile(mCtx, uid);
            if (imageFile == null) {
                result = null;
            } else {
                String imagePath = imageFile.getPath();
                result = BitmapFactory.decodeFile(imagePath, options);
            }
        }
        return result;
    }

    /**
     * @param second 录制长度
     * @param path   目标路径
     */
    @Override
    public void record(int second, String path, RecordingCallback lis) {
        // The boolean from startRecoding is dropped, so a call made while already recording does
        // nothing and gives the caller no signal.
        startRecoding(second, path, lis);
    }

    /**
     * Same teardown as stopP2PCameraInThread: it detaches the monitor and unregisters this
     * listener, so no further camera events reach the handler until init() runs again.
     */
    @Override
    public void disconnect() {
        stopP2PCameraInThread();
    }

    /**
     * 接听
     */
    @Override
    public void listen() {
        // Listening and speaking are kept mutually exclusive: an active talk session is stopped
        // through mute() before listening starts.
        if (isSpeaking) {
            mute();
        }
        camera.startListening(selectedChannel, true);
        isListening = true;
    }

    /**
     * 挂机
     */
    @Override
    public void mute() {
        // Stops both audio directions and clears both flags, so a later startShow restores
        // neither.
        camera.stopListening(selectedChannel);
        camera.stopSpeaking(selectedChannel);
        isSpeaking = false;
        isListening = false;
    }

    /**
     * 说话
     */
    @Override
    public void speak() {
        // Mirror of listen(): an active listening session is ended first, then talking starts and
        // isSpeaking is set.
        if (isListening) {
            mute();
        }
        camera.startSpeaking(selectedChannel);
        isSpeaking = true;
    }

    /**
     * Only one listener is kept; setting a new one replaces the previous one.
     */
    @Override
    public void setOnStreamInfoUpdate(OnStreamInfoUpdate lis) {
        mOnStreamInfoUpdate = lis;
    }

    /**
     * Counts reconnect attempts; the connected-state handler resets it to 0, but only when a
     * stream-info listener is set.
     */
    private int reconnectCount = 0;
    private final int maxReconnect = 5;

    /**
     * Because the test is <= 5 and the count starts at 0, up to six reconnects are allowed (counts
     * 0 through 5) before further calls are ignored until a successful connection resets the
     * counter.
     */
    @Override
    public void reconnect() {
        if (reconnectCount <= maxReconnect) {
            reconnectCount++;
            disconnect();
            init();
        }
    }

    /*
    重新初始化IPCamera设备
     */
    @Override
    public void reInit(String name, String uid, String password) {
        // Updates the stored credentials and resets the camera object, keeping the current
        // account; it does not disconnect or reconnect by itself.
        this.name = name;
        this.uid = uid;
        this.password = password;
        this.camera.reset(name, uid, account, password);
    }

    /**
     * The local password is changed before the device replies, and the callback is stored after
     * the request is sent; the SETPASSWORD_RESP handler passes it the device's first result byte.
     */
    @Override
    public void setPassword(String oldPassword, final String newPassword, final AsyncCallback callback) {
        this.camera.setPassword(newPassword);
        this.password = newPassword;
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq
                .parseContent(oldPassword, newPassword));
        mSetPasswordCallback = callback;
    }

    /**
     * The reply arrives as GETSTREAMCTRL_RESP; the handler maps the device value 1..5 back to 0..4
     * before calling the callback. A new call replaces any callback still waiting.
     */
    @Override
    public void getVideoQuality(AsyncCallback callback) {
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs
                .SMsgAVIoctrlGetStreamCtrlReq.parseContent(selectedChannel));
        mGetVideoQualityCallback = callback;
    }

    /**
     * Asks the device to scan; the GETWIFI_RESP handler rebuilds sWifiAps and passes that list to
     * this callback.
     */
    @Override
    public void getWifiList(AsyncCallback callback) {
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.parseContent());
        mGetWifiListCallback = callback;
    }

    /**
     * -1 means no change. Other values are shifted up by one for the device, so a caller's 0 is
     * sent as 1, matching the minus one applied when reading quality back.
     */
    @Override
    public void setVideoQuality(int quality) {
        if (quality != -1) {
            this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(selectedChannel, (byte) (quality + 1)));
        }
    }

    /**
     * The GET_VIDEOMODE_RESP handler calls back only for modes 0 to 3 read from byte 4 of the
     * reply.
     */
    @Override
    public void getVideoMode(AsyncCallback<Integer> callback) {
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetVideoModeReq.parseContent(selectedChannel));
        mGetVideoModeCallback = callback;
    }

    /**
     * The password is sent as the platform-default encoding of pwd; the device's first reply byte
     * is later passed to the callback as its result.
     */
    @Override
    public void setWifi(AVIOCTRLDEFs.SWifiAp sWifiAp, String pwd, AsyncCallback<Integer> callback) {
        camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(sWifiAp.ssid, pwd.getBytes(), sWifiAp.mode, sWifiAp
                        .enctype));
        mSetWifiCallback = callback;
    }

    /**
     * -1 is treated as no change; other values are sent as a single byte, so only the low 8 bits
     * reach the device.
     */
    @Override
    public void setVideoMode(int videoMode) {
        if (videoMode != -1) {
            this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(selectedChannel, (byte) videoMode));
        }
    }

    /**
     * Registers this object first, so session and channel events from connect() are not missed;
     * then it connects by UID and starts the default AV channel with the stored account and
     * password. reconnect() calls it again after disconnect() has unregistered the listener.
     */
    public void init() {
        camera.registerIOTCListener(this);
        camera.SetCameraListener(new CameraListener() {
            @Override
            public void OnSnapshotComplete() {
                Log.d("kukuri", "fuck OnSnapshotComplete() called.");
            }
        });
        camera.connect(uid);
        camera.start(Camera.DEFAULT_AV_CHANNEL, account, password);

    }

    /**
     * Each call builds a new fragment bound to this device; the fragment sets mMonitor and the
     * outer hard/soft monitor fields.
     */
    @Override
    public Fragment getView() {
        return new MonitorFragment(this);
    }

    /**
     * The monitor set here is the one startShow configures and the teardown paths detach.
     */
    public void setMonitor(IMonitor monitor) {
        this.mMonitor = monitor;
    }

    /**
     * mMonitor is the active surface; hardMonitor and softMonitor are the two candidates found in
     * the fragment layout, and setupPortraitView picks one of them.
     */
    private IMonitor mMonitor;
    private IMonitor hardMonitor;
    private IMonitor softMonitor;

    /**
     * 接收视频帧事件
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
        // Only frames from this camera on the selected channel update the stored size; the bitmap
        // itself is not kept.
        if (this.camera == camera) {
            if (avChannel == selectedChannel) {
                if (bmp != null) {
                    if (bmp.getWidth() != this.mVideoWidth || bmp.getHeight() != mVideoHeight) {
                        mVideoWidth = bmp.getWidth();
                        mVideoHeight = bmp.getHeight();
                    }
                }
            }
        }
    }

    /**
     * 编码帧事件
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[]
            pFrmExtraData, boolean isKeyFrame, int type) {

    }

    /**
     * 接收帧信息
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int
            frameCount, int incompleteFrameCount) {
        // Only the channel is forwarded; bitRate, frame rate and frame counts are dropped, and the
        // handler reports the global MediaCodecMonitor.keepFPS and Camera.view_Width/Height.
        if (this.camera == camera) {
            if (avChannel == selectedChannel) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("avChannel", avChannel);
                Message mMsg = handler.obtainMessage();
                mMsg.what = STS_CHANGE_CHANNEL_STREAMINFO;
                mMsg.setData(mBundle);
                mMsg.sendToTarget();
            }
        }
    }

    /**
     * 接收会话信息
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // resultCode is used as the message code, so it is matched against the
        // Camera.CONNECTION_STATE_* cases in MyHandler.
        if (this.camera == camera) {
            Bundle mBundle = new Bundle();
            Message mMsg = handler.obtainMessage();
            mMsg.what = resultCode;
            mMsg.setData(mBundle);
            mMsg.sendToTarget();
        }
    }

    /**
     * 接收频道信息
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        // Same as receiveSessionInfo but filtered to the selected channel, and the channel is
        // placed in the bundle.
        if (this.camera == camera) {
            if (avChannel == selectedChannel) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("avChannel", avChannel);
                Message mMsg = handler.obtainMessage();
                mMsg.what = resultCode;
                mMsg.setData(mBundle);
                mMsg.sendToTarget();
            }
        }
    }

    /**
     * 接收IO数据
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // The IO-control type becomes the message code and the raw payload travels in the bundle
        // under "data", where the handler's response cases read it.
        if (this.camera == camera) {
            Bundle mBundle = new Bundle();
            mBundle.putInt("avChannel", avChannel);
            mBundle.putByteArray("data", data);
            Message mMsg = handler.obtainMessage();
            mMsg.what = avIOCtrlMsgType;
            mMsg.setData(mBundle);
            mMsg.sendToTarget();
        }
    }

    /**
     * 开始录像
     */
    private boolean startRecoding(final int second, final String path, final RecordingCallback lis) {
        // The two extra seconds are added to the requested length; for example, second = 10 gives
        // autoStopSec = 12, and stopRecording is posted 12000 ms after the start.
        final int autoStopSec = second + 2;
        boolean result;

        // A second start while recording returns false without touching the camera; the flag is
        // set only when the camera reports that recording started.
        synchronized (recordingLock) {
            if (isRecording) {
                return false;
            }

            result = camera.startRecording(path);
            if (result) {
                isRecording = true;
                lis.onRecordStart();
                // This runnable reposts itself every 500 ms for as long as isRecording stays true.
                handler.postDelayed(new Runnable() {
                    boolean state = false;

                    @Override
                    public void run() {
                        if (isRecording) {
                            state = !state;
                            handler.postDelayed(this, 500);
                        }
                    }
                }, 0);
                // This is false only when second is -2 or lower, in which case no automatic stop
                // is scheduled.
                if (autoStopSec > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording(lis);
                        }
                    }, autoStopSec * 1000);
                }
            }
        }
        return result;
    }

    /**
     * 停止录像
     */
    private boolean stopRecording(RecordingCallback lis) {
        // Returns false if nothing is recording or if the camera fails to stop; in the failure
        // case isRecording stays true and onRecordFinished is not called.
        boolean result = false;
        synchronized (recordingLock) {
            if (isRecording) {
                result = camera.stopRecording();
                if (result) {
                    isRecording = false;
                    lis.onRecordFinished();
                }
            }
        }
        return result;
    }

    /**
     * 停止P2P服务
     */
    private void stopP2PCameraInThread() {
        // Unregisters the listener before disconnecting, so late session events are not delivered
        // to the handler; the audio flags are left as they are.
        if (this.camera != null) {
            if (mMonitor != null)
                mMonitor.deattachCamera();
            camera.unregisterIOTCListener(this);
            camera.stopShow(selectedChannel);

            if (isListening)
                camera.stopListening(selectedChannel);
            if (isSpeaking)
                camera.stopSpeaking(selectedChannel);

            camera.disconnect();
        }
    }

    /**
     * 开始预览
     */
    private void start() {
        // Starts the default AV channel, then queries supported streams, device info, audio output
        // format and time zone; their replies reach the handler as IO-control messages. startShow
        // needs mMonitor, which onCreateView sets before onResume calls this.
        this.camera.start(Camera.DEFAULT_AV_CHANNEL, this.account, this.password);
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
        this.camera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        // Must come after camera.start so the channel is open before the stream and the monitor
        // are attached.
        startShow();
    }


    /**
     * True when the software decoder is in use and passed to startShow; the unavailable flag below
     * ensures the switch from hardware decoding happens at most once per device.
     */
    private boolean mSoftCodecCurrent = false;
    // 硬解码不可用后只切换一次软解码
    private boolean unavailable = false;

    /**
     * 启动视频流
     */
    private void startShow() {
        // The monitor is configured and attached after the stream starts; audio that was active
        // before a pause is restarted through speak() and listen().
        this.camera.startShow(selectedChannel, true, mSoftCodecCurrent);
        mMonitor.setMaxZoom(3);
        mMonitor.enableDither(camera.mEnableDither);
        mMonitor.attachCamera(camera, selectedChannel);
        if (isSpeaking) {
            speak();
        }
        if (isListening) {
            listen();
        }
    }

    /**
     * 从摄像头获取实时截图
     */
    private Bitmap getSnapshotFromCamera() {
        // The last successful capture is kept in snapshot, so a failed capture returns the
        // previous frame, or null if none was ever taken.
        if (camera == null) {
            return snapshot;
        } else {
            Bitmap bmp = camera.Snapshot(selectedChannel);
            if (bmp != null) {
                this.snapshot = Bitmap.createBitmap(bmp);
            } else {
                // Cleared on a failed capture; nothing shown sets it back to true.
                received = false;
            }
            return snapshot;
        }
    }

    /**
     * Public flag that getSnapshotFromCamera clears whenever a live capture returns null.
     */
    public boolean received;

    private MyCamera getCamera() {
        return camera;
    }

    private int getSelectedChannel() {
        return selectedChannel;
    }

    /**
     * 压缩快照
     */
    private Bitmap compressImage(Bitmap image) {
        // Re-encodes as JPEG at quality 5 of 100 and decodes it again, giving a heavily compressed
        // bitmap for the thumbnail; any exception yields null.
        ByteArrayOutputStream baos;
        ByteArrayInputStream swapStream;
        Bitmap bitmap = null;
        try {
            baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 5, baos);

            swapStream = new ByteArrayInputStream(baos.toByteArray());

            bitmap = BitmapFactory.decodeStream(swapStream, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 存储快照
     */
    private void storeImage(Bitmap image, String uuid) {
        // Writes to the same camera_<uuid>.jpg path that getSnapshot reads. A null image or a null
        // file does nothing; I/O errors are only logged.
        if (image != null) {
            File pictureFile = getOutputMediaFile(mCtx, uuid);
            if (pictureFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions: ");
                return;
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                image.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Holds the device weakly so pending messages do not keep it alive; messages that arrive after
     * the device is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CameraDevice> mWeakCameraDevice;

        public MyHandler(CameraDevice cameraDevice) {
            mWeakCameraDevice = new WeakReference<>(cameraDevice);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraDevice cameraDevice = mWeakCameraDevice.get();
            if (cameraDevice != null) {
                byte[] data = null;
                if (msg.getData() != null)
                    data = msg.getData().getByteArray("data");
                St_SInfo stSInfo = new St_SInfo();
                IOTCAPIs.IOTC_Session_Check(cameraDevice.camera.getMSID(), stSInfo);
                // Case labels mix connection states, STS_CHANGE_CHANNEL_STREAMINFO and IO-control
                // response types, all read from msg.what as set by the receive* callbacks.
                switch (msg.what) {
                    case Camera.CONNECTION_STATE_CONNECTING: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_CONNECTING");

                        // 在相机正在连接时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_CONNECTING);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_CONNECTED: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_CONNECTED");

                        // 在相机连接成功时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null) {
                            // A successful connection restores the full reconnect budget, but only
                            // when a listener is present.
                            cameraDevice.reconnectCount = 0;
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_CONNECTED);
                        } else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_DISCONNECTED: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_DISCONNECTED");

                        // 在相机断开连接时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_DISCONNECTED);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_UNKNOWN_DEVICE: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_UNKNOWN_DEVICE");

                        // 在未知设备响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_UNKNOWN_DEVICE);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_WRONG_PASSWORD: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_WRONG_PASSWORD");

                        // 在密码错误时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_WRONG_PASSWORD);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_TIMEOUT: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_TIMEOUT");

                        // 在连接超时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_TIMEOUT);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case Camera.CONNECTION_STATE_CONNECT_FAILED: {
                        Log.d("kukuri", "UID=" + cameraDevice.uid + "CONNECTION_STATE_CONNECT_FAILED");

                        // 在连接失败时响应
                        if (cameraDevice.mOnStreamInfoUpdate != null)
                            cameraDevice.mOnStreamInfoUpdate.onCameraStatus(cameraDevice.uid, Camera.CONNECTION_STATE_CONNECT_FAILED);
                        else
                            Log.d("DEBUG", "监听器为空！！！！");
                    }
                    break;

                    case STS_CHANGE_CHANNEL_STREAMINFO:
                        Log.d("kukuri", "STS_CHANGE_CHANNEL_STREAMINFO");

                        // Frame rate and resolution come from static fields of the library
                        // classes, not from this message's bundle.
                        if (cameraDevice.mOnStreamInfoUpdate != null) {
                            cameraDevice.mOnStreamInfoUpdate.onFrameRateUpdate(String.valueOf(MediaCodecMonitor
                                    .keepFPS));
                            cameraDevice.mOnStreamInfoUpdate.onFrameResolutionUpdate(String.valueOf(Camera
                                    .view_Width) + "x" + String.valueOf(Camera.view_Height));
                        }
                        break;
                    // Byte 4 of the reply holds the quality; only 1 to 5 are accepted, and they
                    // are reported as 0 to 4. For example, 3 is reported as 2.
                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:
                        if (data != null && data.length > 4) {
                            int quality = data[4];
                            if (quality > 0 && quality < 6) {
                                cameraDevice.mGetVideoQualityCallback.onSuccess(quality - 1);
                            }
                        }
                        break;
                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP:
                        break;
                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP: {
                        if (data != null && data.length > 4) {
                            int videoMode = data[4];
                            // Byte 4 holds the mode; values outside 0 to 3 produce no callback.
                            if (videoMode >= 0 && videoMode <= 3) {
                                cameraDevice.mGetVideoModeCallback.onSuccess(videoMode);
                            }
                        }
                    }
                    break;
                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP:
                        System.out.println("ModifyPassword RESP");
                        if (data != null && data.length > 0) {
                            // The first reply byte is passed as the result code; the callback is
                            // skipped if none is pending.
                            int result = data[0];
                            if (cameraDevice.mSetPasswordCallback != null) {
                                cameraDevice.mSetPasswordCallback.onSuccess(result);
                            }
                        }
                        break;

                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP: {
                        // The list is cleared before parsing, so a reply with no entries leaves an
                        // empty list; callers holding the list from getsWifiAps see it change.
                        cameraDevice.sWifiAps.clear();
                        System.out.println("IOTYPE_USER_IPCAM_GETWIFI_RESP RESP");
                        System.out.println("msg.w=" + msg.toString());
                        System.out.println("msg.w=" + msg.toString());

                        // 前4字节为热点数量，之后每个热点占36字节
                        int size = 0;
                        // The count is little-endian and clamped to what the payload can hold: a
                        // 76-byte reply gives available = (76 - 4) / 36 = 2, so a claimed count of
                        // 5 becomes 2, and a negative count becomes 0.
                        if (data != null && data.length >= 4) {
                            byte[] bySize = new byte[4];
                            System.arraycopy(data, 0, bySize, 0, 4);
                            size = Packet.byteArrayToInt_Little(bySize);
                            int available = (data.length - 4) / 36;
                            if (size < 0) {
                                size = 0;
                            } else if (size > available) {
                                size = available;
                            }
                        }
                        // Entry i is read from offset 4 + 36*i. Access points whose name was
                        // already seen are skipped, so only the first entry with each name is
                        // kept.
                        Set s = new HashSet();
                        for (int i = 0; i < size; i++) {
                            byte[] by = new byte[36];
                            System.arraycopy(data, i * 36 + 4, by, 0, 36);
                            final AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(by);
                            if (s.add(ap.name)) {
                                cameraDevice.sWifiAps.add(ap);
                            }

                        }
                        // The callback gets the device's own list instance, not a copy.
                        if (cameraDevice.mGetWifiListCallback != null)
                            cameraDevice.mGetWifiListCallback.onSuccess(cameraDevice.sWifiAps);

                    }
                    break;

                    case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {

                        System.out.println("IOTYPE_USER_IPCAM_SETWIFI_RESP RESP");
                        if (data != null && data.length > 0) {
                            // The first reply byte is the state passed to the pending set-Wi-Fi
                            // callback.
                            int state = data[0];
                            if (cameraDevice.mSetWifiCallback != null) {
                                cameraDevice.mSetWifiCallback.onSuccess(state);
                            }
                        }
                    }

                    break;

                    case 837:

                        System.out.println("IOTYPE_USER_IPCAM_GETWIFI_RESP RESP");

                        break;
                    // Unhandled codes, such as other IO-control replies from start(), fall through
                    // to the base Handler.
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }

    /**
     * Inner fragment that reads and writes the outer device's camera, monitors, channel and audio
     * flags directly; mCameraDevice is the instance passed in by getView.
     */
    @SuppressLint("ValidFragment")
    public class MonitorFragment extends Fragment implements MediaCodecListener {
        private final int THUMBNAIL_LIMIT_HEIGHT = 720;
        private final int THUMBNAIL_LIMIT_WIDTH = 1280;
        private LinearLayout rlHard;
        private boolean runSoftwareDecode = false;
        private CameraDevice mCameraDevice;

        private LinearLayout rlSoft;
        private View view;
        private FrameLayout root;

        /**
         * Private constructor, so instances come only from getView.
         */
        private MonitorFragment(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.d("kukuri", "onCreateView() called");
            view = inflater.inflate(R.layout.camera_view, container, false);

            // Assigns the outer device's hardMonitor and softMonitor fields, which Unavailable
            // later detaches.
            hardMonitor = (IMonitor) view.findViewById(R.id.hard_monitor);
            softMonitor = (IMonitor) view.findViewById(R.id.soft_monitor);
            rlHard = (LinearLayout) view.findViewById(R.id.rl_hard);
            rlSoft = (LinearLayout) view.findViewById(R.id.rl_soft);
            root = (FrameLayout) view.findViewById(R.id.root);

            hardMonitor.setMediaCodecListener(this);

            // Picks the decoder surface from the current codec mode and sets mMonitor, which
            // start() in onResume relies on.
            setupPortraitView(mSoftCodecCurrent);
            return view;
        }

        @Override
        public void onResume() {
            Log.d("kukuri", "onResume() called");
            super.onResume();
            // Each resume reopens the AV channel and restarts the stream and any audio that was
            // active.
            mCameraDevice.start();
        }

        @Override
        public void onPause() {
            Log.d("kukuri", "onPause() called");
            try {
                // Saves a thumbnail before stopping, so getSnapshot has a file to fall back on
                // while no live frame is available.
                Bitmap bmp = mCameraDevice.getSnapshot();
                if (bmp != null) {
                    bmp = compressImage(bmp);
                    // 921600 is 1280×720; larger images are resized to exactly 1280×720, which can
                    // change their aspect ratio.
                    if (bmp.getWidth() * bmp.getHeight() > 921600) {
                        bmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_LIMIT_WIDTH, THUMBNAIL_LIMIT_HEIGHT, false);
                    }
                    storeImage(bmp, mCameraDevice.uid);
                }
            } catch (Exception e) {
                Log.d("kukuri", "Snapshot not saved.");
                e.printStackTrace();
            }
            // Stops video and audio but keeps the isListening and isSpeaking flags, so the
            // startShow called from onResume restores the same audio.
            if (camera != null) {
                System.out.println("stopShow");
                camera.stopShow(Camera.DEFAULT_AV_CHANNEL);

                if (isListening)
                    camera.stopListening(selectedChannel);
                if (isSpeaking)
                    camera.stopSpeaking(selectedChannel);
            }
            super.onPause();
        }

        /**
         * 销毁视图事件
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            Log.d("kukuri", "onDestroyView() called");
            // Also detaches the active monitor, since its view is being destroyed.
            if (camera != null) {
                camera.stopShow(Camera.DEFAULT_AV_CHANNEL);
                mMonitor.deattachCamera();

                if (isListening)
                    camera.stopListening(selectedChannel);
                if (isSpeaking)
                    camera.stopSpeaking(selectedChannel);
            }
        }

        /**
         * 断开视图事件
         */
        @Override
        public void onDetach() {
            Log.d("kukuri", "onDetach() called.");
            super.onDetach();
        }

        /**
         * 断开连接
         */
        public void disconnect() {
            // Delegates to the device teardown, which unregisters the listener and disconnects.
            mCameraDevice.disconnect();
        }

        // region Snapshot Helper Functions

        /**
         * 压缩快照
         */
        private Bitmap compressImage(Bitmap image) {
            // Same JPEG quality-5 round trip as the outer compressImage.
            ByteArrayOutputStream baos;
            ByteArrayInputStream swapStream;
            Bitmap bitmap = null;
            try {
                baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 5, baos);

                swapStream = new ByteArrayInputStream(baos.toByteArray());

                bitmap = BitmapFactory.decodeStream(swapStream, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * 存储快照
         */
        private void storeImage(Bitmap image, String uuid) {
            if (image != null) {
                // Resolves the file against the fragment's activity rather than the device's
                // context.
                File pictureFile = getOutputMediaFile(getActivity(), uuid);
                if (pictureFile == null) {
                    Log.d(TAG, "Error creating media file, check storage permissions: ");
                    return;
                }

                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    image.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                } catch (IOException e) {
                    Log.d(TAG, "Error accessing file: " + e.getMessage());
                }
            }
        }

        // endregion

        @Override
        public void Unavailable() {
            // Triggered through the MediaCodecListener registered on the hard monitor; the flag
            // makes the fallback run once. Both monitors are detached before the stream restarts
            // with software decoding.
            if (!unavailable) {
                unavailable = true;
                mSoftCodecCurrent = true;
                if (mCameraDevice.hardMonitor != null)
                    mCameraDevice.hardMonitor.deattachCamera();
                if (mCameraDevice.softMonitor != null)
                    mCameraDevice.softMonitor.deattachCamera();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stream is stopped on the UI thread and restarted in software mode
                        // 1000 ms later through the device handler, and setupPortraitView(true)
                        // then attaches the soft monitor.
                        if (camera != null) {
                            camera.stopShow(selectedChannel);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    camera.startShow(selectedChannel, true, true);
                                    setupPortraitView(true);
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }

        @Override
        public void zoomSurface(float newZoom) {

        }

        /**
         * Sets mSoftCodecCurrent to exactly swDec, shows the matching layout, hides the other and
         * makes that monitor the device's mMonitor.
         */
        private void setupPortraitView(boolean swDec) {
            mSoftCodecCurrent = false;

            if (swDec == true) {
                mSoftCodecCurrent = true;
            }

            // Only the hardware path clears its frame queue and registers this fragment for
            // decoder-failure callbacks.
            if (!swDec) {
                rlHard.setVisibility(View.VISIBLE);
                rlSoft.setVisibility(View.GONE);

                hardMonitor = (IMonitor) view.findViewById(R.id.hard_monitor);
                hardMonitor.setMaxZoom(3);
                hardMonitor.enableDither(camera.mEnableDither);
                hardMonitor.attachCamera(camera, selectedChannel);
                hardMonitor.cleanFrameQueue();
                hardMonitor.setMediaCodecListener(this);
                mCameraDevice.setMonitor(hardMonitor);
            } else {
                rlSoft.setVisibility(View.VISIBLE);
                rlHard.setVisibility(View.GONE);

                softMonitor = (IMonitor) view.findViewById(R.id.soft_monitor);
                softMonitor.setMaxZoom(3);
                softMonitor.enableDither(camera.mEnableDither);
                softMonitor.attachCamera(camera, selectedChannel);
                mCameraDevice.setMonitor(softMonitor);
            }

            // Before layout, the root view reports 0 by 0, so in onCreateView rescaling is
            // normally skipped; it runs on the later software switch once the view has a size.
            int videoWidth = root.getWidth();
            int videoHeight = root.getHeight();
            System.out.println("width=" + videoWidth
                    + "====height=" + videoHeight);

            if (videoWidth != 0 && videoHeight != 0) {

                System.out.println("width=" + view.findViewById(R.id.soft_monitor).getWidth()
                        + "====height=" + view.findViewById(R.id.soft_monitor).getHeight());
                reScaleMonitor();
            }
        }

        @Override
        public void monitorIsReady() {

        }

        private void reScaleMonitor() {
            // Without a received frame the size is 0 and the surface keeps its layout size.
            if (mVideoHeight != 0 && mVideoWidth != 0) {
                SurfaceView view;
                if (mSoftCodecCurrent) {
                    view = (SurfaceView) softMonitor;
                } else {
                    view = (SurfaceView) hardMonitor;
                }
                // The surface is set to the video size in pixels, for example 1280×720, and then
                // re-applied on the UI thread so the layout updates.
                view.getLayoutParams().width = mVideoWidth;
                view.getLayoutParams().height = mVideoHeight;
                final SurfaceView finalView = view;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalView.setLayoutParams(finalView.getLayoutParams());
                    }
                });
            }
        }
    }

    /**
     * Same thumbnail save and stop sequence as MonitorFragment.onPause, and it also detaches
     * mMonitor; mMonitor must have been set, or the detach call fails.
     */
    @Override
    public void stopShow() {
        try {
            Bitmap bmp = getSnapshot();
            if (bmp != null) {
                bmp = compressImage(bmp);
                // Caps the thumbnail at 1280×720 = 921600 pixels, as in onPause.
                if (bmp.getWidth() * bmp.getHeight() > 921600) {
                    bmp = Bitmap.createScaledBitmap(bmp, THUMBNAIL_LIMIT_WIDTH, THUMBNAIL_LIMIT_HEIGHT, false);
                }
                storeImage(bmp, uid);
            }
        } catch (Exception e) {
            Log.d("kukuri", "Snapshot not saved.");
            e.printStackTrace();
        }
        // The audio flags are kept, so a later startShow restarts the same audio.
        if (camera != null) {
            System.out.println("stopShow");
            camera.stopShow(Camera.DEFAULT_AV_CHANNEL);
            mMonitor.deattachCamera();

            if (isListening)
                camera.stopListening(selectedChannel);
            if (isSpeaking)
                camera.stopSpeaking(selectedChannel);
        }
    }

    /**
     * One pending callback per request kind; a new request overwrites the previous one, and a
     * reply always goes to the latest.
     */
    private AsyncCallback<ArrayList<AVIOCTRLDEFs.SWifiAp>> mGetWifiListCallback;
    private AsyncCallback<Integer> mSetWifiCallback;
    private AsyncCallback<Integer> mGetVideoQualityCallback;
    private AsyncCallback<Integer> mSetPasswordCallback;
    private AsyncCallback<Integer> mGetVideoModeCallback;
    /**
     * Filled by the GETWIFI_RESP handler with access points deduplicated by name.
     */
    private ArrayList<AVIOCTRLDEFs.SWifiAp> sWifiAps = new ArrayList<>();

    /**
     * Returns the live list that the next Wi-Fi reply clears and refills.
     */
    public ArrayList<AVIOCTRLDEFs.SWifiAp> getsWifiAps() {
        return sWifiAps;
    }

    /**
     * Replacing the list means the next Wi-Fi reply clears and fills the new list instead.
     */
    public void setsWifiAps(ArrayList<AVIOCTRLDEFs.SWifiAp> sWifiAps) {
        this.sWifiAps = sWifiAps;
    }
}
