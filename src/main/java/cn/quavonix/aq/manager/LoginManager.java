/*
 * Sends the connection commands Connection.Ping, Connection.EncryptTopicCheck, Connection.Connect
 * and Connection.Login over a ConnectionEntity, and passes their replies to caller-supplied
 * listeners. Each request method first stores its listener in a static field. It then registers a
 * ResponseHandler that wraps one of the private reply callbacks, under a call id in the entity's
 * request map, and calls the inherited SendCommand; a failed send removes that entry and returns
 * false. The Connect, Login and EncryTopicCheck callbacks parse the reply's code and message and
 * report an int result to whichever listener is stored at that moment. The single instance is
 * reached through getInstance.
 */
package cn.quavonix.aq.manager;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import org.json.JSONObject;

public class LoginManager extends BaseManager {

    private String Tag = "LoginManager";

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        return LoginManagerInstance.instance;
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class.
     */
    private static class LoginManagerInstance {
        private static final LoginManager instance = new LoginManager();
    }

    /**
     * These listeners are static and replaced on every request of their kind, so a reply goes to
     * the listener of the latest call, even when it answers an earlier one.
     */
    private static ConnectCallBack connectCallBackCallBack;
    private static LoginCallBack loginCallBackCallBack;
    private static PingCallBack pingCallBackCallBack;
    private static EncryTopicCheckCallBack encryTopicCheckCallBack;



    public boolean Ping(ConnectionEntity connectionEntity,String jsonParams,PingCallBack callBack){
        log(Tag, "Connect. UID = " + connectionEntity.getUid() +
                ", params = " + jsonParams);
        LoginManager.pingCallBackCallBack = callBack;
        // Every Ping uses this same fixed call id, unlike the time-based ids below, so pings in
        // flight share one map key.
        long callid = 123456789;
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mLoginManagerPingCallBack);
        // The handler is stored under callid before sending so it is in place for a reply to that
        // id; on a failed send it is taken out again so no handler waits for a request that never
        // went out.
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "Connection.Ping", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }

    public boolean EncryTopicCheck(ConnectionEntity connectionEntity,String jsonParams,String mainTopic,EncryTopicCheckCallBack callBack) {
        log(Tag, "Connect. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);
        LoginManager.encryTopicCheckCallBack = callBack;
        // The call id is the current time in whole seconds, so two calls made within the same
        // second get the same key.
        long callid = System.currentTimeMillis() / 1000;
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mLoginManagerEncryTopicCheckCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        // Only this request passes mainTopic to SendCommand.
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "Connection.EncryptTopicCheck", jsonParams, callid,mainTopic);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    public boolean Connect(ConnectionEntity connectionEntity,String jsonParams,ConnectCallBack callBack){
        log(Tag, "Connect. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);
        LoginManager.connectCallBackCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mLoginManagerConnectCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        System.out.println("conneting1");
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "Connection.Connect", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    public boolean Login(ConnectionEntity connectionEntity, String jsonParams,LoginCallBack callBack) {
        log(Tag, "Connect. UID = " + connectionEntity.getUid() + ", params = " + jsonParams);
        LoginManager.loginCallBackCallBack = callBack;
        long callid = System.currentTimeMillis() / 1000;
        // Adding one keeps Login's key apart from a Connect id taken in the same second: at second
        // 1000 Connect uses 1000 and Login 1001, while a Connect in the next second would also use
        // 1001.
        callid++;
        ResponseHandler responseHandler = new ResponseHandler();
        responseHandler.setCallback(mLoginManagerLoginCallBack);
        connectionEntity.mReqRspHashMap.put(callid, responseHandler);
        boolean isSend = SendCommand(connectionEntity, connectionEntity.getUid(), "Connection.Login", jsonParams, callid);
        if (!isSend) {
            connectionEntity.mReqRspHashMap.remove(callid);
            return false;
        }
        return true;
    }


    /**
     * Parses and prints the Ping reply; a parse failure is printed and otherwise dropped.
     */
    private ResponseHandler.ResponseCallback mLoginManagerPingCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "LoginManager.Ping get response=" + response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                System.out.println("message=" + response);
                if (code == 0) {
                    if ("Success".equals(message)) {

                    }
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }

        }
    };



    /**
     * Code 0 with message Success gives 0, code -100 gives -1, and a reply that does not parse or
     * lacks code or message gives -2. Any other code, or code 0 with another message, calls no
     * listener; the key argument is null in every call.
     */
    private ResponseHandler.ResponseCallback mLoginManagerLoginCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "LoginManager.Connect get response=" + response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0) {
                    if ("Success".equals(message)) {
                        if(loginCallBackCallBack!=null){
                            LoginManager.loginCallBackCallBack.onResponseCallBack(0,null);
                        }
                    }
                } else if(-100 ==code){
                    if(loginCallBackCallBack!=null){
                        LoginManager.loginCallBackCallBack.onResponseCallBack(-1,null);
                    }
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                if(loginCallBackCallBack!=null){
                    LoginManager.loginCallBackCallBack.onResponseCallBack(-2,null);
                }

            }

        }
    };

    /**
     * On code 0 with message Success the encode_key value is passed with 0, and a non-zero code is
     * forwarded unchanged with a null key. A parse error or a missing field, including encode_key,
     * gives -2, and code 0 with any other message calls nothing.
     */
    private ResponseHandler.ResponseCallback mLoginManagerConnectCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "LoginManager.Connect get response=" + response);
            try {
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0) {
                    if ("Success".equals(message)) {
                       String encoutent_key = jsonResponse.getString("encode_key");
                        if(connectCallBackCallBack!=null){
                            connectCallBackCallBack.onResponseCallBack(0,encoutent_key);
                        }
                    }
                } else if(connectCallBackCallBack!=null){
                    connectCallBackCallBack.onResponseCallBack(code,null);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                if(connectCallBackCallBack!=null){
                    connectCallBackCallBack.onResponseCallBack(-2,null);
                }
            }

        }
    };


    /**
     * Same mapping as the Connect reply, but on success the value passed on is read from field r.
     */
    private ResponseHandler.ResponseCallback mLoginManagerEncryTopicCheckCallBack = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponseCallback(ConnectionEntity connectionEntity,String response) {
            log(Tag, "LoginManager.EncryTopicCheck get response=" + response);
            try {
                System.out.println("message=" + response);
                JSONObject jsonResponse = new JSONObject(response);
                int code = jsonResponse.getInt("code");
                String message = jsonResponse.getString("message");
                if (code == 0) {
                    if ("Success".equals(message)) {
                        String key = jsonResponse.getString("r");
                        if(encryTopicCheckCallBack!=null){
                            encryTopicCheckCallBack.onResponseCallBack(0,key);
                        }
                    }
                } else if(encryTopicCheckCallBack!=null){
                    encryTopicCheckCallBack.onResponseCallBack(code,null);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                if(encryTopicCheckCallBack!=null){
                    encryTopicCheckCallBack.onResponseCallBack(-2,null);
                }
            }

        }
    };


    /**
     * Receives 0 with the encode_key value, the reply's own non-zero code with null, or -2 with
     * null.
     */
    public interface ConnectCallBack{
        public void onResponseCallBack(int code,String key);
    }

    public interface LoginCallBack{
        public void onResponseCallBack(int code,String key);
    }

    public interface PingCallBack{
        public void onPingResponseCallBack(int code,String key);
    }

    /**
     * Receives 0 with the reply's r value, the reply's non-zero code with null, or -2 with null.
     */
    public interface EncryTopicCheckCallBack{
        public void onResponseCallBack(int code,String key);
    }

}
