/*
 * Sends place requests (Add, Remove, List and Update) over a ConnectionEntity and handles their
 * JSON replies. Each request registers a ResponseHandler under a call id in the entity's request
 * map before the inherited SendCommand, and removes it if sending fails. Add, Remove and List also
 * put a marker into the entity's flags while pending; their reply callbacks remove it and report
 * completion through the entity's iConnectionEntity.onBoxMessageOver. Add, Remove and Update also
 * report to a static listener that the latest request of that kind sets; the Add and Remove
 * overloads without a callback clear it. List replies replace SystemConstant.aquariumList.
 */
package cn.quavonix.aq.manager;

import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.util.SystemConstant;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceManager extends BaseManager {

    private String Tag = "PlaceManager";

    private PlaceManager() {

    }

    public static PlaceManager getInstance() {
        return PlaceManagerInstance.instance;
    }

    private static class PlaceManagerInstance {
        private static final PlaceManager instance = new PlaceManager();
    }



    /**
     * Shared by both Add overloads, so a reply goes to whatever listener the most recent Add
     * stored.
     */
    private static AddCallBack addCallBack;

    public boolean Add(ConnectionEntity connectionEntity, String jsonParams) {
        log(Tag, "Add. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);

        // Cleared so that a listener left by an earlier Add with a callback is not told about this
        // request's reply.
        PlaceManager.addCallBack = null;

        // Marks an Add as pending; the reply callback removes the marker.
        connectionEntity.flags.add(connectionEntity.PLACEADD);

        // The call id is in milliseconds, unlike the seconds-based ids of List.
        long callid = System.currentTimeMillis();

        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerAddCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.Add", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    public boolean Add(ConnectionEntity connectionEntity, String jsonParams,AddCallBack callback) {
        log(Tag, "Add. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);

        PlaceManager.addCallBack = callback;

        connectionEntity.flags.add(connectionEntity.PLACEADD);

        long callid = System.currentTimeMillis();

        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerAddCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.Add", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    /**
     * Reads result.id without checking the reply's code field: if it is present the listener gets
     * 0 and the id, and a JSONException gives -2 with a null id. The pending marker is then
     * removed, and onBoxMessageOver receives 0 as its code with the id, or null.
     */
    private ResponseHandler.ResponseCallback mPlaceManagerAddCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "PlaceManager.Add get response=" + response);
            String placeId = null;
            int resultCode = 0;
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONObject result = jsonResponse.getJSONObject("result");
                placeId = result.getString("id");
            }catch (JSONException e){
                e.printStackTrace();
                resultCode = -2;
            }
            if(addCallBack!=null){
                addCallBack.onAddResponseCallBack(resultCode,placeId);
            }

            connectionEntity.flags.remove(connectionEntity.PLACEADD);
            if (connectionEntity.iConnectionEntity != null) {
                connectionEntity.iConnectionEntity.onBoxMessageOver(0,connectionEntity.PLACEADD,placeId);
            }

        }
    };



    public boolean Remove(ConnectionEntity connectionEntity, String jsonParams) {
        log(Tag, "Remove. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);

        // Cleared so that an earlier caller's Remove listener is not told about this request.
        PlaceManager.removeCallBack = null;

        connectionEntity.flags.add(connectionEntity.PLACEREMOVE);

        long callid = System.currentTimeMillis();
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerRemoveCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.Remove", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    /**
     * Set by the Remove overload that takes a callback and cleared by the one that does not.
     */
    private static RemoveCallBack removeCallBack;

    public boolean Remove(ConnectionEntity connectionEntity, String jsonParams,RemoveCallBack callback) {
        log(Tag, "Remove. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);

        connectionEntity.flags.add(connectionEntity.PLACEREMOVE);

        PlaceManager.removeCallBack = callback;

        long callid = System.currentTimeMillis();
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerRemoveCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.Remove", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    /**
     * The pending marker is removed before parsing, so it is cleared even when the reply does not
     * parse. The listener gets 0 for code 0 with message Success, -1 for any other code or
     * message, and -2 on a parse error; onBoxMessageOver then receives 0 whatever the outcome.
     */
    private ResponseHandler.ResponseCallback mPlaceManagerRemoveCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "PlaceManager.Remove get response=" + response);
            connectionEntity.flags.remove(connectionEntity.PLACEREMOVE);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0 && "Success".equals(message)) {
                    if(removeCallBack!=null){
                        PlaceManager.removeCallBack.onRemoveResponseCallBack(0);
                    }
                } else {
                    log(Tag, "PlaceManager.REMOVE fail: " + message);
                    if(removeCallBack!=null){
                        PlaceManager.removeCallBack.onRemoveResponseCallBack(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(removeCallBack!=null){
                    PlaceManager.removeCallBack.onRemoveResponseCallBack(-2);
                }
            }

            if (connectionEntity.iConnectionEntity != null) {
                connectionEntity.iConnectionEntity.onBoxMessageOver(0,connectionEntity.PLACEREMOVE,null);
            }
        }
    };


    public boolean List(ConnectionEntity connectionEntity) {
        log(Tag, "List. UID = " + connectionEntity.getUid());

        connectionEntity.flags.add(connectionEntity.PLACELIST);

        // Seconds-based id, so List calls within one second share a key; the overload with delay
        // can offset it.
        long callid = System.currentTimeMillis() / 1000;

        // No parameters are needed; the request carries an empty object.
        JSONObject jsonParams = new JSONObject();


        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerListCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.List", jsonParams.toString(), callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    public boolean List(ConnectionEntity connectionEntity,int delay) {
        log(Tag, "List. UID = " + connectionEntity.getUid());

        connectionEntity.flags.add(connectionEntity.PLACELIST);

        long callid = System.currentTimeMillis() / 1000;

        // Offsets the id so lists issued in the same second get distinct keys: a seconds value of
        // 1000 with delay 2 gives key 1002. A zero delay keeps the plain seconds id, and a
        // negative delay moves it back.
        if(delay != 0){
            callid += delay;
        }

        JSONObject jsonParams = new JSONObject();


        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerListCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.List", jsonParams.toString(), callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    private ResponseHandler.ResponseCallback mPlaceManagerListCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(final ConnectionEntity connectionEntity, String response) {
            log(Tag, "PlaceManager.List get response=" + response);
            connectionEntity.flags.remove(connectionEntity.PLACELIST);
            // The shared list is replaced with an empty one before parsing, so after a refused or
            // unparseable reply it is empty rather than holding the previous places.
            SystemConstant.aquariumList = new ArrayList<AquariumBean>();
            // A list that is refused or does not parse is reported as -1.
            int ret = -1;

            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0 && "Success".equals(message)) {
                    JSONObject jsonResult = jsonResponse.getJSONObject("result");
                    JSONArray places = jsonResult.getJSONArray("places");
                    // Each element of result.places becomes an AquariumBean appended in order; if
                    // one element throws, the beans already added stay in the list and ret stays
                    // -1.
                    for (int i = 0; i < places.length(); i++) {

                            AquariumBean bean = new AquariumBean(places.getJSONObject(i));
                            SystemConstant.aquariumList.add(bean);


                    }
                    ret = 0;
                } else {
                    log(Tag, "PlaceManager.List fail: " + message);
                }
            } catch (Exception e) {
            }

            // Parse errors are dropped silently above; the listener receives ret, which is 0 only
            // when every place was read.
            if (connectionEntity.iConnectionEntity != null) {
                connectionEntity.iConnectionEntity.onBoxMessageOver(ret,connectionEntity.PLACELIST,null);
            }

        }
    };

    /**
     * Stores the listener and sends PlaceManager.Update with a millisecond call id; unlike Add and
     * Remove, it puts no pending marker into the entity's flags.
     */
    public boolean Update(ConnectionEntity connectionEntity, String jsonParams,UpdateCallBack callback) {
        log(Tag, "UPdate. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);

        PlaceManager.updateCallBack = callback;

        long callid = System.currentTimeMillis();
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mPlaceManagerUpdateCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "PlaceManager.Update", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    private static UpdateCallBack updateCallBack;

    /**
     * Reports 0 for code 0 with message Success, -1 for any other code or message and -2 on a
     * parse error; it does not call onBoxMessageOver.
     */
    private ResponseHandler.ResponseCallback mPlaceManagerUpdateCallBack = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "PlaceManager.Update get response=" + response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0 && "Success".equals(message)) {
                    if(updateCallBack!=null){
                        updateCallBack.onUpdateResponseCallBack(0);
                    }
                }else {
                    if(updateCallBack!=null){
                        updateCallBack.onUpdateResponseCallBack(-1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(updateCallBack!=null){
                    updateCallBack.onUpdateResponseCallBack(-2);
                }
            }
        }
    };


    /**
     * Receives 0 with the id read from result.id, or -2 with null when that field cannot be read.
     */
    public interface AddCallBack{
        public void onAddResponseCallBack(int code,String id);
    }

    /**
     * Receives 0 on success, -1 when the reply has another code or message, and -2 when it does
     * not parse.
     */
    public interface RemoveCallBack{
        public void onRemoveResponseCallBack(int code);
    }

    public interface UpdateCallBack{
        public void onUpdateResponseCallBack(int code);
    }
}
