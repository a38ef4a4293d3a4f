/*
 * Sends system-level commands to a device over a peer-to-peer connection and hands each JSON reply
 * to a listener supplied by the caller. Each request method builds a ResponseHandler that points
 * at one of the ResponseCallback fields, stores it in a request map under a call id, and then
 * calls SendCommand with a command name and JSON params. If the send fails, it removes that entry
 * and returns false. The first two requests take the map and id from their caller. The rest use
 * the connection's own map and derive the id from the clock. Listeners sit in one field per kind
 * of request, and each call of that kind replaces the field, so a reply always reaches whichever
 * listener was stored most recently.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;
import com.tutk.p2p.ResponseHandler.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * log and SendCommand come from BaseManager, and every request method below relies on both of
 * them.
 */
public class SystemManager extends BaseManager{
	/**
	 * Prefixes every log line written here, including the raw reply text that each callback logs
	 * before parsing it.
	 */
	private String Tag = "SystemManager";
	
	/**
	 * 获取设备信息 回调
	 */
	public interface GetInfoCallBack{
		/**
		 * 获取设备信息 回调
		 */
		public void onGetInfoResponseCallBack(int code, String firmware_version);
		
	}
	
	/**
	 * The holder class is initialised only when getInstance first touches it, so the single
	 * instance is built once and lazily.
	 */
	private static class SystemManagerInstance{
		private static final SystemManager instance = new SystemManager();
	}

	/**
	 * Because the constructor is private, getInstance is the only way in, and the callback and
	 * listener fields below exist exactly once.
	 */
	private SystemManager(){
		
	}
	
	public static SystemManager getInstance(){
		return SystemManagerInstance.instance;
	}
	
	/**
	 * 升级firmware
	 */
	public boolean UpdateFirmware(ConnectionEntity mConnectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap, String UID, String params, long callid){
		// Unlike the later requests, the caller supplies both the request map and callid here, so
		// keeping ids distinct in that map is the caller's job; HashMap.put with a reused id
		// replaces the earlier handler.
		log(Tag, "UpdateFirmware. UID = " + UID + ", params = " + params);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerUpdateFirmwareCallBack);
		// The handler is put in the map before the command goes out, so it is already there when a
		// reply comes back.
		mReqRspHashMap.put(callid, mResponseHandler);
		
