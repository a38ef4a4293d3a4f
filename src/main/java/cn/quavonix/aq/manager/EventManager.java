/*
 * Sends event remove and query commands. The caller supplies the pending-request map, UID and call
 * id. Each method registers a ResponseHandler under that id before SendCommand and removes it if
 * sending fails. Both reply callbacks only log the response, so no flags, listeners or results are
 * updated.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;
import com.tutk.p2p.ResponseHandler.ResponseCallback;

import java.util.HashMap;

public class EventManager extends BaseManager {
	
	/**
	 * The holder class defers creating the single instance until the first getInstance call.
	 */
	private static class EventManagerInstance{
		private static final EventManager instance = new EventManager();
	}

	private EventManager() {}
	
	public static EventManager getInstance(){
		return EventManagerInstance.instance;
	}
	private String Tag = "EventManager";
	// 移除事件
	public boolean Remove(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap,
			String UID, String params, long callid) {
		log(Tag, "Remove. UID = " + UID + ", params = " + params);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mEventManagerRemoveCallBack);
		// Any existing handler under the same callid is replaced, so the caller must pick an id
		// that is not pending.
		mReqRspHashMap.put(callid, mResponseHandler);
		
		if(!SendCommand(connectionEntity, UID, "EventManager.Remove", params, callid)){
			mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	// 查询事件
	public boolean Query(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> mReqRspHashMap,
			String UID, String params, long callid) {
		log(Tag, "Query. UID = " + UID + ", params = " + params);
		ResponseHandler mResponseHandler = new ResponseHandler();
		mResponseHandler.setCallback(mEventManagerQueryCallBack);
		mReqRspHashMap.put(callid, mResponseHandler);
		// A false return from SendCommand leaves the map as it was before this call, apart from
		// any handler this put replaced.
		if(!SendCommand(connectionEntity, UID, "EventManager.Query", params, callid)){
			mReqRspHashMap.remove(callid);
			return false;
		}
		return true;
	}
	
	
	/**
	 * The removal reply is logged only. Callers get no result.
	 */
	private ResponseCallback mEventManagerRemoveCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity,String data) {
			log(Tag, "EventManager.Remove get response=" + data);
		}
	};
	
	private ResponseCallback mEventManagerQueryCallBack = new ResponseCallback() {
		
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity,String data) {
			log(Tag, "EventManager.Query get response=" + data);
		}
	};
	
}
