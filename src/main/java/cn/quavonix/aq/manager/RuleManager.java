/*
 * Sends rule commands to a device over a ConnectionEntity and turns the JSON replies into
 * callbacks and shared rule state. Each request method creates a ResponseHandler, registers it
 * under a call id in a request map, then sends a named RuleManager command; if the send fails, the
 * handler is removed again and false is returned. The app-facing callbacks live in static fields,
 * so a reply is reported to whichever callback the latest call of that kind supplied. The List
 * reply rebuilds the aquarium rule lists, the condition rule list and the per-device alarm
 * thresholds held in SystemConstant and DeviceConstant, and sets the alarm flag of each known
 * device it matches.
 */
package cn.quavonix.aq.manager;

import android.text.TextUtils;

import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;
import com.tutk.p2p.ResponseHandler.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance; every connection goes through the same object and the same static
 * callback fields.
 */
public class RuleManager extends BaseManager
{
	private String Tag = "RuleManager";

	/**
	 * Private so that only the holder class below creates the instance.
	 */
	private RuleManager()
	{
	}
	
	public static RuleManager getInstance() 
	{
		return RuleManagerInstance.instance;
	}

	/**
	 * The instance is built when getInstance first touches this holder class, not when RuleManager
	 * itself loads.
	 */
	private static class RuleManagerInstance
	{
		private static final RuleManager instance = new RuleManager();
	}
	
	/**
	 * One slot per command kind, shared across all connections: a new call replaces the stored
	 * callback, so a late reply to an earlier request is delivered to the newest callback.
	 */
	private static AddCallBack addCallBack = null;
	private static UpdateCallBack updateCallBack = null;
	private static RemoveCallBack removeCallBack = null;
	private static EnableCallBack enableCallBack = null;
	private static DisableCallBack disableCallBack = null;
	private static ListCallBack listCallBack = null;
	
