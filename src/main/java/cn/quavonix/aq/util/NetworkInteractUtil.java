package cn.quavonix.aq.util;

import cn.quavonix.aq.R;
import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.bean.BoxBean;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud HTTP client. Every request goes through Volley on AQApplication's queue, and every
 * result reaches the listener on the main thread as onNetworkInteractOver(ret, flag, object).
 *
 * Reply format of the account/device server (the https://api... URLs of SystemConstant): each
 * request is a POST with a JSON body (getWorkLog and getWorkLogTemp are GETs), and each reply is
 * HTTP 200 with one JSON object {"code":0,"msg":"text", ...payload keys at the top level}. code 0
 * is success; any other code is the server's result code and is passed on as ret, with "msg" as
 * the object (SYNCADDBOX: ret 0 and the whole reply, whose "code" the caller reads).
 * After login, every request carries the session token in the header "X-Session-Token".
 * The banner file (banner_url) and the time-series host (the *_history_url templates) answer a
 * plain JSON array with no envelope.
 * ret -1 means the request failed on the network or HTTP level, or the reply was no JSON; the
 * object is then the String R.string.network_error ({} for GETEMPLOYEEASSIGNED).
 *
 * Payloads: login {"username","password"} -> {"session_token","userinfo":{"id","username",
 * "nickname","apikey","level"(1 personal, 2 company),"employee":[..]},"devices":[{"did",
 * "username","password","alias","id","owner"}]}; registVerify/findPasswordVerify {"username"} ->
 * {"verification_code":int} (code 1: already registered / not registered, 2: sent too often);
 * regist {"username","password","nickname","verification_code"} (code 1: name used);
 * resetPassword {"username","password","verification_code"}; syncModifyBox {"did","device":{..}};
 * syncRemoveBox {"id", ...}; getOtherHistoryData {"id","did","start","end","sum"} ->
 * {"data":{"max","avg","min"}}; getWorkLog and getWorkLogTemp -> {"data":[..]}. The other calls
 * post the caller's JSON as it is and get the payload the caller reads.
 */
public class NetworkInteractUtil {

    public static final String BANNER = "BANNER";
    public static final String LOGIN = "LOGIN";
    public static final String REGISTVERIFY = "REGISTVERIFY";
    public static final String FINDPASSWORDVERIFY = "FINDPASSWORDVERIFY";
    public static final String REGIST = "REGIST";
    public static final String RESETPASSWORD = "RESETPASSWORD";
    public static final String MODIFYNICKNAME = "MODIFYNICKNAME";
    public static final String MODIFYPASSWORD = "MODIFYPASSWORD";
    public static final String SYNCADDBOX = "SYNCADDBOX";
    public static final String SYNCREMOVEBOX = "SYNCREMOVEBOX";
    public static final String SYNCMODIFYBOX = "SYNCMODIFYBOX";
    public static final String GETFRIEND = "GETFRIEND";
    public static final String UPDATELOCATION = "UPDATELOCATION";
    public static final String NEARBY = "NEARBY";
    public static final String ADDFRIEND = "ADDFRIEND";
    public static final String REMOVEFRIEND = "REMOVEFRIEND";
    public static final String ADDWORKLOG = "ADDWORKLOG";
    public static final String GETWORKLOG = "GETWORKLOG";
    public static final String GETWORKLOGTEMP = "GETWORKLOGTEMP";
    public static final String ADDWORKLOGTEMP = "ADDWORKLOGTEMP";
    public static final String DELETEWORKLOGTEMP = "DELETEWORKLOGTEMP";
    public static final String SWITCHHISTORYDATA = "SWITCHHISTORYDATA";
    public static final String WATERLEVERHISTORYDATA = "WATERLEVERHISTORYDATA";
    public static final String FEEDERHISTORYDATA = "FEEDERHISTORYDATA";
    public static final String OTHERHISTORYDATA = "OTHERHISTORYDATA";
    public static final String GETEMPLOYEEASSIGNED = "GETEMPLOYEEASSIGNED";
    public static final String UPDATEASSIGNTO = "UPDATEASSIGNTO";
    public static final String ADDEMPLOYEE = "ADDEMPLOYEE";
    public static final String REMOVEEMPLOYEE = "REMOVEEMPLOYEE";

    private INetworkInteractUtil listener;

    /**
     * Flags of the requests still running; checkFlags arms isChecked, and the first moment both
     * hold (armed, none running) calls onNetworkInteractAllOver once.
     */
    private ArrayList<String> flags = new ArrayList<String>();
    private boolean isChecked = false;
    private int allOverRet = 0;

    private String loginUsername;
    private String loginPassword;
    private boolean isSaveLogin;

    public NetworkInteractUtil(INetworkInteractUtil listener) {
        this.listener = listener;
    }

    public void checkFlags() {
        isChecked = true;
        checkAllOver();
    }

    private void checkAllOver() {
        if (isChecked && flags.isEmpty()) {
            isChecked = false;
            int ret = allOverRet;
            allOverRet = 0;
            listener.onNetworkInteractAllOver(ret);
        }
    }

    public void getBanner() {
        send(Request.Method.GET, SystemConstant.banner_url, null, BANNER, listener);
    }

    /**
     * isSave: keep the credentials for the next start's automatic login.
     */
    public void login(String username, String password, boolean isSave) {
        loginUsername = username;
        loginPassword = password;
        isSaveLogin = isSave;
        JSONObject params = usernameParams(username);
        try {
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.login_url, params, LOGIN, listener);
    }

    /**
     * Keeps what the rest of the app reads after a login: the SystemConstant session fields, the
     * stored credentials, user info and gateway list, and SystemConstant.boxBeanList, which is
     * updated in place because adapters hold on to that list.
     */
    private void saveLogin(JSONObject reply) throws JSONException {
        String token = reply.getString("session_token");
        JSONObject userinfo = reply.getJSONObject("userinfo");
        String nickname = userinfo.getString("nickname");
        String userId = userinfo.getString("id");
        int mode = userinfo.getInt("level");
        String devices = reply.getJSONArray("devices").toString();
        ArrayList<BoxBean> boxBeans = GatewayListUtil.getInstance().analyseGatewayInfo(devices);

        SystemConstant.loginStatus = 1;
        SystemConstant.username = loginUsername;
        SystemConstant.nickname = nickname;
        SystemConstant.session_token = token;
        SystemConstant.server_uid = userId;
        SystemConstant.MODE = mode;

        SharedUtil sharedUtil = SharedUtil.getInstance();
        if (isSaveLogin) {
            sharedUtil.writeLoginInfo(loginUsername, loginPassword);
        }
        sharedUtil.writeLoginSession(token);
        sharedUtil.writeUserInfo(userinfo.toString());
        sharedUtil.writeGatewayInfo(devices);

        if (SystemConstant.boxBeanList == null) {
            SystemConstant.boxBeanList = boxBeans;
        } else {
            SystemConstant.boxBeanList.clear();
            SystemConstant.boxBeanList.addAll(boxBeans);
        }
    }

    public void registVerify(String username) {
        post(SystemConstant.registverify_url, usernameParams(username), REGISTVERIFY, listener);
    }

    public void findPasswordVerify(String username) {
        post(SystemConstant.findPasswird_verify, usernameParams(username), FINDPASSWORDVERIFY, listener);
    }

    public void regist(String username, String password, String nickname, String verifyCode) {
        JSONObject params = usernameParams(username);
        try {
            params.put("password", password);
            params.put("nickname", nickname);
            params.put("verification_code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.regist_url, params, REGIST, listener);
    }

    public void resetPassword(String username, String password, String verifyCode) {
        JSONObject params = usernameParams(username);
        try {
            params.put("password", password);
            params.put("verification_code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.resetPassword_url, params, RESETPASSWORD, listener);
    }

    public void syncModifyNickName(JSONObject params) {
        post(SystemConstant.modifyNickName_url, params, MODIFYNICKNAME, listener);
    }

    /**
     * The result goes to callBack, not to the listener given to the constructor.
     */
    public void syncModifyPassword(JSONObject params, INetworkInteractUtil callBack) {
        post(SystemConstant.modifyPassword_url, params, MODIFYPASSWORD, callBack);
    }

    public void syncAddBox(JSONObject params) {
        post(SystemConstant.addBox_url, params, SYNCADDBOX, listener);
    }

    public void syncRemoveBox(String hubId, JSONObject params) {
        try {
            params.put("id", hubId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.removeBox_url, params, SYNCREMOVEBOX, listener);
    }

    public void syncModifyBox(String uid, JSONObject device) {
        JSONObject params = new JSONObject();
        try {
            params.put("did", uid);
            params.put("device", device);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.modifyBox_url, params, SYNCMODIFYBOX, listener);
    }

    public void getFriends(JSONObject params) {
        post(SystemConstant.getFriend_url, params, GETFRIEND, listener);
    }

    public void updateLocation(JSONObject params) {
        post(SystemConstant.updateLocation_url, params, UPDATELOCATION, listener);
    }

    public void getNearBy(JSONObject params) {
        post(SystemConstant.nearByPeople_url, params, NEARBY, listener);
    }

    public void addFriend(JSONObject params) {
        post(SystemConstant.addFriend_url, params, ADDFRIEND, listener);
    }

    public void removeFriend(JSONObject params) {
        post(SystemConstant.removeFriend_url, params, REMOVEFRIEND, listener);
    }

    public void addWorkLog(JSONObject params) {
        post(SystemConstant.add_work_log, params, ADDWORKLOG, listener);
    }

    public void getWorkLog(String templateId) {
        send(Request.Method.GET, whereUrl(SystemConstant.get_worklog_url, templateId), null, GETWORKLOG, listener);
    }

    public void getWorkLogTemp(String creatorId) {
        send(Request.Method.GET, whereUrl(SystemConstant.get_worklog_temp_url, creatorId), null, GETWORKLOGTEMP,
                listener);
    }

    public void addWorkLogTemp(JSONObject params) {
        post(SystemConstant.add_work_log_temp, params, ADDWORKLOGTEMP, listener);
    }

    public void deleteWorkLogTemp(JSONObject params) {
        post(SystemConstant.delete_work_log_temp, params, DELETEWORKLOGTEMP, listener);
    }

    /**
     * The find URLs carry JSON in their where= query; its quotes and braces are sent
     * percent-encoded.
     */
    private String whereUrl(String template, String value) {
        String url = String.format(template, value);
        return url.replace("\"", "%22").replace("{", "%7B").replace("}", "%7D").replace(" ", "%20");
    }

    public void getSwitchHistoryData(String id, String uid, String start, String end) {
        send(Request.Method.GET, String.format(SystemConstant.switch_history_url, start, end, id, uid),
                null, SWITCHHISTORYDATA, listener);
    }

    public void getWaterLeverHistoryData(String id, String uid, String start, String end) {
        send(Request.Method.GET, String.format(SystemConstant.water_lever_history_url, start, end, id, uid),
                null, WATERLEVERHISTORYDATA, listener);
    }

    public void getFeederHistoryData(String id, String uid, String start, String end) {
        send(Request.Method.GET, String.format(SystemConstant.feeder_history_url, start, end, id, uid),
                null, FEEDERHISTORYDATA, listener);
    }

    public void getOtherHistoryData(String id, String uid, String start, String end, String sum) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", id);
            params.put("did", uid);
            params.put("start", start);
            params.put("end", end);
            params.put("sum", sum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(SystemConstant.getChartUrl, params, OTHERHISTORYDATA, listener);
    }

    public void getEmployeeAssigned(JSONObject params) {
        post(SystemConstant.getUserAssignUrl, params, GETEMPLOYEEASSIGNED, listener);
    }

    public void updateAssignTo(JSONObject params) {
        post(SystemConstant.updateAssignToUrl, params, UPDATEASSIGNTO, listener);
    }

    public void addEmployee(JSONObject params) {
        post(SystemConstant.addEmployeeUrl, params, ADDEMPLOYEE, listener);
    }

    public void removeEmployee(JSONObject params) {
        post(SystemConstant.removeEmployeeUrl, params, REMOVEEMPLOYEE, listener);
    }

    private JSONObject usernameParams(String username) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void post(String url, JSONObject params, String flag, INetworkInteractUtil callBack) {
        send(Request.Method.POST, url, params, flag, callBack);
    }

    private void send(int method, String url, JSONObject params, final String flag,
                      final INetworkInteractUtil callBack) {
        flags.add(flag);
        AQApplication.getInstance().mQueue.add(new CloudRequest(method, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String text) {
                        int ret;
                        Object object;
                        try {
                            if (text.trim().startsWith("[")) {
                                JSONArray array = new JSONArray(text);
                                if (BANNER.equals(flag)) {
                                    SharedUtil.getInstance().writeBannerInfo(array.toString());
                                }
                                ret = 0;
                                object = array;
                            } else {
                                JSONObject reply = new JSONObject(text);
                                ret = reply.getInt("code");
                                if (LOGIN.equals(flag) && ret == 0) {
                                    saveLogin(reply);
                                }
                                object = replyObject(flag, ret, reply);
                                if (SYNCADDBOX.equals(flag)) {
                                    // The caller reads "code" itself: 0 added, 1 already added.
                                    ret = 0;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ret = -1;
                            object = failure(flag);
                        }
                        over(flag, ret, object, callBack);
                    }
                }, errorListener(flag, callBack)));
    }

    /**
     * What the caller of each flag reads from a reply: on success the verify calls take the reply
     * as JSON text, getWorkLog the "data" array, the others the reply; on failure "msg", except
     * GETEMPLOYEEASSIGNED, whose caller parses the reply for every ret.
     */
    private Object replyObject(String flag, int code, JSONObject reply) throws JSONException {
        if (GETEMPLOYEEASSIGNED.equals(flag) || SYNCADDBOX.equals(flag)) {
            return reply;
        }
        if (code != 0) {
            return reply.optString("msg");
        }
        if (REGISTVERIFY.equals(flag) || FINDPASSWORDVERIFY.equals(flag)) {
            return reply.toString();
        }
        if (GETWORKLOG.equals(flag) || GETWORKLOGTEMP.equals(flag)) {
            return reply.getJSONArray("data");
        }
        return reply;
    }

    private Response.ErrorListener errorListener(final String flag, final INetworkInteractUtil callBack) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                over(flag, -1, failure(flag), callBack);
            }
        };
    }

    private void over(String flag, int ret, Object object, INetworkInteractUtil callBack) {
        callBack.onNetworkInteractOver(ret, flag, object);
        if (ret == -1) {
            allOverRet = -1;
        }
        flags.remove(flag);
        checkAllOver();
    }

    private Object failure(String flag) {
        if (GETEMPLOYEEASSIGNED.equals(flag)) {
            return new JSONObject();
        }
        return AQApplication.getInstance().getString(R.string.network_error);
    }

    /**
     * A request whose reply is handed on as text; it sends the session token once there is one.
     */
    private static class CloudRequest extends JsonRequest<String> {

        CloudRequest(int method, String url, JSONObject params, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
            super(method, url, params == null ? null : params.toString(), listener, errorListener);
            setShouldCache(false);
            // Posts are not sent twice: no retry.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            if (SystemConstant.session_token != null) {
                headers.put("X-Session-Token", SystemConstant.session_token);
            }
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String text;
            try {
                text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                text = new String(response.data);
            }
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
