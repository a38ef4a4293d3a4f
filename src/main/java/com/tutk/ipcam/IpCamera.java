/*
 * Declares what a camera client offers: live view control, talk and mute, recording, video and
 * Wi-Fi settings, password change, snapshots and a Fragment to show the stream. Queries and
 * changes that need the device's answer report through AsyncCallback, not a return value.
 * Recording reports start and end through RecordingCallback, and status, frame rate and resolution
 * go to the listener set with setOnStreamInfoUpdate.
 */
package com.tutk.ipcam;

import android.app.Fragment;
import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

public interface IpCamera {
	void listen();

	void disconnect();

	void reconnect();

	void speak();

	void stopShow();

	void record(int channel, String path, RecordingCallback callback);

	void mute();

	void getVideoQuality(AsyncCallback<Integer> callback);

	void setVideoQuality(int quality);

	void getVideoMode(AsyncCallback<Integer> callback);

	void setVideoMode(int mode);

	void getWifiList(AsyncCallback<ArrayList<AVIOCTRLDEFs.SWifiAp>> callback);

	void setWifi(AVIOCTRLDEFs.SWifiAp stAp, String wifiPsw, AsyncCallback<Integer> callback);

	void setPassword(String oldPsw, String newPsw, AsyncCallback<Integer> callback);

	Bitmap getSnapshot();

	void reInit(String UID, String user, String psw);
	
	Fragment getView();

	void setOnStreamInfoUpdate(OnStreamInfoUpdate lisenter);

	public static interface RecordingCallback {
		void onRecordStart();

		void onRecordFinished();
	}

	/**
	 * onFailed has no arguments, so a caller learns only that the request failed, not why.
	 */
	public static interface AsyncCallback<T> {
		void onSuccess(T result);

		void onFailed();
	}

	public static interface VideoQuality {
	}

	public static interface OnStreamInfoUpdate {
		void onCameraStatus(String msg, int status);

		void onFrameRateUpdate(String frameRate);

		void onFrameResolutionUpdate(String FrameWidth);

		void onCameraConnected();
	}
}
