/*
 * Publishes subscribe, unsubscribe and expiry messages to an MQTT broker through a singleton
 * created on first use. The constructor builds one client and its connect options. Each public
 * send starts a new thread that, while holding mqttLock, connects, publishes to a fixed topic and
 * disconnects, so sends never overlap on the shared client. Subscribe and unsubscribe first build
 * a JSON payload in initData under the instance lock and report the outcome through a static
 * callback that updateISP sets. Arriving messages and lost connections are ignored.
 */
package cn.quavonix.aq.isp;

import android.os.Build;
import android.util.Log;

import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class ISPTool {

    private String mqttHost = null;

    private String mMQTTClientID;
    private String mqttUserName = "admin";
    private String mqttPassWord ="password";

    private MqttClient mqttClient;

    private final Object mqttLock = new Object();

    private MqttConnectOptions mMqttOptions;

    /**
     * Topics for subscribe payloads, unsubscribe payloads and expiry events respectively; the
     * expiry topic is used by both changeEvent methods.
     */
    private String sub_topic="cn.quavonix.isp/sub";
    private String unSub_topic="cn.quavonix.isp/unsub";

    private String expired_topic="cn.quavonix.isp/event/expired";



    /**
     * Scratch payload that initData writes and the caller reads right after it under the instance
     * lock; each send thread publishes its own captured reference instead.
     */
    private MqttMessage message;

    private String strMessage ;

    /**
     * Static and read when each send finishes, so outcomes go to whichever callback updateISP set
     * most recently, even for a send started before that callback replaced an older one.
     */
    private static onISPCallBack callback;

    private ISPTool() {
        initMQTT();
    }

    /**
     * The nested holder class is initialised on the first call here, so the instance and its MQTT
     * client are built exactly once, with the JVM's class initialisation guarding against
     * concurrent first calls.
     */
    public static ISPTool getInstance() {
        return ISPToolInstance.isptool;
    }

    /**
     * MODEL is a static field, so the Build instance only serves to reach it; the result is the
     * device model string.
     */
    public static String getDeviceName() {
        String deviceName = "";
        Build build = new Build();
        deviceName = build.MODEL;
        return deviceName;
    }

    private static class ISPToolInstance {
        private static final ISPTool isptool = new ISPTool();

    }

    private void initMQTT() {

        mqttHost=SystemConstant.isp_broker_host;

        Log.v("Tag","initMQTT. mqttHost = "+mqttHost);
        try {
            // Derives the id by dropping the application id's last four characters and appending
            // _ISP, e.g. abcd1234 becomes abcd_ISP; an id shorter than four characters throws here
            // and lands in the catch below.
            if (mMQTTClientID == null) {
                mMQTTClientID =AQApplication.getInstance().getMqttClientId();
                mMQTTClientID=mMQTTClientID.substring(0,mMQTTClientID.length()-4)+"_ISP";
            }
            mqttClient = new MqttClient(mqttHost, mMQTTClientID,
                    new MemoryPersistence());
            System.out.println("mMQTTClientID="+mMQTTClientID);
            mMqttOptions = new MqttConnectOptions();

            // A clean session and in-memory persistence keep nothing between the short connect,
            // publish, disconnect cycles; connect waits up to 10 seconds and keep-alive is 20
            // seconds.
            mMqttOptions.setCleanSession(true);
            mMqttOptions.setUserName(mqttUserName);
            mMqttOptions.setPassword(mqttPassWord.toCharArray());
            mMqttOptions.setConnectionTimeout(10);
            mMqttOptions.setKeepAliveInterval(20);

            // Only delivery completion is logged; arriving messages and connection loss trigger
            // nothing.
            mqttClient.setCallback(new MqttCallback() {

                @Override
                public void connectionLost(Throwable cause) {

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.v("Tag","deliveryComplete: "+token.isComplete());

                }

                @Override
                public void messageArrived(String topicName, MqttMessage mqttMessage)
                        throws Exception {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setISPCallBack(onISPCallBack on){
        callback=on;
    }

    /**
     * The payload is built under the instance lock and captured in a local, so a concurrent call
     * rewriting message cannot change what this thread publishes.
     */
    public void subscribe (String type ,String did,String addr){
        final MqttMessage subMessage;
        synchronized (this) {
            initData(type, did, addr);
            subMessage = message;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Serialises all sends on the one shared client, so no thread connects while
                // another is still connected.
                synchronized (mqttLock) {
                    try {
                        mqttClient.connect(mMqttOptions);

                        try {
                            mqttClient.publish(sub_topic, subMessage);
                            if (callback != null) {
                                // Reported once publish returns and before disconnecting;
                                // subscribe reports status 1, unsubscribe status 0.
                                callback.onSuccess(0,1);
                            }

                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        } catch (MqttException e) {
                            // A failed publish still disconnects so the next send can connect,
                            // then reports -14 with -1.
                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e1) {
                                e1.printStackTrace();
                            }

                            if (callback != null) {
                                callback.onFailed(-14,-1);
                            }

                            e.printStackTrace();
                        }

                    } catch (Exception  e) {


                        // Catches a failed connect and any non-MQTT exception raised in the block,
                        // reporting the same -14 with -1.
                        if (callback != null) {
                            callback.onFailed(-14,-1);
                        }

                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Connects once and publishes one uid,timestamp payload per uid, e.g. uid ABC and 12345 give
     * ABC,12345. A failed publish is only logged and the loop moves on, an empty list connects and
     * disconnects without publishing, and no callback is invoked.
     */
    public void changeEvent(final ArrayList<String> uids, final long timestamp){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mqttLock) {
                    try {
                        mqttClient.connect(mMqttOptions);
                        for (String uid : uids) {
                            String eventMessage=uid+","+timestamp;
                            MqttMessage mqttMessage=new MqttMessage(eventMessage.getBytes());
                            try {
                                System.out.println("ChangeISp="+mqttMessage.toString());
                                mqttClient.publish(expired_topic, mqttMessage);
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            mqttClient.disconnect();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Single-uid form with the same payload format; the message is built on the caller's thread, a
     * failed publish still disconnects, and no callback is invoked.
     */
    public void changeEvent(final String uid, final long timestamp){
        String eventMessage=uid+","+timestamp;
        final MqttMessage mqttMessage=new MqttMessage(eventMessage.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mqttLock) {
                    try {
                        mqttClient.connect(mMqttOptions);

                        try {
                            mqttClient.publish(expired_topic, mqttMessage);

                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        } catch (MqttException e) {
                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();





    }

    /**
     * Replaces the shared callback, then routes on isSubscribe: exactly "yes" subscribes and any
     * other value unsubscribes, while a null value throws before anything is sent.
     */
    public void updateISP(String type ,String did,String isSubscribe,String addr,onISPCallBack onIspCallBack){
        setISPCallBack(onIspCallBack);
        if(isSubscribe.equals("yes")){
            subscribe(type,did,addr);
        }else {
            unSubscribe(type, did, addr);
        }
    }

    /**
     * Mirrors subscribe but publishes to the unsubscribe topic and reports success with status 0.
     */
    public void unSubscribe(String type ,String did,String addr){

        final MqttMessage unSubMessage;
        synchronized (this) {
            initData(type, did, addr);
            unSubMessage = message;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mqttLock) {
                    try {
                        mqttClient.connect(mMqttOptions);

                        try {
                            mqttClient.publish(unSub_topic, unSubMessage);
                            if (callback != null) {
                                callback.onSuccess(0,0);
                            }

                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e) {
                                e.printStackTrace();
                            }
                        } catch (MqttException e) {
                            try {
                                mqttClient.disconnect();
                            } catch (MqttException e1) {
                                e1.printStackTrace();
                            }

                            if (callback != null) {
                                callback.onFailed(-14,-1);
                            }

                            e.printStackTrace();
                        }

                    } catch (Exception  e) {
                        if (callback != null) {
                            callback.onFailed(-14,-1);
                        }
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Builds the address in stages: a type prefix, a country code for tel and sms, then device
     * model, connection uid and user identity, then a locale suffix. For example, sms with
     * LOCAL_MODE 1 and addr 12345 gives sms:aq_cn:ios:+08612345 followed by :model:uid:user:zh_cn.
     */
    private void initData(String type, String did, String addr) {
        // Types other than xinge, tel and sms leave addr without a prefix, yet still get the later
        // suffixes.
        if(type.equals("xinge")){
            addr="xg:aq_cn:android:"+addr;
        }else if(type.equals("tel")){

            // LOCAL_MODE 1 prepends +086 and 2 prepends +886; any other mode adds no country code.
            if(SystemConstant.LOCAL_MODE==1){
                addr="+086" + addr;
            }else if(SystemConstant.LOCAL_MODE==2){
                addr="+886"+addr;
            }
            addr="tel:aq_cn:ios:"+addr;
        }else if(type.equals("sms")){
            if(SystemConstant.LOCAL_MODE==1){
                addr="+086" + addr;
            }else if(SystemConstant.LOCAL_MODE==2){
                addr="+886"+addr;
            }
            addr="sms:aq_cn:ios:"+addr;
        }

        JSONObject loginJson = SharedUtil.getInstance().readLoginInfo();
        String username = null;
        try {
            username = loginJson.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // username stays null when the login JSON lacks the key, since the catch only logs, and
        // then the stored user id takes its place.
        if(username != null){
            addr=addr+":"+getDeviceName()+":"+ ConnectionManager.getInstance().getCurrentConnectionEntity().getUid()+":"+username;
        }else {
            addr=addr+":"+getDeviceName()+":"+ ConnectionManager.getInstance().getCurrentConnectionEntity().getUid()+":"+SharedUtil.getInstance().readUserId();
        }
        addr=addr+":zh_cn";

        System.out.println("addr="+addr);

        // The payload carries the device id, the built address and this client's id as from;
        // strMessage holds the JSON text that message wraps as bytes.
        JSONObject jsonSubTopic = new JSONObject();
        try {
            jsonSubTopic.put("did",did);
            jsonSubTopic.put("addr",addr);
            jsonSubTopic.put("from",mMQTTClientID);
            strMessage=jsonSubTopic.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        message=new MqttMessage(strMessage.getBytes());

    }


    /**
     * Codes used here are onSuccess(0,1) after subscribe, onSuccess(0,0) after unsubscribe and
     * onFailed(-14,-1) when either fails; both run on the worker thread, not on the caller's
     * thread.
     */
    public interface onISPCallBack{
        void onSuccess(int code,int sucessStatus);
        void onFailed(int code,int failedStatus);
    }
}
