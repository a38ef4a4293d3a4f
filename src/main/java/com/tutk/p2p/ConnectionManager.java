/*
 * Lazily created singleton that keeps one ConnectionEntity per device ID and picks a transport for
 * it. createConnect reuses or builds the entity, stores it as current and in the map, and reports
 * a status through the static onConnectCallback. Without Wi-Fi it initialises the entity over WLAN
 * with the broker host at once; with Wi-Fi it starts a LAN search instead. A matching IP reply
 * initialises over LAN, while the general search result falls back to WLAN only if no type was set
 * yet. The shared CONTYPE field records the choice, so the order in which the search callbacks
 * fire decides the transport.
 */
package com.tutk.p2p;

import android.content.Context;

import cn.quavonix.aq.util.LanSearchUtil;
import cn.quavonix.aq.util.NetworkTool;
import cn.quavonix.aq.util.SystemConstant;

import java.util.HashMap;

import org.eclipse.paho.client.mqttv3.MqttClient;

public class ConnectionManager {
    /**
     * Static, so one listener serves the whole process; createConnect calls it with no null check,
     * so it has to be set before the first connect.
     */
    public static onConnectInterface onConnectCallback;
    /**
     * Transport in use, matching the constants below: 0 unknown, 1 LAN, 2 WLAN. Each createConnect
     * resets it to 0.
     */
    public int CONTYPE = 0;
    private ConnectionEntity currentConnectionEntity;
    private HashMap<String, ConnectionEntity> connectionEntities;
    private int MAX_CONNECT_NUM;
    private MqttClient mqttClient;
    private final int UNKNOWN = 0x00, LAN = 0x01, WLAN = 0x02;
    private String WlanHost = SystemConstant.gateway_broker_host;

    public ConnectionEntity getCurrentConnectionEntity() {
        return currentConnectionEntity;
    }

    public void setCurrentConnectionEntity(
            ConnectionEntity currentConnectionEntity) {
        this.currentConnectionEntity = currentConnectionEntity;
    }

    public static ConnectionManager getInstance() {
        return ConnectionManagerInstance.instance;
    }

    private static class ConnectionManagerInstance {
        private static final ConnectionManager instance = new ConnectionManager();
    }

    private ConnectionManager() {
    }

    public MqttClient getMqttClient() {
        return mqttClient;
    }

    public void setMqttClient(MqttClient mqttClient) {
        this.mqttClient = mqttClient;
    }

    public void setOnConnectCallBack(
            onConnectInterface callBack) {
        onConnectCallback = callBack;
    }

    private boolean connectionIsExit(String did) {
        return connectionEntities != null
                && connectionEntities.get(did) != null;
    }

    /**
     * Tests equality only, and needs the map, which exists only after the first createConnect.
     */
    public boolean checkIfMaxConnectReached() {
        if (MAX_CONNECT_NUM == connectionEntities.size()) {
            return true;
        }
        return false;
    }

    /**
     * The index is the entity's position in the HashMap's value order, or -1 if no entity has this
     * UID. That order is not fixed, so the index only holds while the map is unchanged.
     */
    public int getConnectModelIndexFromDID(String UID) {
        int index = -1;
        int size = connectionEntities.size();
        for (int i = 0; i < size; i++) {
            ConnectionEntity conn = (ConnectionEntity) connectionEntities.values().toArray()[i];
            if (UID.equals(conn.getUid())) {
                index = i;
                break;
            }
        }
        return index;
    }

    public ConnectionEntity getConnectionEntityFromUID(String UID) {
        ConnectionEntity conn = connectionEntities.get(UID);
        return conn;
    }

    public boolean disCurrentConnect() {
        currentConnectionEntity.disConnect();
        connectionEntities.remove(currentConnectionEntity);
        return true;
    }

    public ConnectionEntity createConnect(Context context, String did, String userName,
                                          String password, IConnectionEntity iConnectionEntity) {
        CONTYPE = 0x00;
        if (connectionEntities == null) {
            connectionEntities = new HashMap<String, ConnectionEntity>();
        }
        // A known ID reuses its entity but gets the new listener, so replies reach the latest
        // caller.
        if (!connectionIsExit(did)) {
            System.out.println("new Connect");
            currentConnectionEntity = new ConnectionEntity(context, did, userName, password,
                    iConnectionEntity);
        } else {
            currentConnectionEntity = connectionEntities.get(did);
            currentConnectionEntity.iConnectionEntity = iConnectionEntity;
        }
        connectionEntities.put(did, currentConnectionEntity);
        // This status is reported before any transport has been chosen.
        onConnectCallback.onConnectStatus(did, 0x7b, 1003);
        // With Wi-Fi the entity waits for the LAN search to pick a transport.
        if (NetworkTool.getInstance().isWifiConnected(context)) {
            lanSearch(context, did);
        } else {
            CONTYPE = 0x02;
            currentConnectionEntity.init(CONTYPE, WlanHost);
        }
        return currentConnectionEntity;
    }

    private void lanSearch(Context context, final String did) {
        LanSearchUtil.getInstance().search(context, did,
                new LanSearchUtil.SearchResultInterface() {
                    @Override
                    public void onResultCallBack(int ret, Object object) {
                        // WLAN is chosen only when no IP reply has set LAN yet. If this fires
                        // first, a later matching IP reply still re-initialises the entity over
                        // LAN.
                        if (CONTYPE == UNKNOWN) {
                            CONTYPE = WLAN;
                            currentConnectionEntity.init(CONTYPE, WlanHost);
                        }
                    }

                    @Override
                    public void onResultIPCallBack(String uid, String ip) {
                        System.out.println("uid=" + uid + "ip=" + ip);
                        // Replies for other devices found on the network are ignored.
                        if (did.equals(uid)) {
                            CONTYPE = LAN;
                            currentConnectionEntity.init(CONTYPE, ip);
                        }

                    }
                });
    }

    /**
     * Only drops the entity from the map; unlike disCurrentConnect, it does not call disConnect on
     * it.
     */
    public void disConnectByUid(String Uid) {
        ConnectionEntity connectionEntity = connectionEntities.get(Uid);
        if (connectionEntity != null) {
            connectionEntities.remove(Uid);
        }
    }

    public static interface onConnectInterface {
        void onConnectStatus(String did, int type, int code);
    }
}
