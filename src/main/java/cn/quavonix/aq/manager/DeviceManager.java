/*
 * Sends device commands (include, exclude, abort, list, control, update, remove failed node) over
 * a ConnectionEntity as requests tagged with a numeric call id. Each sender adds a flag string to
 * connectionEntity.flags, registers a ResponseHandler under the call id in
 * connectionEntity.mReqRspHashMap, and then calls SendCommand. The matching response callback
 * removes the flag. It treats a reply as successful only when its JSON has code 0 and message
 * "Success". Most callbacks report the outcome through iConnectionEntity.onBoxMessageOver, and
 * some also notify a static listener that the latest caller set. The list reply rebuilds
 * SystemConstant.deviceBeanHashMap.
 */
package cn.quavonix.aq.manager;

import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;
import com.tutk.p2p.ResponseHandler.ResponseCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton manager. Its listener fields are static, so every caller shares them.
 */
public class DeviceManager extends BaseManager {

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates the single instance exactly once.
	 */
	private static class DeviceManagerInstance {
		private static final DeviceManager instance = new DeviceManager();
	}

	private DeviceManager() {}

	public static DeviceManager getInstance() {
		return DeviceManagerInstance.instance;
	}

	private String Tag = "DeviceManager";

	/**
	 * Starts at the current epoch second and steps up until the id is not a pending key. Example:
	 * at second 500 with 500 and 501 pending, it returns 502. It only reads the map and does not
	 * reserve the id, so callers put their handler straight after calling it.
	 */
	private static long nextCallId(ConnectionEntity connectionEntity) {
		long callid = System.currentTimeMillis() / 1000L;
		while (connectionEntity.mReqRspHashMap.containsKey(callid)) {
			callid++;
		}
		return callid;
	}

	/**
	 * Include listener. Success replies to StartInclude, StartExclude and RemoveFailedNode all
	 * call it with 0. Because it is static, the most recent two-argument StartInclude caller
	 * receives those results.
	 */
	private static IncludeCallBack includeCallBackCallBack;

	public static interface IncludeCallBack {
		public void onIncludeResponseCallBack(int result);
	}

