/*
 * Declares what the app can ask of a camera device: audio listen, speak and mute, reconnecting,
 * recording with start and finish callbacks, a snapshot bitmap and a view fragment, plus password,
 * Wi-Fi and video settings. The getters, getWifiList, setPassword and setWifi answer
 * asynchronously through a CommandCompletionHandler, with either a result or a CommandError.
 * setVideoMode and setVideoQuality take no handler, so they report nothing back. Connection,
 * status, resolution and frame-rate changes go to the listener registered through
 * setOnStreamInfoUpdate.
 */
package cn.quavonix.aq.camera.protocol;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public interface Camera
{
	public static final String DEVICE_TYPE = "Camera";
	
	public interface OnStreamInfoUpdate
	{
		public void onCameraConnected();
		public void onCameraStatus(String cameraName, int status);
		public void onFrameResolutionUpdate(String resolution);
		public void onFrameRateUpdate(String frameRate);
	}
	
	void listen();
	void speak();
	void mute();
	void reconnect();
	
	void setOnStreamInfoUpdate(OnStreamInfoUpdate listener);
	
	public interface RecordingCallback
	{
		public void onRecordStart();
		public void onRecordFinished();
	}
	
	void record(int recordType, String uid, RecordingCallback callback);
	Bitmap getSnapShot();
	Fragment getView();
	
	void setPassword(String password, String confirmPassword, CommandCompletionHandler<Integer> listener);
	void setWifi(AVIOCTRLDEFs.SWifiAp wifi, String password, CommandCompletionHandler<Integer> listener);
	void getWifiList(CommandCompletionHandler<ArrayList<AVIOCTRLDEFs.SWifiAp>> listener);
	
	void setVideoMode(final int mode);
	void getVideoMode(CommandCompletionHandler<Integer> listener);
	void setVideoQuality(final int quality);
	void getVideoQuality(CommandCompletionHandler<Integer> listener);
}
