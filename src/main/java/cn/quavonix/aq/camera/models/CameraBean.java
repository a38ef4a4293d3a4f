/*
 * Holds one camera's stored record (id, uid, password, title, place) plus UI state. It converts
 * that record from JSON and into JSON bodies for add, update, remove and password-change requests.
 * It also adapts a TUTK IpCamera to the protocol Camera interface. initCameraDevice builds the
 * device from the current title, uid and password with the fixed user "admin". Every device method
 * except reconnect and disConnect uses the device without a null check, so initCameraDevice must
 * run first. Device callbacks are wrapped: success values pass through unchanged, and every
 * failure becomes a CommandError around a fresh BaseError, so handlers learn nothing about the
 * cause.
 */
package cn.quavonix.aq.camera.models;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;

import cn.quavonix.aq.camera.protocol.BaseError;
import cn.quavonix.aq.camera.protocol.CommandCompletionHandler;
import cn.quavonix.aq.camera.protocol.CommandError;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.ipcam.CameraDevice;
import com.tutk.ipcam.IpCamera;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraBean implements cn.quavonix.aq.camera.protocol.Camera {

    private String id;
    private String uid;
    private String psd;
    private String title;
    private int status;

    /**
     * Marked transient so serialization leaves out the live device connection.
     */
    private transient IpCamera mCameraDevice;
    private Object tag;
    private boolean isShown;
    private String place;

    public CameraBean() {
    }

    /**
     * Each key is read in its own try block, so a missing key leaves only that field null and the
     * other fields still load. Place, status and isShown are not read from the JSON.
     */
    public CameraBean(JSONObject jsonObject) {
        try {
            this.id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.uid = jsonObject.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.psd = jsonObject.getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void initCameraDevice(Context ctx) {
        // Title, uid and psd are captured at this moment. Later setters do not reach the device
        // until reconnect pushes them again through reInit.
        mCameraDevice = new CameraDevice(ctx, title, uid, "admin", psd);
    }

    public void initCameraDevice(Context ctx, cn.quavonix.aq.camera.protocol.Camera.OnStreamInfoUpdate onStreamInfoUpdate) {
        mCameraDevice = new CameraDevice(ctx, title, uid, "admin", psd);
        // Attaches the stream listener right after creation, because setOnStreamInfoUpdate needs
        // the device to exist.
        setOnStreamInfoUpdate(onStreamInfoUpdate);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }

    @Override
    public Fragment getView() {
        return mCameraDevice.getView();
    }

    @Override
    public Bitmap getSnapShot() {
        return mCameraDevice.getSnapshot();
    }

    @Override
    public void record(int time, String fName, final RecordingCallback lis) {
        mCameraDevice.record(time, fName, new IpCamera.RecordingCallback() {
            @Override
            public void onRecordStart() {
                lis.onRecordStart();
            }

            @Override
            public void onRecordFinished() {
                lis.onRecordFinished();
            }
        });
    }

    @Override
    public void listen() {
        mCameraDevice.listen();
    }

    @Override
    public void speak() {
        mCameraDevice.speak();
    }

    @Override
    public void mute() {
        mCameraDevice.mute();
    }

    @Override
    public void setOnStreamInfoUpdate(final cn.quavonix.aq.camera.protocol.Camera.OnStreamInfoUpdate lis) {
        // Bridges the device's callback type to the protocol one by forwarding each of the four
        // events unchanged.
        mCameraDevice.setOnStreamInfoUpdate(new IpCamera.OnStreamInfoUpdate() {
            @Override
            public void onFrameRateUpdate(String s) {
                lis.onFrameRateUpdate(s);
            }

            @Override
            public void onFrameResolutionUpdate(String s) {
                lis.onFrameResolutionUpdate(s);
            }

            @Override
            public void onCameraConnected() {
                lis.onCameraConnected();
            }

            @Override
            public void onCameraStatus(String id, int status) {
                lis.onCameraStatus(id, status);
            }
        });
    }

    @Override
    public void reconnect() {
        // Does nothing before initCameraDevice. Calling reInit before reconnect makes edited
        // title, uid or password take effect on the new connection.
        if (mCameraDevice != null) {
            mCameraDevice.reInit(getTitle(), getUid(), getPsd());
            mCameraDevice.reconnect();
        }
    }

    @Override
    public void setPassword(String oldPassword, String newPassword, final CommandCompletionHandler<Integer> cb) {
        // Only the device is asked to change its password. The bean's psd field stays as it was,
        // and the server request is built separately by toChangePasswordParam.
        mCameraDevice.setPassword(oldPassword, newPassword, new IpCamera.AsyncCallback<Integer>() {
            @Override
            public void onSuccess(Integer re) {
                cb.onCompletion(re);
            }

            @Override
            public void onFailed() {
                cb.onFailed(new CommandError(new BaseError()));
            }
        });
    }

    @Override
    public void getVideoQuality(final CommandCompletionHandler<Integer> cb) {
        mCameraDevice.getVideoQuality(new IpCamera.AsyncCallback<Integer>() {
            @Override
            public void onSuccess(Integer re) {
                cb.onCompletion(re);
            }

            @Override
            public void onFailed() {
                cb.onFailed(new CommandError(new BaseError()));
            }
        });
    }

    @Override
    public void setVideoQuality(int videoQuality) {
        // The change is sent with no callback, so a caller cannot learn whether the device applied
        // it; the same holds for setVideoMode.
        mCameraDevice.setVideoQuality(videoQuality);
    }

    @Override
    public void getVideoMode(final CommandCompletionHandler<Integer> cb) {
        mCameraDevice.getVideoMode(new IpCamera.AsyncCallback<Integer>() {
            @Override
            public void onSuccess(Integer re) {
                cb.onCompletion(re);
            }

            @Override
            public void onFailed() {
                cb.onFailed(new CommandError(new BaseError()));
            }
        });
    }

    @Override
    public void setVideoMode(int mode) {
        mCameraDevice.setVideoMode(mode);
    }

    @Override
    public void getWifiList(final CommandCompletionHandler<ArrayList<AVIOCTRLDEFs.SWifiAp>> cb) {
        mCameraDevice.getWifiList(new IpCamera.AsyncCallback<ArrayList<AVIOCTRLDEFs.SWifiAp>>() {
            @Override
            public void onSuccess(ArrayList<AVIOCTRLDEFs.SWifiAp> re) {
                cb.onCompletion(re);
            }

            @Override
            public void onFailed() {
                cb.onFailed(new CommandError(new BaseError()));
            }
        });
    }

    @Override
    public void setWifi(AVIOCTRLDEFs.SWifiAp ap, String password, final CommandCompletionHandler<Integer> cb) {
        mCameraDevice.setWifi(ap, password, new IpCamera.AsyncCallback<Integer>() {
            @Override
            public void onSuccess(Integer re) {
                cb.onCompletion(re);
            }

            @Override
            public void onFailed() {
                cb.onFailed(new CommandError(new BaseError()));
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * org.json's put removes the key when the value is null. With place null and uid "X", title
     * "T", password "P", the body is {"uid":"X","title":"T","password":"P"}.
     */
    public String toAddParam() {
        JSONObject jsParam = new JSONObject();
        try {
            jsParam.put("uid", uid);
            jsParam.put("title", title);
            jsParam.put("password", psd);
            jsParam.put("place", place);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParam.toString();
    }

    public String toRemoveParam() {
        JSONObject jsParam = new JSONObject();
        try {
            // Only the uid identifies the camera to remove.
            jsParam.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParam.toString();
    }

    /**
     * Same as the add body plus the id, so the server record can be matched by id.
     */
    public String toUpdateParam() {
        JSONObject jsParam = new JSONObject();
        try {
            jsParam.put("uid", uid);
            jsParam.put("title", title);
            jsParam.put("password", psd);
            jsParam.put("place", place);
            jsParam.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParam.toString();
    }

    public void stopShow() {
        mCameraDevice.stopShow();
    }

    /**
     * Sends the psw argument, not the stored psd. The stored field is left unchanged.
     */
    public String toChangePasswordParam(String psw) {
        JSONObject jsParam = new JSONObject();
        try {
            jsParam.put("uid", uid);
            jsParam.put("password", psw);
            jsParam.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParam.toString();
    }

    public void disConnect() {
        // Unlike stopShow, this is safe to call before initCameraDevice.
        if (mCameraDevice != null) mCameraDevice.disconnect();
    }
}