	/**
	 * Returns true once SendCommand accepts the command; the new rule's id or an error code
	 * arrives later through mAddCallBack, which reads addCallBack.
	 */
	public boolean Add(ConnectionEntity connectionEntity, String params, AddCallBack mAddCallBack)
	{
		log(Tag, "Register. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;
		
		// Stored before sending so the slot is already set when the reply is dispatched.
		addCallBack = mAddCallBack;
		
		ResponseHandler rsHandler = new ResponseHandler();
		// The call id is the key under which the response handler waits in mReqRspHashMap; here it
		// counts milliseconds.
		long callid = System.currentTimeMillis();
		rsHandler.setCallback(mRuleManagerAddCallBack);
		// The handler is registered before the send so the reply can be matched to it by call id.
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);
		
		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Add", params, callid))
		{
			// Without this removal a failed send would leave a handler in the map that no reply
			// will ever claim.
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Same flow as Add; on success the callback's msg argument carries the rule id from the reply.
	 */
	public boolean Update(ConnectionEntity connectionEntity, String params, UpdateCallBack mUpdateCallBack)
	{
		log(Tag, "Update. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;
		
		updateCallBack = mUpdateCallBack;
		
		ResponseHandler rsHandler = new ResponseHandler();
		// This id counts milliseconds, like the ids used by Add, Remove and List without skip.
		long callid = System.currentTimeMillis();
		rsHandler.setCallback(mRuleManagerUpdateCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);
		
		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Update", params, callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Sends the same request but leaves updateCallBack unchanged, so the reply goes to whatever
	 * callback an earlier Update stored, or to none if it is still null.
	 */
	public boolean Update(ConnectionEntity connectionEntity, String params)
	{
		log(Tag, "Update. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;

		ResponseHandler rsHandler = new ResponseHandler();
		long callid = System.currentTimeMillis();
		rsHandler.setCallback(mRuleManagerUpdateCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Update", params, callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}

		return retval;
	}

	/**
	 * The reply reaches removeCallBack with code 0 and a null msg on success.
	 */
	public boolean Remove(ConnectionEntity connectionEntity, String params, RemoveCallBack mRemoveCallBack)
	{
		log(Tag, "Remove. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;
		
		removeCallBack = mRemoveCallBack;
		
		long callid = System.currentTimeMillis();
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerRemoveCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Remove", params, callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}
		
		return retval;
	}
	
	/**
	 * Params arrive as a JSONObject and are sent in their toString form.
	 */
	public boolean Enable(ConnectionEntity connectionEntity, JSONObject params, EnableCallBack mEnableCallBack)
	{
		log(Tag, "Enable. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;
		
		enableCallBack = mEnableCallBack;
		
		long callid = System.currentTimeMillis();
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerEnableCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Enable", params.toString(), callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Mirrors Enable with the Disable command and the disableCallBack slot.
	 */
	public boolean Disable(ConnectionEntity connectionEntity, JSONObject params, DisableCallBack mDisableCallBack)
	{
		log(Tag, "Disable. UID = " + connectionEntity.getUid() + ", params = " + params);
		boolean retval = true;
		
		disableCallBack = mDisableCallBack;

		long callid = System.currentTimeMillis();
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerDisableCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);
		
		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.Disable", params.toString(), callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Unlike the connection-bound methods, the caller supplies the handler map, the target UID and
	 * the call id, so keeping ids distinct is the caller's job; the reply is only logged.
	 */
	public boolean Execute(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> map, String UID, String params, long callid)
	{
		log(Tag, "Execute. UID = " + UID + ", params = " + params);
		boolean retval = true;
		
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerExecuteCallBack);
		map.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, UID, "RuleManager.Execute", params, callid))
		{
			map.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Returns false and clears the flag if the send fails; otherwise the parsed list arrives
	 * through listCallBack.
	 */
	public boolean List(ConnectionEntity connectionEntity, ListCallBack mListCallBack)
	{
		log(Tag, "List. UID = " + connectionEntity.getUid());
		boolean retval = true;
		
		// "RULELIST" stays in the flags until a List response arrives or the send fails.
		connectionEntity.flags.add("RULELIST");
		listCallBack = mListCallBack;

		long callid = System.currentTimeMillis();
		// No filters are given: an empty object is sent as the params.
		JSONObject params = new JSONObject();
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerListCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.List", params.toString(), callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			// The flag is undone together with the handler so a failed send leaves no pending List
			// marked.
			connectionEntity.flags.remove("RULELIST");
			retval = false;
		}
		
		return retval;
	}
	/**
	 * Same as List but with a seconds-based id offset by skip.
	 */
	public boolean List(ConnectionEntity connectionEntity, ListCallBack mListCallBack,int skip)
	{
		log(Tag, "List. UID = " + connectionEntity.getUid());
		boolean retval = true;

		connectionEntity.flags.add("RULELIST");
		listCallBack = mListCallBack;
		// Seconds, not milliseconds: a clock value of 5123 ms gives id 5, so two calls in the same
		// second collide unless skip differs.
		long callid = System.currentTimeMillis()/1000;
		if(skip!=0)
		{
			// Adding skip to the seconds-based id keeps List calls made in the same second on
			// distinct keys, e.g. 1000 + 2 gives 1002 while a call with skip 1 in that second uses
			// 1001.
			callid += skip;
		}
		JSONObject params = new JSONObject();
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerListCallBack);
		connectionEntity.mReqRspHashMap.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, connectionEntity.getUid(), "RuleManager.List", params.toString(), callid))
		{
			connectionEntity.mReqRspHashMap.remove(callid);
			connectionEntity.flags.remove("RULELIST");
			retval = false;
		}

		return retval;
	}
	/**
	 * Caller-supplied map, UID and id as in Execute; the params are a fixed empty object and the
	 * reply is only logged.
	 */
	public boolean GetAlarm(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> map, String UID, long callid)
	{
		log(Tag, "GetAlarm. UID = " + UID);
		boolean retval = true;
		
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerGetAlarmCallBack);
		map.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, UID, "RuleManager.GetAlarm", "{}", callid))
		{
			map.remove(callid);
			retval = false;
		}
		
		return retval;
	}
	
	/**
	 * Forwards the caller's params string unchanged; the reply is only logged.
	 */
	public boolean UpdateAlarm(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> map, String UID, String params, long callid)
	{
		log(Tag, "UpdateAlarm. UID = " + UID + ", params = " + params);
		boolean retval = true;
		
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerUpdateAlarmCallBack);
		map.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, UID, "RuleManager.UpdateAlarm", params, callid))
		{
			map.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Fixed empty params; the reply is only logged.
	 */
	public boolean ArmSystem(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> map, String UID, long callid)
	{
		log(Tag, "ArmSystem. UID = " + UID);
		boolean retval = true;
		
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerArmSystemCallBack);
		map.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, UID, "RuleManager.ArmSystem", "{}", callid))
		{
			map.remove(callid);
			retval = false;
		}
		
		return retval;
	}

	/**
	 * Fixed empty params; the reply is only logged.
	 */
	public boolean DisarmSystem(ConnectionEntity connectionEntity, HashMap<Long, ResponseHandler> map, String UID, long callid)
	{
		log(Tag, "DisarmSystem. UID = " + UID);
		boolean retval = true;
		
		ResponseHandler rsHandler = new ResponseHandler();
		rsHandler.setCallback(mRuleManagerDisarmSystemCallBack);
		map.put(callid, rsHandler);

		if(!SendCommand(connectionEntity, UID, "RuleManager.DisarmSystem", "{}", callid))
		{
			map.remove(callid);
			retval = false;
		}
		
		return retval;
	}


	/**
	 * Code 0 comes with the new rule's id; any other code comes with a null id.
	 */
	public interface AddCallBack
	{
		void onAddResponseCallBack(int code,String id);
	}
	/**
	 * On success msg holds the result id; on an error reply it holds the reply's message, and
	 * after an exception it is null.
	 */
	public interface UpdateCallBack
	{
		void onUpdateResponseCallBack(int code, String msg);
	}
	/**
	 * On success msg is null; on an error reply it holds the reply's message.
	 */
	public interface RemoveCallBack
	{
		void onRemoveResponseCallBack(int code, String msg);
	}
	public interface EnableCallBack
	{
		void onEnableResponseCallBack(int code, String msg);
	}
	public interface DisableCallBack
	{
		void onDisableResponseCallBack(int code, String msg);
	}
	/**
	 * On success msg lists only rules without a user tag; on any failure it is null.
	 */
	public interface ListCallBack
	{
		void onListResponseCallBack(int code, ArrayList<Object> msg);
	}


	/**
	 * Parses the Add reply and reports to the addCallBack slot as it stands when the reply
	 * arrives.
	 */
	private ResponseCallback mRuleManagerAddCallBack = new ResponseCallback()
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Add get response=" + msg);
			
			try 
			{
				// A missing code or message key makes the JSON getters throw, which ends in the
				// catch with code -1.
				JSONObject mRoot = new JSONObject(msg);
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				String id = null;

				// Success is reported only when code is 0 and message is exactly "Success"; any
				// other reply, or a parse error, is reported with a nonzero code.
				if(retcode == 0 && "Success".equals(message))
				{
					// A success reply without result.id also throws here and is reported as -1.
					id = mRoot.getJSONObject("result").getString("id");
					if(addCallBack != null)
					{
						addCallBack.onAddResponseCallBack(0,id);
					}
				}
				else if(addCallBack != null)
				{
					// Code 5 is passed on as 5, while code 0 with a message other than "Success"
					// becomes -1 so the callback never sees 0 for a failure.
					addCallBack.onAddResponseCallBack(retcode != 0 ? retcode : -1, null);
				}

			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(addCallBack != null)
				{
					addCallBack.onAddResponseCallBack(-1, null);
				}
			}
		}
	};
	
	private ResponseCallback mRuleManagerUpdateCallBack = new ResponseCallback()
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Update get response=" + msg);
			try 
			{
				JSONObject mRoot = new JSONObject(msg);
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				String id = null;
				if(retcode == 0 && "Success".equals(message))
				{
					// The id is passed through the msg parameter of the Update callback.
					id = mRoot.getJSONObject("result").getString("id");
					if(updateCallBack != null)
					{
						updateCallBack.onUpdateResponseCallBack(0,id);
					}
				}
				else if(updateCallBack != null)
				{
					// Unlike Add, the error path passes the server's message text along.
					updateCallBack.onUpdateResponseCallBack(retcode != 0 ? retcode : -1, message);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(updateCallBack != null)
				{
					updateCallBack.onUpdateResponseCallBack(-1, null);
				}
			}
		}
	};
	
	private ResponseCallback mRuleManagerRemoveCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Remove get response=" + msg);
			try 
			{
				JSONObject mRoot = new JSONObject(msg);
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(retcode == 0 && "Success".equals(message))
				{
					if(removeCallBack != null)
					{
						// Success carries no message, only code 0.
						removeCallBack.onRemoveResponseCallBack(0,null);
					}
				}
				else if(removeCallBack != null)
				{
					removeCallBack.onRemoveResponseCallBack(retcode != 0 ? retcode : -1, message);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(removeCallBack != null)
				{
					removeCallBack.onRemoveResponseCallBack(-1, null);
				}
			}
		}
	};

	private ResponseCallback mRuleManagerEnableCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Enable get response=" + msg);
			try 
			{
				JSONObject mRoot = new JSONObject(msg);
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(retcode == 0 && "Success".equals(message))
				{
					if(enableCallBack != null)
					{
						enableCallBack.onEnableResponseCallBack(0,null);
					}

				}
				else if(enableCallBack != null)
				{
					// Same mapping as Remove: nonzero codes pass through and code 0 without
					// "Success" becomes -1.
					enableCallBack.onEnableResponseCallBack(retcode != 0 ? retcode : -1, message);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(enableCallBack != null)
				{
					enableCallBack.onEnableResponseCallBack(-1, null);
				}
			}
		}
	};

	private ResponseCallback mRuleManagerDisableCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Disable get response=" + msg);
			try 
			{
				JSONObject mRoot = new JSONObject(msg);
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(retcode == 0 && "Success".equals(message))
				{
					if(disableCallBack != null)
					{
						disableCallBack.onDisableResponseCallBack(0,null);
					}

				}
				else if(disableCallBack != null)
				{
					// Same mapping as Enable, sent to the disableCallBack slot.
					disableCallBack.onDisableResponseCallBack(retcode != 0 ? retcode : -1, message);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				if(disableCallBack != null)
				{
					disableCallBack.onDisableResponseCallBack(-1, null);
				}
			}
		}
	};

	/**
	 * The Execute reply is logged only; nothing is parsed or forwarded.
	 */
	private ResponseCallback mRuleManagerExecuteCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.Execute get response=" + msg);
		}
	};	

	private ResponseCallback mRuleManagerListCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.List get response=" + msg);
			// Cleared before parsing, so the flag goes away even when the reply cannot be parsed
			// or reports an error.
			connectionEntity.flags.remove("RULELIST");
			try 
			{
				JSONObject mRoot = new JSONObject(msg);
				ArrayList<Object> ruleList = new ArrayList<Object>();
				int retcode = mRoot.getInt("code");
				String message = mRoot.getString("message");
				if(retcode == 0 && "Success".equals(message))
				{
					JSONArray rules = mRoot.getJSONObject("result").getJSONArray("rules");
					// The shared lists are emptied only on a successful reply and then rebuilt
					// from it, so rules gone from the device vanish, and a failed reply leaves the
					// previous state in place.
					for (int j=0;j<SystemConstant.aquariumList.size();j++)
					{
						SystemConstant.aquariumList.get(j).getRuleList().clear();
					}
					// Created when first needed; otherwise cleared so it holds only this reply's
					// tagged rules.
					if(SystemConstant.conditionRuleList==null){
						SystemConstant.conditionRuleList = new ArrayList<>();
					}else{
						SystemConstant.conditionRuleList.clear();
					}
					if(DeviceConstant.alarmConditionBeanHashMap==null){
						DeviceConstant.alarmConditionBeanHashMap = new HashMap<String,AlarmConditionBean>();
					}else{
						DeviceConstant.alarmConditionBeanHashMap.clear();
					}
					for (int n=0; n<rules.length();n++)
					{
						RuleBean ruleBean = new RuleBean(rules.getJSONObject(n));
						// A non-empty user tag is treated as a device address and used as the key
						// into both device maps.
						if(!TextUtils.isEmpty(ruleBean.getUserTag())){
							/*自定义规则*/
							String deviceAddress = ruleBean.getUserTag();
							AlarmConditionBean alarmConditionBean = DeviceConstant.alarmConditionBeanHashMap.get(deviceAddress);
							/*设置对应设备的，条件集合*/
							if(alarmConditionBean==null){
								alarmConditionBean = new AlarmConditionBean();
								DeviceConstant.alarmConditionBeanHashMap.put(deviceAddress,alarmConditionBean);
							}
							// May be null when no known device has this address; the thresholds
							// are still stored, but no alarm flag is set.
							DeviceBean deviceBean =	SystemConstant.deviceBeanHashMap.get(deviceAddress);
							// One AlarmConditionBean per address, so a later rule for the same
							// address overwrites the enable state and the thresholds it sets.
							alarmConditionBean.setEnable(ruleBean.getEnabled());
							TriggerBean triggerBean = null;
							// The loop keeps only the last entry the iterator yields; the earlier
							// triggers are not read.
							Iterator<Map.Entry<String, TriggerBean>> it = ruleBean.getTriggers().entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, TriggerBean> entry=it.next();
								triggerBean = entry.getValue();
							}
							// Only the first value condition of that trigger is used, and it is
							// cast to ValueConditionBean.
							ValueConditionBean bean = (ValueConditionBean) triggerBean.getValueConditionBeans().get(0);
							// Threshold 28 with reading 30 sets the alarm; a reading of exactly 28
							// clears it, because the test is strict.
							if(bean.getOp().equals(">")){
								alarmConditionBean.setBelowValue(bean.getThreshold());
//					此处获取抄表值，与规则值比较，设置警告参数
								if(deviceBean!=null){
									if(deviceBean.getSensorvalue()>bean.getThreshold()){
										deviceBean.setAlarm(true);
									}else{
										deviceBean.setAlarm(false);
									}
								}
							}
							// Threshold 20 with reading 18 sets the alarm; 20 or more clears it.
							if(bean.getOp().equals("<")){
								alarmConditionBean.setAboveValue(bean.getThreshold());
								if(deviceBean!=null){
									if(deviceBean.getSensorvalue()<bean.getThreshold()){
										deviceBean.setAlarm(true);
									}else{
										deviceBean.setAlarm(false);
									}
								}
							}
							// The threshold list is read as [low, high], e.g. [20, 28]: reading 30
							// or 18 raises the alarm, while a reading inside the range clears the
							// flag.
							if(bean.getOp().equals("notin")){
								JSONArray array = bean.getThresholdList();
								double below = array.getDouble(1);
								double above = array.getDouble(0);
								alarmConditionBean.setBelowValue(below);
								alarmConditionBean.setAboveValue(above);
								if(deviceBean!=null){
									if(deviceBean.getSensorvalue()>below || deviceBean.getSensorvalue()<above){
										deviceBean.setAlarm(true);
									}else{
										deviceBean.setAlarm(false);
									}
								}
							}
							// The rule is kept here whatever its op; an op other than the three
							// above only updates the enable state.
							SystemConstant.conditionRuleList.add(ruleBean);
						}else{
//							为鱼缸的规则
							ruleList.add(ruleBean);
							// Rules without a user tag go back to the caller, and when place is
							// set they are also appended to the rule list of that aquarium.
							String aquariumId = ruleBean.getPlace();
							if(!TextUtils.isEmpty(aquariumId)){
								AquariumBean	aquariumBean =	AquariumBean.findAquariumById(aquariumId);
								aquariumBean.getRuleList().add(ruleBean);
							}
						}
					}
					// The caller gets only the untagged rules; the tagged ones are reachable
					// through SystemConstant.conditionRuleList.
					if(listCallBack != null)
					{
						listCallBack.onListResponseCallBack(0, ruleList);
					}
				}
				else if(listCallBack != null)
				{
					// Same code mapping as the other replies, with a null list.
					listCallBack.onListResponseCallBack(retcode != 0 ? retcode : -1, null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if(listCallBack != null)
				{
					listCallBack.onListResponseCallBack(-1, null);
				}
			}
		}
	};
	
	/**
	 * Logged only; no state changes and no callback.
	 */
	private ResponseCallback mRuleManagerGetAlarmCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.GetAlarm get response=" + msg);
		}
	};

	/**
	 * Logged only; the alarm settings are not read back from the reply.
	 */
	private ResponseCallback mRuleManagerUpdateAlarmCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.UpdateAlarm get response=" + msg);
		}
	};

	/**
	 * Logged only.
	 */
	private ResponseCallback mRuleManagerArmSystemCallBack = new ResponseCallback() {
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg)
		{
			log(Tag, "RuleManager.ArmSystem get response=" + msg);
		}
	};

	/**
	 * Logged only.
	 */
	private ResponseCallback mRuleManagerDisarmSystemCallBack = new ResponseCallback() 
	{
		@Override
		public void onResponseCallback(ConnectionEntity connectionEntity, String msg) 
		{
			log(Tag, "RuleManager.DisarmSystem get response=" + msg);
		}
	};	
}