		// On a failed send the entry is removed so no handler waits for a reply that cannot come.
		// A true result only means SendCommand succeeded, not that the device accepted the
		// upgrade.
		if(!SendCommand(mConnectionEntity, UID, "SystemManager.UpdateFirmware", params, callid)) {
			mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * Reply handling for UpdateFirmware is logging only; no result is passed back to any caller.
	 */
	private ResponseCallback mSystemManagerUpdateFirmwareCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.UpdateFirmware get response=" + response);
		}
	};
	
	/**
	 * 确认更新固件
	 */
	public boolean ConfirmUpgrade(ConnectionEntity mConnectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap, String UID, String params, long callid){
		// Sends the same command name as ConfirmUpgradeFirmware further down, but it takes its map
		// and id from the caller and reports no result.
		log(Tag, "ConfirmUpgrade. UID = " + UID + ", params = " + params);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerConfirmUpgradeCallBack);
		mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, UID, "SystemManager.ConfirmUpgradeFirmware", params, callid)) {
			mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * Logs the reply and does nothing else.
	 */
	private ResponseCallback mSystemManagerConfirmUpgradeCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.ConfirmUpgrade get response=" + response);
		}
	};

	/**
	 * 获取设备信息
	 */
	private static GetInfoCallBack getInfoCallBack;
	public boolean GetInfo(ConnectionEntity mConnectionEntity, GetInfoCallBack getInfoCallBack){
		// This field is static and shared by every GetInfo call. If a second call comes before the
		// first reply, both replies go to the newer listener.
		this.getInfoCallBack = getInfoCallBack;
		log(Tag, "GetInfo. UID = " + mConnectionEntity.getUid());
		// The key is the time in milliseconds. Two requests on one connection within the same
		// millisecond get the same key, and the second put replaces the first handler.
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerGetInfoCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		// GetInfo needs no arguments, so params is the empty JSON object "{}".
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.GetInfo", "{}", callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * Expects a reply like {"code":0,"message":"Success","result":{"firmware_version":...}}. Any
	 * other reply, or one missing a key, is only logged or printed and never reaches the listener.
	 */
	private ResponseCallback mSystemManagerGetInfoCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.GetInfo get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				// Both tests must hold, and the string match is case-sensitive. For example, code
				// 0 with message "success" counts as failure, so the listener is not called.
				if(code == 0 && "Success".equals(message)){
					JSONObject mRoot1 = mRoot0.getJSONObject("result");
					String firmware_version = mRoot1.getString("firmware_version");
					// A null listener is allowed, and the reply is then only logged.
					if(getInfoCallBack != null){
						getInfoCallBack.onGetInfoResponseCallBack(code, firmware_version);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	
	/**
	 * Set by ExecuteShellScript and read by mSystemManagerExecuteShellScriptCallBack. It is an
	 * instance field, but the class has only one instance.
	 */
	private onReboot onRebootCallBack;
	public interface onReboot{
		public void onRebootCallBack(int code);
	}
	
	/**
	 * Both Update and UpdateUser assign this field, so whichever of them ran last decides who
	 * hears the UpdateUser reply.
	 */
	private ModifyPassword onModifyPassword;
	public interface ModifyPassword{
		public void onModifyPasswordCallBack(int code);
	}
	
	/**
	 * 更新
	 */
	public boolean Update(ConnectionEntity mConnectionEntity, String params, ModifyPassword onModifyPassword){
		this.onModifyPassword = onModifyPassword;
		log(Tag, "Update. UID = " + mConnectionEntity.getUid() + ", params = " + params);
		ResponseHandler mResponseHandler = new ResponseHandler();
		long callid = System.currentTimeMillis();
		mResponseHandler.setCallback(mSystemManagerUpdateCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.Update", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	private ResponseCallback mSystemManagerUpdateCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.Update get response=" + response);
			try {
				JSONObject mRoot = new JSONObject(response);
				int code = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(code == 0 && "Success".equals(message)){
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 更新用户名密码
	 */
	public boolean UpdateUser(ConnectionEntity mConnectionEntity, String params, ModifyPassword onModifyPassword){
		// Stores into the same field as Update, so a call to either one replaces the listener the
		// other set.
		this.onModifyPassword = onModifyPassword;
		log(Tag, "UpdateUser. UID = " + mConnectionEntity.getUid());
		ResponseHandler mResponseHandler = new ResponseHandler();
		long callid = System.currentTimeMillis();
		mResponseHandler.setCallback(mSystemManagerUpdateUserCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.UpdateUser", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * Reduces the device's answer to two values: 0 for code 0 with "Success", and -1 for anything
	 * else. The device's own non-zero code is not passed on.
	 */
	private ResponseCallback mSystemManagerUpdateUserCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.UpdateUser get response=" + response);
			try {
				JSONObject mRoot = new JSONObject(response);
				int code = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(code == 0 && "Success".equals(message)){
					if(onModifyPassword != null){
						onModifyPassword.onModifyPasswordCallBack(0);
					}
				}else{
					if(onModifyPassword != null){
						onModifyPassword.onModifyPasswordCallBack(-1);
					}
				}
				
			} catch (Exception e) {
				// A reply that is not JSON or lacks code or message also reaches the listener as
				// -1, so unlike GetInfo this listener always hears back once a reply arrives.
				e.printStackTrace();
				if(onModifyPassword != null){
					onModifyPassword.onModifyPasswordCallBack(-1);
				}
			}
		}
	};
	
	/**
	 * Reply side of ExecuteShellScript, declared before it. It uses the same 0 / -1 mapping as
	 * UpdateUser, including -1 when parsing fails.
	 */
	private ResponseCallback mSystemManagerExecuteShellScriptCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.ExecuteShellScript get response=" + response);
			try {
				JSONObject mRoot = new JSONObject(response);
				int code = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(code == 0 && "Success".equals(message)){
					if(onRebootCallBack != null){
						onRebootCallBack.onRebootCallBack(0);
					}
				}else{
					if(onRebootCallBack != null){
						onRebootCallBack.onRebootCallBack(-1);
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if(onRebootCallBack != null){
					onRebootCallBack.onRebootCallBack(-1);
				}
			}
		}
	};
	
	
	/**
	 * 重启设备
	 */
	public boolean ExecuteShellScript(ConnectionEntity mConnectionEntity, String params, onReboot onRebootCallBack){
		// params is forwarded to the device exactly as given; nothing here builds or checks it.
		this.onRebootCallBack = onRebootCallBack;
		log(Tag, "ExecuteShellScript. UID = " + mConnectionEntity.getUid() + ", params = " + params);
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerExecuteShellScriptCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.ExecuteShellScript", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * 查询存储信息
	 *
	 */	
	public interface QueryStorageInfoCallBack{
		/**
		 * 查询存储信息 回调
		 */
		public void onQueryStorageInfoResponseCallBack(int code, JSONObject output);
		
	}
	
	/**
	 * Static and replaced on each QueryStorageInfo call, like the other listener slots.
	 */
	private static QueryStorageInfoCallBack queryStorageInfoCallBack;
	
	public boolean QueryStorageInfo(ConnectionEntity mConnectionEntity, QueryStorageInfoCallBack queryStorageInfoCallBack){
		this.queryStorageInfoCallBack = queryStorageInfoCallBack;
		log(Tag, "CmdDf. UID = " + mConnectionEntity.getUid());
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerQueryStorageInfoCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		// The command is "SystemManager.CmdDf", and new JSONObject().toString() supplies the empty
		// object "{}" as params.
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.CmdDf", new JSONObject().toString(), callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Passes the nested result.output object through as is, so its layout is whatever the device
	 * sends. Failure replies are not reported to the listener.
	 */
	private ResponseCallback mSystemManagerQueryStorageInfoCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.CmdDf get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				if(code == 0 && "Success".equals(message)){
					JSONObject mRoot1 = mRoot0.getJSONObject("result");
					JSONObject output = mRoot1.getJSONObject("output");
					if(queryStorageInfoCallBack != null){
						queryStorageInfoCallBack.onQueryStorageInfoResponseCallBack(code, output);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * 查询闪存信息
	 *
	 */	
	public interface QueryFlashInfoCallBack{
		/**
		 * 查询闪存信息 回调
		 */
		public void onQueryFlashInfoResponseCallBack(int code, JSONObject output);
		
	}
	
	/**
	 * Kept separate from the storage listener so a flash query and a storage query in flight at
	 * once report to their own listeners.
	 */
	private static QueryFlashInfoCallBack queryFlashInfoCallBack;
	public boolean QueryFlashInfo(ConnectionEntity mConnectionEntity, QueryFlashInfoCallBack queryFlashInfoCallBack){
		this.queryFlashInfoCallBack = queryFlashInfoCallBack;
		log(Tag, "CmdDf. UID = " + mConnectionEntity.getUid());
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerQueryFlashInfoCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		// Sends "SystemManager.CmdFree". Its reply shape matches CmdDf: code, message and
		// result.output.
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.CmdFree", new JSONObject().toString(), callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	
	
	/**
	 * Parses the reply in the same steps as the storage callback and calls the listener only on
	 * success.
	 */
	private ResponseCallback mSystemManagerQueryFlashInfoCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.CmdDf get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				if(code == 0 && "Success".equals(message)){
					JSONObject mRoot1 = mRoot0.getJSONObject("result");
					JSONObject output = mRoot1.getJSONObject("output");
					if(queryFlashInfoCallBack != null){
						queryFlashInfoCallBack.onQueryFlashInfoResponseCallBack(code, output);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 复位到出厂设置
	 *
	 */	
	public interface ResetCallBack{
		/**
		 * 复位到出厂设置 回调
		 */
		public void onResetCallBack(int code, JSONObject result);
		
	}
	
	private static ResetCallBack resetCallBack;
	
	/**
	 * Lives in this class but sends "ZWaveController.Reset" with empty params.
	 */
	public boolean Reset(ConnectionEntity mConnectionEntity, ResetCallBack resetCallBack){
		this.resetCallBack = resetCallBack;
		log(Tag, "Reset. UID = " + mConnectionEntity.getUid());
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerResetCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "ZWaveController.Reset", new JSONObject().toString(), callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	/**
	 * On success the listener receives the whole parsed reply (mRoot0), not just its result
	 * member, so the caller reads fields from the top level.
	 */
	private ResponseCallback mSystemManagerResetCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.Reset get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				if(code == 0 && "Success".equals(message)){
					if(resetCallBack != null){
						resetCallBack.onResetCallBack(code, mRoot0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * 下载固件
	 *
	 */	
	public interface DownloadCallBack{
		/**
		 * 下载固件 回调
		 */
		public void onDownloadCallBack(int code);
		
	}
	
	private static DownloadCallBack downloadCallBack;
	
	/**
	 * params is forwarded to the device as given, and the reply carries no data beyond code and
	 * message.
	 */
	public boolean DownloadFirmware(ConnectionEntity mConnectionEntity, String params, DownloadCallBack downloadCallBack){
		this.downloadCallBack = downloadCallBack;
		log(Tag, "DownloadFirmware. UID = " + mConnectionEntity.getUid());
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerDownloadFirmwareCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.DownloadFirmware", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	private ResponseCallback mSystemManagerDownloadFirmwareCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.DownloadFirmware get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				// The listener receives 0 only with "Success"; any other reply reaches it as a failure.
				if(code == 0 && "Success".equals(message)){
					if(downloadCallBack != null){
						downloadCallBack.onDownloadCallBack(code);
					}
				}else if(downloadCallBack != null){
					// For example, code 5 is reported as 5, and code 0 with message "Fail" is
					// reported as -1. A caller can therefore treat any value other than 0 as
					// failure.
					downloadCallBack.onDownloadCallBack(code != 0 ? code : -1);
				}
			} catch (Exception e) {
				// A reply that cannot be parsed reaches the listener with no code at all; only the
				// stack trace is printed.
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * 更新固件
	 *
	 */	
	public interface ConfirmCallBack{
		/**
		 * 更新固件回调
		 */
		public void onConfirmCallBack(int code);
		
	}
	
	private static ConfirmCallBack confirmCallBack;
	
	/**
	 * Same command name as ConfirmUpgrade, but the map and id come from the connection, and a
	 * successful reply is routed to confirmCallBack.
	 */
	public boolean ConfirmUpgradeFirmware(ConnectionEntity mConnectionEntity, String params, ConfirmCallBack confirmCallBack){
		this.confirmCallBack = confirmCallBack;
		log(Tag, "ConfirmUpgradeFirmware. UID = " + mConnectionEntity.getUid());
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerConfirmUpgradeFirmwareCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.ConfirmUpgradeFirmware", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	private ResponseCallback mSystemManagerConfirmUpgradeFirmwareCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.ConfirmUpgradeFirmware get response=" + response);
			try {
				JSONObject mRoot0 = new JSONObject(response);
				int code = mRoot0.getInt("code");
				String message = mRoot0.getString("message");
				// Only success reaches this listener, so the code it receives is always 0.
				if(code == 0 && "Success".equals(message)){
					if(confirmCallBack != null){
						confirmCallBack.onConfirmCallBack(code);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取时区
	 *
	 */	
	public interface GetTimeZone{
		/**
		 * 获取时区回调
		 */
		public void onGetTimeZoneCallBack(String result);
		
	}
	/**
	 * Shared by both GetTimeZone overloads; whichever ran last gets the reply.
	 */
	private static GetTimeZone getTimeZoneCallBack;
	/**
	 * 获取时区
	 */
	public boolean GetTimeZone(ConnectionEntity mConnectionEntity, GetTimeZone getTimeZoneCallBack){
		log(Tag, "GetTimeZone. UID = " + mConnectionEntity.getUid());
		this.getTimeZoneCallBack = getTimeZoneCallBack;
		// This id is in seconds rather than milliseconds, so two GetTimeZone calls on one
		// connection within the same second share a key, and the later handler replaces the
		// earlier one.
		long callid = System.currentTimeMillis() / 1000;
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerGetTimeZoneCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.GetTimeZone", "{}", callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	/**
	 * 获取时区
	 */
	public boolean GetTimeZone(ConnectionEntity mConnectionEntity, GetTimeZone getTimeZoneCallBack, int incremental){
		// Same request as the two-argument overload, except that incremental shifts the id so that
		// several calls in one second can use distinct keys.
		log(Tag, "GetTimeZone. UID = " + mConnectionEntity.getUid());
		this.getTimeZoneCallBack = getTimeZoneCallBack;
		long callid = System.currentTimeMillis() / 1000;
		// Worked example: a clock reading of 5000 seconds with incremental 3 gives key 5003. Zero
		// leaves the key unchanged, and a negative value lowers it.
		if(incremental != 0){
			callid = callid + incremental;
		}
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerGetTimeZoneCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.GetTimeZone", "{}", callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	/**
	 * Serves both overloads and passes the reply's "result" member to the listener as a string,
	 * only for code 0 with "Success".
	 */
	private ResponseCallback mSystemManagerGetTimeZoneCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.GetTimeZone get response=" + response);
			
			try {
				JSONObject mRoot = new JSONObject(response);
				int code = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(code == 0 && "Success".equals(message)){
					if(getTimeZoneCallBack != null){
						getTimeZoneCallBack.onGetTimeZoneCallBack(mRoot.getString("result"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	public interface SetTimeZone{
		/**
		 * 设置时区回调
		 */
		public void onSetTimeZoneCallBack(String result);
		
	}
	/**
	 * Static slot, replaced on each SetTimeZone call before its request is sent.
	 */
	private static SetTimeZone setTimeZoneCallBack;
	/**
	 * 设置时区
	 */
	public boolean SetTimeZone(ConnectionEntity mConnectionEntity, String params, SetTimeZone setTimeZoneCallBack){
		log(Tag, "SetTimeZone. UID = " + mConnectionEntity.getUid());
		this.setTimeZoneCallBack = setTimeZoneCallBack;
		// Uses a millisecond key, unlike GetTimeZone, so the same-millisecond rule for a shared
		// key applies here.
		long callid = System.currentTimeMillis();
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mSystemManagerSetTimeZoneCallBack);
		mConnectionEntity.mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(mConnectionEntity, mConnectionEntity.getUid(), "SystemManager.SetTimeZone", params, callid)) {
			mConnectionEntity.mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	/**
	 * Passes result as a string to the listener on success only. Failures and parse errors are
	 * logged or printed and not reported.
	 */
	private ResponseCallback mSystemManagerSetTimeZoneCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity Entity, String response) {
			log(Tag, "SystemManager.SetTimeZone get response=" + response);
			
			try {
				JSONObject mRoot = new JSONObject(response);
				int code = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(code == 0 && "Success".equals(message)){
					if(setTimeZoneCallBack != null){
						setTimeZoneCallBack.onSetTimeZoneCallBack(mRoot.getString("result"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