	// 开始配网
	public boolean StartInclude(ConnectionEntity connectionEntity) {
		// Sends with an empty JSON body and leaves the include listener as it was, so any earlier
		// listener still hears the result.
		log(Tag, "StartInclude");
		connectionEntity.flags.add("DEVICEINCLUDE");
		// The call id starts at epoch seconds and is moved past any key still pending in
		// mReqRspHashMap, so requests within the same second keep their own handlers.
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceStartIncludeCallBack);
		// The handler is registered before sending so a fast reply finds it; it is removed again
		// if the send fails. The flag is removed on that path too.
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.StartInclude", "{}", callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			connectionEntity.flags.remove("DEVICEINCLUDE");
			return false;
		}
		return true;
	}

	// 开始配网
	public boolean StartInclude(ConnectionEntity connectionEntity, IncludeCallBack callBack) {
		log(Tag, "StartInclude");
		// Replacing the listener here means a reply still pending from an earlier include reaches
		// this callback instead.
		includeCallBackCallBack = callBack;
		connectionEntity.flags.add("DEVICEINCLUDE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceStartIncludeCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.StartInclude", "{}", callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	// 退出配网
	public boolean StartExclude(ConnectionEntity connectionEntity) {
		log(Tag, "StartExclude");
		// DEVICEEXCLUDE marks an exclude in progress until the reply arrives. Its success is
		// reported through the include listener.
		connectionEntity.flags.add("DEVICEEXCLUDE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceStartExcludeCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.StartExclude", "{}", callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	// 停止入网
	public boolean AbortInclusionExclusion(ConnectionEntity connectionEntity) {
		log(Tag, "AbortInclusionExclusion");
		// ABORTMODE is cleared by the reply. Nothing is reported to iConnectionEntity or any
		// listener.
		connectionEntity.flags.add("ABORTMODE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceAbortInclusionExclusionCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.AbortInclusionExclusion", "{}", callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	// 同步设备列表
	public boolean List(ConnectionEntity connectionEntity) {
		// Requests every channel matching the address pattern, and the reply callback replaces the
		// whole cached device map.
		connectionEntity.flags.add("DEVICELIST");
		long callid = nextCallId(connectionEntity);
		JSONObject obj = new JSONObject();
		try {
			obj.put("address", "zwave://0/27/*/*");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceListCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.List", obj.toString(), callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);

			return false;

		}
		return true;
	}

	// 同步设备列表
	public boolean List(ConnectionEntity connectionEntity, int n) {
		connectionEntity.flags.add("DEVICELIST");
		// Here the caller's n sets the id instead of nextCallId. Example: at second 1000, n = 2
		// gives 1002 and n = 0 gives 1000. Distinct n values keep several lists sent in one second
		// apart.
		long callid = System.currentTimeMillis() / 1000L;
		if (n != 0) {
			callid += n;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("address", "zwave://0/27/*/*");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceListCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.List", obj.toString(), callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);

			return false;

		}
		return true;
	}

	public static interface ControlCallBack {
		public void onControlResponseCallBack(int result);
	}

	/**
	 * Shared control listener. It is overwritten by each Control call, so the latest caller
	 * receives the result of any pending control reply.
	 */
	private static ControlCallBack controlCallBack;

	// 控制设备开关
	public boolean Control(ConnectionEntity connectionEntity, String params, ControlCallBack callBack) {
		// params is sent verbatim as the JSON request body.
		log(Tag, "Control. params = " + params);
		controlCallBack = callBack;
		connectionEntity.flags.add("DEVICECONTROL");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceControlCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.Control", params, callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	public static interface UpdateCallBack {
		public void onUpdateResponseCallBack(int result);
	}

	/**
	 * This overload keeps updateCallBack unchanged, so a listener from an earlier three-argument
	 * Update still receives this reply's result.
	 */
	public boolean Update(ConnectionEntity connectionEntity, String params) {
		log(Tag, "Update. params = " + params);
		connectionEntity.flags.add("DEVICEUPDATE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceUpdateCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.Update", params, callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	private static UpdateCallBack updateCallBack;

	// 修改设备信息
	public boolean Update(ConnectionEntity connectionEntity, String params, UpdateCallBack callBack) {
		log(Tag, "Update. params = " + params);
		// Overwrites the shared update listener for all pending update replies.
		updateCallBack = callBack;
		connectionEntity.flags.add("DEVICEUPDATE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceUpdateCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);

		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.Update", params, callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	/**
	 * Sends params verbatim under the REMOVEFAILEDNODE flag. The reply is handled by
	 * mDeviceRemoveFailedNodeCallBack.
	 */
	public boolean RemoveFailedNode(ConnectionEntity connectionEntity, String params) {
		log(Tag, "StartExclude");
		connectionEntity.flags.add("REMOVEFAILEDNODE");
		long callid = nextCallId(connectionEntity);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mDeviceRemoveFailedNodeCallBack);
		connectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		if (!SendCommand(connectionEntity, connectionEntity.getUid(), "DeviceManager.RemoveFailedNode", params, callid)) {
			connectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}

	/**
	 * The flag is removed first, whatever the reply holds. error stays -1 unless the reply parses
	 * and succeeds. On failure or malformed JSON the include listener is not called, and only
	 * onBoxMessageOver sees -1.
	 */
	private ResponseCallback mDeviceStartIncludeCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			connectionEntity.flags.remove("DEVICEINCLUDE");
			int error = -1;
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				int code = obj.getInt("code");
				String responseMessage = obj.getString("message");
				if (code == 0 && "Success".equals(responseMessage)) {
					if (DeviceManager.includeCallBackCallBack != null)
						DeviceManager.includeCallBackCallBack.onIncludeResponseCallBack(0);
					error = 0;
				} else {
					log(Tag, "DeviceManager.Include fail: " + responseMessage);
				}
			} catch (Exception e) {

			}

			// Reports under DEVICEINCLUDE with no payload, whether the reply succeeded or failed.
			if (null != connectionEntity.iConnectionEntity)
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICEINCLUDE", null);

		}
	};

	/**
	 * Same flow as the include callback. Success goes to the include listener, and the outcome is
	 * reported under DEVICEEXCLUDE.
	 */
	private ResponseCallback mDeviceStartExcludeCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.StartExclude get response=" + data);
			connectionEntity.flags.remove("DEVICEEXCLUDE");
			int error = -1;
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				int code = obj.getInt("code");
				String responseMessage = obj.getString("message");
				if (code == 0 && "Success".equals(responseMessage)) {
					if (DeviceManager.includeCallBackCallBack != null)
						DeviceManager.includeCallBackCallBack.onIncludeResponseCallBack(0);
					error = 0;
				}
			} catch (Exception e) {

			}

			if (null != connectionEntity.iConnectionEntity) {
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICEEXCLUDE", null);
			}
		}
	};

	/**
	 * Only logs and clears the abort flag. The reply body is not parsed.
	 */
	private ResponseCallback mDeviceAbortInclusionExclusionCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.AbortInclusionExclusion get response=" + data);
			connectionEntity.flags.remove("ABORTMODE");
		}
	};

	// 同步设备列表的返回
	private ResponseCallback mDeviceListCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.List get response=" + data);
			connectionEntity.flags.remove("DEVICELIST");
			int error = -1;
			String responseMessage;
			try {
				JSONObject obj = new JSONObject(data);
				int code = obj.getInt("code");
				responseMessage = obj.getString("message");
				if (code == 0 && "Success".equals(responseMessage)) {
					JSONObject result = obj.getJSONObject("result");
					JSONArray jsonArray = result.getJSONArray("channels");

					// Created on first use and cleared otherwise, so devices missing from the
					// reply drop out. If a channel throws while being parsed, the entries added
					// before it stay in the map and error remains -1.
					if (SystemConstant.deviceBeanHashMap == null) {
						SystemConstant.deviceBeanHashMap = new HashMap<>();
					} else {
						SystemConstant.deviceBeanHashMap.clear();
					}
					System.out.println("jsonArray=" + jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						System.out.println("ADD");
						DeviceBean mDeviceBean = new DeviceBean(jsonArray.getJSONObject(i));
						System.out.println(mDeviceBean.toString());
						// Keyed by address. A later channel with the same address replaces the
						// earlier one.
						SystemConstant.deviceBeanHashMap.put(mDeviceBean.getAddress(), mDeviceBean);
					}
					error = 0;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reports 0 only when the reply succeeded and was parsed.
			if (null != connectionEntity.iConnectionEntity)
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICELIST", null);
		}
	};

	// 设备控制命令的返回
	private ResponseCallback mDeviceControlCallBack = new ResponseCallback() {

		// The control listener gets 0 on success and -1 both for a non-success reply and for a
		// parse error. onBoxMessageOver gets the same error value.
		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.Control get response=" + data);
			connectionEntity.flags.remove("DEVICECONTROL");
			int error = -1;
			try {
				JSONObject obj = new JSONObject(data);
				int code = obj.getInt("code");
				String message = obj.getString("message");
				if (code == 0 && "Success".equals(message)) {
					if (controlCallBack != null)
						controlCallBack.onControlResponseCallBack(0);
					error = 0;
				} else {
					if (controlCallBack != null)
						controlCallBack.onControlResponseCallBack(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (controlCallBack != null)
					controlCallBack.onControlResponseCallBack(-1);
			}
			if (null != connectionEntity.iConnectionEntity) {
				// Reports 0 only when the reply succeeded.
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICECONTROL", null);
			}
		}
	};

	/**
	 * The update listener receives 0 on success, -1 for a reply whose code or message is not a
	 * success, and -2 when parsing throws. onBoxMessageOver only distinguishes 0 from -1.
	 */
	private ResponseCallback mDeviceUpdateCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.Update get response=" + data);
			connectionEntity.flags.remove("DEVICEUPDATE");
			int error = -1;
			try {
				JSONObject obj = new JSONObject(data);
				int code = obj.getInt("code");
				String message = obj.getString("message");
				if (code == 0 && "Success".equals(message)) {

					if (updateCallBack != null)
						updateCallBack.onUpdateResponseCallBack(0);
					error = 0;
				} else {
					if (updateCallBack != null)
						updateCallBack.onUpdateResponseCallBack(-1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (updateCallBack != null)
					updateCallBack.onUpdateResponseCallBack(-2);
			}

			if (null != connectionEntity.iConnectionEntity)
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICEUPDATE", null);

		}
	};

	/**
	 * Clears REMOVEFAILEDNODE and signals success through the include listener. The outcome
	 * reaches onBoxMessageOver under the DEVICEEXCLUDE tag, so receivers see it as an exclude
	 * result.
	 */
	private ResponseCallback mDeviceRemoveFailedNodeCallBack = new ResponseCallback() {

		@Override
		public void onResponseCallback(final ConnectionEntity connectionEntity, String data) {
			log(Tag, "DeviceManager.StartExclude get response=" + data);
			connectionEntity.flags.remove("REMOVEFAILEDNODE");
			int error = -1;
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				int code = obj.getInt("code");
				String responseMessage = obj.getString("message");
				if (code == 0 && "Success".equals(responseMessage)) {
					if (DeviceManager.includeCallBackCallBack != null)
						DeviceManager.includeCallBackCallBack.onIncludeResponseCallBack(0);
					error = 0;
				}
			} catch (Exception e) {

			}

			if (null != connectionEntity.iConnectionEntity) {
				connectionEntity.iConnectionEntity.onBoxMessageOver(error, "DEVICEEXCLUDE", null);
			}
		}
	};

}
