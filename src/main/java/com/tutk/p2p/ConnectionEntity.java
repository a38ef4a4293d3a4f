/*
 * Manages one gateway's MQTT session. init picks a mode and broker host, formatTopic builds the
 * topic names, and connect opens the client on a background thread, subscribes, then runs either
 * the encrypted-topic check (mode 2) or the connect-then-login handshake (mode 1). Outgoing
 * requests are JSON stamped with the client ID and published to DOWNLINK, compressed in mode 2.
 * Incoming messages are decompressed the same way and routed either to the events callback or, by
 * callid, to a waiting ResponseHandler. After a LAN login succeeds, a connectivity receiver tears
 * the session down on network changes and reconnects through LAN search or the remote broker,
 * while disConnect ends the entity by setting isExist, which checkCancel-guarded methods test.
 */
package com.tutk.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.manager.LoginManager;
import cn.quavonix.aq.util.LanSearchUtil;
import cn.quavonix.aq.util.MD5Util;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.ZipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionEntity {
	public static String TOPIC_APP_CLIENT = "app_client";
	/**
	 * Set by disConnect; once true, checkCancel makes connect, initMQTT, subscription and
	 * sendMessage do nothing and isConnect() return false.
	 */
	public  boolean isExist;
	public final String DEVICELIST = "DEVICELIST";
	public final String RULELIST = "RULELIST";
	public final String PLACELIST = "PLACELIST";
	public final String PLACEADD = "PLACEADD";
	public final String PLACEREMOVE = "PLACEREMOVE";
	public final String DEVICEINCLUDE = "DEVICEINCLUDE";
	public final String DEVICEEXCLUDE = "DEVICEEXCLUDE";
	public final String ABORTMODE = "ABORTMODE";
	public final String DEVICEUPDATE = "DEVICEUPDATE";
	public final String DEVICECONTROL = "DEVICECONTROL";
	public final String REMOVEFAILEDNODE = "REMOVEFAILEDNODE";
	private final String TAG = "ConnectEntity";
	/**
	 * Mode values stored in CONTYPE: 0 after resetConnect, 1 for a LAN broker using connect/login
	 * with plain JSON payloads, 2 for the remote broker with digest topics and compressed
	 * payloads.
	 */
	private final int UNKNOWN = 0;
	private final int LAN = 1;
	private final int WLAN = 2;
	//设备升级
	public String EVENT_TOPIC_DEVICE_UPDATED = "UPLINK/%s/event/DeviceManager.deviceUpdated";
	public String EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE = "UPLINK/%s/event/SystemManager.FirmwareDownloadPercentage";
	public String EVENT_TOPIC_UPGRADE_MD5 = "UPLINK/%s/event/SystemManager.FirmwareMD5";
	public String EVENT_TOPIC_UPGRADE_UPGRADING = "UPLINK/%s/event/SystemManager.FirmwareUpgrading";
	public String EVENT_TOPIC_UPGRADE_REBOOT = "UPLINK/%s/event/SystemManager.Reboot";
	/**
	 * When true, the next response that leaves flags empty fires onBoxMessageAllOver(0) once and
	 * clears this flag.
	 */
	public boolean isChecked = false;
	/**
	 * The connectivity receiver only tears down and reconnects while this is true, and clears it
	 * before doing so.
	 */
	public boolean isConnect = false;
	/**
	 * Pending requests keyed by callid; this class only reads and removes entries, calling the
	 * matching handler when a non-ack reply arrives.
	 */
	public HashMap<Long, ResponseHandler> mReqRspHashMap = new HashMap<Long, ResponseHandler>();
	/**
	 * Current mode, 0, 1 or 2 as above; it decides topic layout, payload compression and which
	 * handshake connect runs.
	 */
	public int CONTYPE = 0;
	/**
	 * Callids held as strings; each reply, including an ack, removes its own entry.
	 */
	public ArrayList<String> countdowns = new ArrayList<String>();

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Templates where %s takes a topic key and %1$s/%2$s take a key plus the client ID;
	 * formatTopic overwrites them in place, and resetConnect restores DOWNLINK, UPLINK and the
	 * event names before the next formatting.
	 */
	private String VERIFYPUBLISHLINK = "DOWNLINK/%s/device_core";
	private String VERIFYSUBSCRIBELINK = "UPLINK/%1$s/%2$s";
	private String DOWNLINK = "DOWNLINK/%s/device_core";
	private String UPLINK = "UPLINK/%1$s/%2$s";
	private String EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED = "UPLINK/%s/event/channel.sensorvalueUpdated";
	private String EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED = "UPLINK/%s/event/channel.basicvalueUpdated";
	private String EVENT_TOPIC_GATEWAY_MODECHANGED = "UPLINK/%s/event/gateway.modeChanged";
	private String EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED = "UPLINK/%s/event/gateway.deviceExcluded";
	private String EVENT_TOPIC_GATEWAY_DEVICEINCLUDED = "UPLINK/%s/event/gateway.deviceIncluded";
	private int connectStatus =-1;
	private Context context;
	private String uid;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	private BroadcastReceiver connectionReceiver;
	private String connectHost = null;
	private EventsCallback mEventsCallback = null;
	public IConnectionEntity iConnectionEntity;
	/**
	 * Built once by setTopics from the formatted names and used for unsubscribe; resetConnect
	 * nulls it so the next formatTopic rebuilds it.
	 */
	private String[] topics = null;
	private String mqttUserName = "admin";
	private String mqttPassWord = "password";
	private MqttClient mqttClient;
	private ScheduledExecutorService mqttScheduler;
	private MqttConnectOptions mMqttOptions;
	private String mMQTTClientID;
	private String Tag = "ConnectionEntity";
	private String WlanHost = SystemConstant.gateway_broker_host;
	private String password;
	private String userName;
	private String encode_key;
	/**
	 * Tested for emptiness in handleGetData before signalling that all box messages are over.
	 */
	public ArrayList<String> flags;

	public void ableCheck()
	{
		isChecked = true;
	}

	public void disableCheck()
	{
		isChecked = false;
	}

	/**
	 * Order matters: host and mode must be set before formatTopic and connect read them. The
	 * receiver and lanSearch call this again to reconnect after resetConnect.
	 */
	public void init(int TYPE,String host)
	{
		this.connectHost = host;
		this.CONTYPE = TYPE;
		System.out.println("CONTYPE="+CONTYPE);
		formatTopic(TYPE,uid);
		connect();
	}
	
	/**
	 * The client ID comes from the application; the mHandler field is also created during
	 * construction, bound to this thread's Looper, so sendLogin later runs on that thread.
	 */
	public ConnectionEntity(Context context,String uid,String userName,String password,IConnectionEntity iConnectionEntity)
	{
		this.context = context;
		this.uid = uid;
		this.password = password;
		this.userName = userName;
		this.iConnectionEntity = iConnectionEntity;
		mMQTTClientID = AQApplication.getInstance().getMqttClientId();
		flags = new ArrayList<String>();
	}

	/**
	 * Switching to Wi-Fi reports 1007, resets, and after a 5-second sleep on a new thread (so
	 * onReceive returns at once) starts a LAN search. Switching to mobile data reports 1007,
	 * resets and reconnects straight to the remote broker. Losing the network only reports 1006,
	 * and Ethernet is logged with no action.
	 */
	private void register() {

		connectionReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(final Context context, Intent intent) {


				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

					mConnectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					netInfo = mConnectivityManager.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isAvailable()) {
						netInfo.getTypeName();
						if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							
							System.out.println("切成wifi");
							if(isConnect)
							{
								ConnectionManager.getInstance();
								ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1007);
								isConnect = false;
								// resetConnect sets CONTYPE to 0, which lanSearch relies on to
								// fall back to the remote broker.
								resetConnect();
								new Thread(new Runnable() {
									@Override
									public void run() {

										try {
											Thread.sleep(5 * 1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lanSearch(context, uid);
									}
								}).start();
							}
						} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
								System.out.println("切成有限网络");
						} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							System.out.println("切成3G网络");
							if(isConnect)
							{
								isConnect = false;
								ConnectionManager.getInstance();
								ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1007);
								resetConnect();
								// WLAN is 2, so this formats the restored templates into digest
								// topics for the remote host.
								init(WLAN, WlanHost);
							}
						}
					} else {
						System.out.println("网络断开");
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1006);
					
					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered only after a successful login; unRegister removes it in disConnect.
		context.registerReceiver(connectionReceiver, mFilter);
	}


	/**
	 * Nulls the field after unregistering, so a second call only logs.
	 */
	private  void unRegister()
	{
		if(connectionReceiver!=null)
		{
			context.unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
			System.out.println("取消注册");
		}else{
			System.out.println("没有取消注册");
		}
	}

	/**
	 * First step of the LAN handshake. On ret 0 the reply string is kept as encode_key and message
	 * 1 is posted to mHandler, which runs sendLogin on the handler's thread; any other ret reports
	 * 1006.
	 */
	private void sendConnect() {
		try {
			JSONObject jsParams = new JSONObject();
			jsParams.put("clientid",mMQTTClientID);

			LoginManager.getInstance().Connect(this,jsParams.toString(),
					new LoginManager.ConnectCallBack() {
						@Override
						public void onResponseCallBack(int ret,String str) {

							if(ret == 0) {
								encode_key = str;
								mHandler.sendEmptyMessage(1);
							}else{
								ConnectionManager.getInstance();
								ConnectionManager.onConnectCallback.onConnectStatus(uid,123,1006);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends username, password and client ID under a data object. On ret 0 it sets status 1,
	 * starts the once-a-minute ping, reports 1004 and registers the network receiver; ret -1
	 * reports 1005 and anything else 1006.
	 */
	private void sendLogin(){
		try {

			JSONObject jsParams = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("username",userName);
			data.put("password",password);
			data.put("clientid",mMQTTClientID);
			jsParams.put("data",data);

			LoginManager.getInstance().Login(this,jsParams.toString(),new LoginManager.LoginCallBack() {
				@Override
				public void onResponseCallBack(int ret,String str) {
					if(ret == 0)
					{
						connectStatus = 1;
						ping();
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid,123,1004);
						register();
					}
					else if(ret ==-1)
					{
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid,123,1005);

					}else{
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid,123,1006);
					}
				}
			});
		} catch (Exception e) {
		e.printStackTrace();
		}
	}

	/**
	 * Subscribes at QoS 1 to the reply topic, the verify topic and each event topic; a failing
	 * subscribe skips the rest and is only logged, with no status reported.
	 */
	private void notifyMQTTConnectSuccess() {
		if (!checkCancel()) {
			log("notifyMQTTConnectSuccess. ");
			try {
				System.out.println("SubcribeTimeStampStart="+System.currentTimeMillis());
				System.out.println("uplink="+UPLINK);
				mqttClient.subscribe(UPLINK,1);
				mqttClient.subscribe(VERIFYSUBSCRIBELINK,1);
				mqttClient.subscribe(EVENT_TOPIC_GATEWAY_MODECHANGED,1);
				mqttClient.subscribe(EVENT_TOPIC_GATEWAY_DEVICEINCLUDED,1);
				mqttClient.subscribe(EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED,1);
				mqttClient.subscribe(EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED,1);
				mqttClient.subscribe(EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED,1);
				mqttClient.subscribe(EVENT_TOPIC_DEVICE_UPDATED, 1);
				mqttClient.subscribe(EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE, 1);
				mqttClient.subscribe(EVENT_TOPIC_UPGRADE_MD5, 1);
				mqttClient.subscribe(EVENT_TOPIC_UPGRADE_UPGRADING, 1);
				mqttClient.subscribe(EVENT_TOPIC_UPGRADE_REBOOT, 1);
				System.out.println("SubcribeTimeStampEnd="+System.currentTimeMillis());
			}catch (Exception e) {
				log("mqtt subscribe fail!");
			}
		}
	}

	/**
	 * In mode 2 payloads arrive compressed, matching sendMessage. Event topics are tested first,
	 * so a topic holding both "event/" and the client ID goes to the events callback; an event is
	 * dropped if no callback is set or getEventType returns -1. Replies match on the client ID,
	 * which is the whole UPLINK in LAN mode and its last segment in mode 2.
	 */
	private void handlerMqttMessage(String topic, MqttMessage message) {

		String msg;

		if(CONTYPE ==2)
		{	 msg = ZipUtil.decompressToString(message.getPayload());

		}else{
			 msg = message.toString();
		}

		if (topic.contains("event/")) {

			if (mEventsCallback != null) {

				int eventType = SystemConstant.getEventType(topic);

				if (-1 != eventType) {
					mEventsCallback.onEventsCallback(uid, eventType, msg.toString());
				}
			}

		} else if (topic.contains(mMQTTClientID)) {
			handleGetData(msg);
		} else {
			log("discard this message");
		}
	}

	/**
	 * Fills topics only when null, so a second formatTopic without resetConnect keeps the old list
	 * for unsubscribe.
	 */
	private void setTopics() {
		if (topics == null) {
			topics = new String[]{VERIFYSUBSCRIBELINK ,DOWNLINK, UPLINK, EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED,
					 EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED,
					EVENT_TOPIC_GATEWAY_MODECHANGED,
					EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED,
					EVENT_TOPIC_GATEWAY_DEVICEINCLUDED, 
					EVENT_TOPIC_DEVICE_UPDATED, EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE,
					EVENT_TOPIC_UPGRADE_MD5, EVENT_TOPIC_UPGRADE_UPGRADING, EVENT_TOPIC_UPGRADE_REBOOT};
		}
	}

	/**
	 * In mode 2 the verify topics use MD5 of the uid and all others MD5 of
	 * "a"+uid+"b"+password+"c"; for example UPLINK becomes UPLINK/<digest>/<clientId> and DOWNLINK
	 * becomes DOWNLINK/<digest>/device_core. An empty uid returns early, leaving templates and
	 * topics untouched. Other modes use flat names: device_core out, the client ID in, and bare
	 * event/... topics.
	 */
	private void formatTopic(int TYPE,String uid) {
		if(TYPE ==2)
		{
			if(TextUtils.isEmpty(uid))
			{
				return;
			}
			String optionTopic = MD5Util.string2MD5(uid);
			String digestTopic = MD5Util.string2MD5("a"+uid+"b"+password+"c");

			// The verify links are formatted from DOWNLINK and UPLINK before those are overwritten
			// below; reversing the order would format already formatted strings.
			VERIFYPUBLISHLINK = String.format(DOWNLINK,optionTopic);
			VERIFYSUBSCRIBELINK = String.format(UPLINK,optionTopic,mMQTTClientID);

			DOWNLINK = String.format(DOWNLINK, digestTopic);
			UPLINK = String.format(UPLINK, digestTopic,mMQTTClientID);
			EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED = String.format(EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED,digestTopic);
			EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED = String.format(EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED,digestTopic);
			EVENT_TOPIC_GATEWAY_MODECHANGED = String.format(EVENT_TOPIC_GATEWAY_MODECHANGED,digestTopic);
			EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED = String.format(EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED,digestTopic);
			EVENT_TOPIC_GATEWAY_DEVICEINCLUDED = String.format(EVENT_TOPIC_GATEWAY_DEVICEINCLUDED,digestTopic);
			EVENT_TOPIC_DEVICE_UPDATED = String.format(EVENT_TOPIC_DEVICE_UPDATED,digestTopic);
			EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE = String.format(EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE,digestTopic);
			EVENT_TOPIC_UPGRADE_MD5 = String.format(EVENT_TOPIC_UPGRADE_MD5, digestTopic);
			EVENT_TOPIC_UPGRADE_UPGRADING = String.format(EVENT_TOPIC_UPGRADE_UPGRADING, digestTopic);
			EVENT_TOPIC_UPGRADE_REBOOT = String.format(EVENT_TOPIC_UPGRADE_REBOOT, digestTopic);
		}else{
			DOWNLINK = "device_core";
			UPLINK = mMQTTClientID;
			EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED = "event/channel.sensorvalueUpdated";
			EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED = "event/channel.basicvalueUpdated";
			EVENT_TOPIC_GATEWAY_MODECHANGED = "event/gateway.modeChanged";
			EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED = "event/gateway.deviceExcluded";
			EVENT_TOPIC_GATEWAY_DEVICEINCLUDED = "event/gateway.deviceIncluded";
			EVENT_TOPIC_DEVICE_UPDATED = "event/DeviceManager.deviceUpdated";
			EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE = "event/SystemManager.FirmwareDownloadPercentage";
			EVENT_TOPIC_UPGRADE_MD5 =  "event/SystemManager.FirmwareMD5";
			EVENT_TOPIC_UPGRADE_UPGRADING =  "event/SystemManager.FirmwareUpgrading";
			EVENT_TOPIC_UPGRADE_REBOOT =  "event/SystemManager.Reboot";

		}
		setTopics();
	}


	/**
	 * Creates a fresh client with in-memory persistence, a clean session, a 10-second connect
	 * timeout and a 20-second keep-alive, and routes each arriving message to handlerMqttMessage.
	 * Errors are only printed, so connect learns of them when it uses the client.
	 */
	private void initMQTT() {
		if (!checkCancel()) {
			Log.v("Tag", "initMQTT. mqttHost = " + connectHost);
			try {

				if (mMQTTClientID == null) {
					mMQTTClientID = AQApplication.getInstance().getMqttClientId();
				}
				mqttClient = new MqttClient(connectHost, mMQTTClientID, new MemoryPersistence());

				mMqttOptions = new MqttConnectOptions();
				mMqttOptions.setCleanSession(true);

				mMqttOptions.setUserName(mqttUserName);
				mMqttOptions.setPassword(mqttPassWord.toCharArray());

				mMqttOptions.setConnectionTimeout(10);

				mMqttOptions.setKeepAliveInterval(20);
				mqttClient.setCallback(new MqttCallback(){

					@Override
					public void connectionLost(Throwable cause) {
						System.out.println(cause.toString());
					}
					@Override
					public void deliveryComplete(IMqttDeliveryToken token) {

					}
					@Override
					public void messageArrived(String topic, MqttMessage message)
							throws Exception {

					handlerMqttMessage( topic,  message) ;

					}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean checkCancel() {
			return isExist ;
	}

	/**
	 * Runs on a new thread because MqttClient.connect blocks. Subscriptions come before the
	 * handshake so replies to the verify check or connect request arrive on subscribed topics. An
	 * exception from creating or connecting the client reports 1006; mode 0 connects and
	 * subscribes with no handshake.
	 */
	public void connect() {
		if (!checkCancel()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						initMQTT();
						mqttClient.connect(mMqttOptions);
						// notify the needer
							notifyMQTTConnectSuccess();
							
						SystemConstant.isRunning = true;
						if(CONTYPE ==2)
						{
							encryTopicCheck();

						}else if(CONTYPE ==1)
						{
							sendConnect();
						}
							

					} catch (Exception e) {
						e.printStackTrace();
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1006);
					}
				}
			}).start();
		}
	}

	/**
	 * Publishes a fixed user name and the same digest used for topics on the uid-keyed verify
	 * topic. A ret of 0 with reply "1" reports 1004, "0" reports 1005, and any other reply reports
	 * nothing; a non-zero ret reports 1006.
	 */
	private void encryTopicCheck()
	{
		 JSONObject jsonParams = new JSONObject() ;
		try {
			jsonParams.put("u", "admin");
			jsonParams.put("t",MD5Util.string2MD5("a"+uid+"b"+password+"c"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoginManager.getInstance().EncryTopicCheck(this, jsonParams.toString(),VERIFYPUBLISHLINK,
				new LoginManager.EncryTopicCheckCallBack() {
			@Override
			public void onResponseCallBack(int ret, String str) {
				if (ret == 0) {
					if(str.equals("0"))
					{
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1005);
					}else if(str.equals("1"))
					{
						ConnectionManager.getInstance();
						ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1004);
					}
				}else{
					ConnectionManager.getInstance();
					ConnectionManager.onConnectCallback.onConnectStatus(uid, 123, 1006);
				}
			}
		});
	}

	public void setEventsCallback(EventsCallback callback) {
		mEventsCallback = callback;
	}
	/**
	 * Needs type and callid in the JSON; a missing one throws JSONException and the message is
	 * dropped. Acks only clear the countdown entry; other replies run and remove their handler,
	 * then fire onBoxMessageAllOver(0) if isChecked and flags is empty.
	 */
	private void handleGetData(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			String type = obj.getString("type");
			long callid = obj.getLong("callid");
			countdowns.remove(String.valueOf(callid));
			if ("ack".equals(type)) {
				System.out.println("ACk 忽略");
			} else {
				ResponseHandler rspHandler = mReqRspHashMap.get(callid);
				if (rspHandler != null) {
					rspHandler.getCallback().onResponseCallback(this,msg);
					mReqRspHashMap.remove(callid);

					if(flags.size()==0&&isChecked)
					{
						iConnectionEntity.onBoxMessageAllOver(0);
						isChecked = false;
					}
				} else {
					logw("Can NOT find ResponseHandler in HashMap");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the overload below but publishes to the given topic; the uid argument is only
	 * logged.
	 */
	public void sendMessage(String uid, String message,String topic) {
		if (!checkCancel()) {
			log("sendMessage. uid = " + uid + ", message = "
					+ message);
			try {

				JSONObject jMessage = new JSONObject(message);

				jMessage.put("source",mMQTTClientID);
                byte[] bytes ;
				if(CONTYPE == 2) {
					 bytes = (ZipUtil.compress(jMessage.toString().getBytes()));
				}else{
					 bytes = (jMessage.toString().getBytes());
				}

				MqttMessage msg = new MqttMessage(bytes);
				mqttClient.publish(topic, msg);
			} catch (MqttException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Adds a source field with the client ID and publishes to DOWNLINK with the default QoS; in
	 * mode 2 the JSON bytes are compressed to match handlerMqttMessage. Input that is not a JSON
	 * object is printed and dropped.
	 */
	public void sendMessage(String uid, String message) {
		if (!checkCancel()) {
			log("sendMessage. uid = " + uid + ", message = "
					+ message);
			try {

				JSONObject jMessage = new JSONObject(message);

				jMessage.put("source",mMQTTClientID);
                byte[] bytes ;
				if(CONTYPE == 2) {
					 bytes = (ZipUtil.compress(jMessage.toString().getBytes()));
				}else{
					 bytes = (jMessage.toString().getBytes());
				}

				MqttMessage msg = new MqttMessage(bytes);
				mqttClient.publish(DOWNLINK, msg);
			} catch (MqttException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Publishes the text as is: no source field, no compression and no isExist check.
	 */
	public void sendNotify(String message,String topic) {
		log("sendNotify.Message= " + message
				+ ", topic = " + topic);
			try {
				MqttMessage msg = new MqttMessage(message.getBytes());
				mqttClient.publish(topic, msg);

			} catch (MqttException e) {
				e.printStackTrace();
			}
	}

	
	/**
	 * The receiver goes first so a network change cannot reconnect, then isExist blocks guarded
	 * methods. Unsubscribe, disconnect and close share one try, so an error skips the later steps.
	 * Then the ping stops, ConnectionManager drops this uid, and destory clears the identity
	 * fields, so uid is read before it.
	 */
	public void disConnect()
	{
		unRegister();
		isExist = true;
		try{
			mqttClient.unsubscribe(topics);
			
			log("MQTT unsubscribe topics OK");
		    mqttClient.disconnect();
		    mqttClient.close();

			}catch (Exception e) {
				log("mqtt unsubscribe fail!");
				e.printStackTrace();
			}
			if(mqttScheduler!=null) {
				mqttScheduler.shutdown();
			}
			ConnectionManager.getInstance().disConnectByUid(uid);
			destory();
		
	}
	/**
	 * Prepares for a new init: restores topic templates, sets CONTYPE to 0, tears down client and
	 * ping, and nulls topics and mqttClient. Unlike disConnect it leaves isExist and the receiver
	 * in place.
	 */
	public void resetConnect()
	{
		CONTYPE = 0;
		this.DOWNLINK = "DOWNLINK/%s/device_core";
		this.UPLINK = "UPLINK/%1$s/%2$s";
		this.EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED = "UPLINK/%s/event/channel.sensorvalueUpdated";
		this.EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED = "UPLINK/%s/event/channel.basicvalueUpdated";
		this.EVENT_TOPIC_GATEWAY_MODECHANGED = "UPLINK/%s/event/gateway.modeChanged";
		this.EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED = "UPLINK/%s/event/gateway.deviceExcluded";
		this.EVENT_TOPIC_GATEWAY_DEVICEINCLUDED = "UPLINK/%s/event/gateway.deviceIncluded";
		this.EVENT_TOPIC_DEVICE_UPDATED = "UPLINK/%s/event/DeviceManager.deviceUpdated";
		this.EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE = "UPLINK/%s/event/SystemManager.FirmwareDownloadPercentage";
		this.EVENT_TOPIC_UPGRADE_MD5 = "UPLINK/%s/event/SystemManager.FirmwareMD5";
		this.EVENT_TOPIC_UPGRADE_UPGRADING = "UPLINK/%s/event/SystemManager.FirmwareUpgrading";
		this.EVENT_TOPIC_UPGRADE_REBOOT = "UPLINK/%s/event/SystemManager.Reboot";
		try{
			mqttClient.unsubscribe(topics);

			log("MQTT unsubscribe topics OK");
			mqttClient.disconnect();
			mqttClient.close();

		}catch (Exception e) {
			log("mqtt unsubscribe fail!");
			e.printStackTrace();
		}
		if(mqttScheduler!=null) {
			mqttScheduler.shutdown();
		}
		topics = null;
		mqttClient = null;
	}

	/**
	 * Returns false after disConnect without touching the client.
	 */
	public boolean isConnect()
	{
		if(isExist)
		{
			return false;
		}
		if(mqttClient.isConnected())
		{
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Leaves the entity without client, client ID or credentials; only disConnect calls it here.
	 */
	public void destory()
	{
		mqttClient = null;
		mMQTTClientID = null;
		uid = null;
		password = null;
		userName = null;
	}
	public void setMqttClient(){
		this.mqttClient = mqttClient;
	}
    /**
     * Returns the manager's client, not this entity's mqttClient field.
     */
    public MqttClient getMqttClient()
	{
		return ConnectionManager.getInstance().getMqttClient();
	}
	
	public interface EventsCallback {
		void onEventsCallback(String uid, int event,String message);
	}
	
	private void log(String msg) {
		Log.v(Tag, msg);
	}
	
	private void logw(String msg) {
		Log.w(Tag, msg);
	}
	/**
	 * Message 1 comes from sendConnect and starts the login step.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 1:
					sendLogin();
					break;
			}
		}
	};
	/**
	 * Each call makes a new single-thread scheduler that pings at once and then every 60,000 ms,
	 * ignoring replies; resetConnect and disConnect shut it down.
	 */
	private void ping()
	{
		log("startPing()");
		mqttScheduler = Executors.newSingleThreadScheduledExecutor();
		mqttScheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsParams = new JSONObject();
					jsParams.put("clientid", mMQTTClientID);

					LoginManager.getInstance().Ping(ConnectionEntity.this,jsParams.toString(), new LoginManager.PingCallBack() {
						@Override
						public void onPingResponseCallBack(int ret, String str) {

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000 * 60, TimeUnit.MILLISECONDS);
	}

	/**
	 * A LAN hit whose uid equals did switches to mode 1 with that IP as host. The result callback
	 * falls back to mode 2 on the remote host only while CONTYPE is still 0, so a LAN match that
	 * already set 1 is not overridden.
	 */
	private void lanSearch(final Context context,final String did)
	{
		LanSearchUtil.getInstance().search(context,did,new LanSearchUtil.SearchResultInterface() {
					@Override
					public void onResultCallBack(int ret, Object object) {
						System.out.println("走到这边");
					    System.out.println("CONTYPE="+CONTYPE);
						if(CONTYPE==0)
						{
							CONTYPE = 2;
							init(CONTYPE,WlanHost);
						}
					}

					@Override
					public void onResultIPCallBack(String uid, String ip) {
						System.out.println("uid="+uid+"ip="+ip);
						System.out.println("did="+did+"uid+"+uid);
						if(did.equals(uid))
						{
							CONTYPE = 1;
							init(CONTYPE,ip);
						}
					}
				});

	}

}
