/*
 * Persists app data in Android SharedPreferences through a lazily created singleton. Login data
 * lives in the file named by Count. Account, gateway, banner and last-connection data live in the
 * file named by Project. Per-user subscription flags, phone numbers, work-log and temp values go
 * in a file named after the uid passed in. Reminders go in a file named "Reminder", one
 * fastjson-serialized Reminder per decimal id key. Each method opens its file afresh and every
 * write calls commit(), so the value is persisted before the method returns; the clearing methods
 * wipe a whole file rather than single keys.
 */
package cn.quavonix.aq.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.quavonix.aq.application.AQApplication;
import cn.quavonix.aq.bean.Reminder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedUtil {

	/**
	 * Application context captured once, when the singleton is built on the first getInstance()
	 * call, so AQApplication must already have its instance by then.
	 */
	private Context context = AQApplication.getInstance();

    /**
     * Preference file names; SystemConstant.Count and SystemConstant.Project hold the same
     * strings, so both classes address the same files.
     */
    private String Count = "CountInfo";
    private String Project = "AQProject";

    private SharedUtil() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on first access from getInstance(),
     * and class-initialization locking makes that single creation happen once even across threads.
     */
    private static class SharedUtilInstance {
        private static SharedUtil sharedUtil = new SharedUtil();
    }

    public static SharedUtil getInstance() {
        return SharedUtilInstance.sharedUtil;
    }

    /**
     * Stored in the Count file beside username and password, so clearLoginInfo() removes the token
     * as well.
     */
    public void writeLoginSession(String session_token) {
        SharedPreferences loginSp = context.getSharedPreferences(Count, Context.MODE_PRIVATE);
        loginSp.edit().putString("session_token", session_token).commit();
    }

    /**
     * Missing keys come back as empty strings, so the result always carries both fields and is
     * never null; the catch only guards put().
     */
    public JSONObject readLoginInfo() {
        SharedPreferences loginSp = context.getSharedPreferences(Count, Context.MODE_PRIVATE);
        String username = loginSp.getString("username", "");
        String password = loginSp.getString("password", "");

        JSONObject jsonLogin = new JSONObject();
        try {
            jsonLogin.put("username", username);
            jsonLogin.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonLogin;
    }

    /**
     * Each key is committed in its own transaction, username first, then password.
     */
    public void writeLoginInfo(String username, String password) {
        SharedPreferences loginSp = context.getSharedPreferences(Count, Context.MODE_APPEND);
        loginSp.edit().putString("username", username).commit();
        loginSp.edit().putString("password", password).commit();
    }

    public void updateLoginPassword(String password) {
        SharedPreferences loginSp = context.getSharedPreferences(Count, Context.MODE_APPEND);
        loginSp.edit().putString("password", password).commit();
    }

    /**
     * Clears the entire Count file: username, password and session_token together.
     */
    public void clearLoginInfo() {
        SharedPreferences loginSp = context.getSharedPreferences(Count, Context.MODE_PRIVATE);
        loginSp.edit().clear().commit();
    }

    /**
     * Stored under "boxlistinfo" in the Project file; readGatewayInfo() hands the same text back
     * unparsed.
     */
    public void writeGatewayInfo(String gatewayinfo) {
        SharedPreferences gatewayInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        gatewayInfoSp.edit().putString("boxlistinfo", gatewayinfo).commit();
    }

    /**
     * Clears the whole Project file, so userinfo, lastdid and bannerInfo are lost along with the
     * gateway list.
     */
    public void clearGatewayInfo() {
        SharedPreferences gatewayInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        gatewayInfoSp.edit().clear().commit();
    }

    public void writeUserInfo(String userinfo) {
        SharedPreferences userInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        userInfoSp.edit().putString("userinfo", userinfo).commit();
    }

    /**
     * When the JSONObject constructor throws, an empty JSONObject is returned instead, so callers
     * always get an object, never null.
     */
    public JSONObject readUserInfo() {
        SharedPreferences userInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        String userInfo = userInfoSp.getString("userinfo", "");
        JSONObject jsonLogin;
        try {
            jsonLogin = new JSONObject(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonLogin = new JSONObject();
        }
        return jsonLogin;
    }

    public void writeLastConnect(String did) {
        SharedPreferences lastConnectSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        lastConnectSp.edit().putString("lastdid", did).commit();
    }

    public String readLastConnect() {
        SharedPreferences lastConnectSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        // Returns null, not an empty string, when no did has been written.
        String lastdid = lastConnectSp.getString("lastdid", null);
        return lastdid;
    }

    /**
     * Returns null when userinfo was never written, when it is not valid JSON, or when it has no
     * "id" key, because getString throws on a missing key and the catch leaves userid unset.
     */
    public String readUserId() {
        SharedPreferences userInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        String userInfo = userInfoSp.getString("userinfo", null);
        JSONObject jsonLogin = new JSONObject();
        String userid = null;
        if(userInfo != null) {
            try {
                jsonLogin = new JSONObject(userInfo);
                userid = jsonLogin.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userid;
    }

    /**
     * Same lookup as readUserId() but for the "apikey" field, and null under the same three
     * conditions.
     */
    public String readApiKey() {
        SharedPreferences userInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        String userInfo = userInfoSp.getString("userinfo", null);
        JSONObject jsonLogin = new JSONObject();
        String apikey = null;
        if(userInfo != null) {
            try {
                jsonLogin = new JSONObject(userInfo);
                apikey = jsonLogin.getString("apikey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apikey;
    }

    public String readGatewayInfo() {
        SharedPreferences gatewayInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        String userInfo = gatewayInfoSp.getString("boxlistinfo", null);
        return userInfo;
    }

    public String readBannerInfo(){
        SharedPreferences InfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        String banerInfo = InfoSp.getString("bannerInfo", null);
        return banerInfo;
    }

    public void writeBannerInfo(String bannerInfo){
        SharedPreferences banerInfoSp = context.getSharedPreferences(Project, Context.MODE_PRIVATE);
        banerInfoSp.edit().putString("bannerInfo", bannerInfo).commit();
    }


    /**
     * The uid argument is the preference file name, so each uid keeps its own flags and numbers;
     * these booleans read back false until written.
     */
    public void writeDefaultSubscription(boolean isSubscribed, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putBoolean("defaultSubscription", isSubscribed).commit();
    }

    public boolean readDefaultSubscription(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        boolean isSubscribed = InfoSp.getBoolean("defaultSubscription", false);
        return isSubscribed;
    }


    public void writeXinStatus(boolean isSubscribed, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putBoolean("xinge", isSubscribed).commit();
    }

    public boolean readXinStatus(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        boolean isSubscribed = InfoSp.getBoolean("xinge", false);
        return isSubscribed;
    }


    public void writeTelStatus(boolean isSubscribed, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putBoolean("tel", isSubscribed).commit();
    }

    public boolean readTelStatus(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        boolean isSubscribed = InfoSp.getBoolean("tel", false);
        return isSubscribed;
    }

    public void writeTelNo(String telno, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putString("telno", telno).commit();
    }

    /**
     * Strings in the per-uid file read back null until written.
     */
    public String readTelNo(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        String banerInfo = InfoSp.getString("telno", null);
        return banerInfo;
    }


    public void writeSmsStatus(boolean isSubscribed, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putBoolean("sms", isSubscribed).commit();
    }

    public boolean readSmsStatus(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        boolean isSubscribed = InfoSp.getBoolean("sms", false);
        return isSubscribed;
    }

    /**
     * Stores the telno argument under "smsno", a key separate from the "telno" key that
     * writeTelNo() uses.
     */
    public void writeSmsNo(String telno, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putString("smsno", telno).commit();
    }

    public String readSmsNo(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        String banerInfo = InfoSp.getString("smsno", null);
        return banerInfo;
    }

    public void writeWorkLog(String worklog, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putString("worklog", worklog).commit();
    }

    public String readWorkLog(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        String banerInfo = InfoSp.getString("worklog", null);
        return banerInfo;
    }

    public void writeTemp(String worklog, String uid){
        SharedPreferences banerInfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        banerInfoSp.edit().putString("temp", worklog).commit();
    }

    public String readTemp(String uid){
        SharedPreferences InfoSp = context.getSharedPreferences(uid, Context.MODE_PRIVATE);
        String banerInfo = InfoSp.getString("temp", null);
        return banerInfo;
    }

    /**
     * Returns every entry of the Reminder file in the iteration order of getAll()'s map, which is
     * not sorted by id; an empty file gives an empty list. Each value is cast to String, so a
     * non-string value in this file throws ClassCastException.
     */
    public ArrayList<Reminder> queryAllReminder(){
        SharedPreferences reminderSp = context.getSharedPreferences("Reminder", Context.MODE_APPEND);
        ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        Map<String, ?> maps = reminderSp.getAll();
        Iterator iterator = maps.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            Reminder reminder = JSON.parseObject((String)entry.getValue(), Reminder.class);
            reminders.add(reminder);
        }
        return reminders;
    }

    /**
     * The title argument is used directly as the preference key, while addReminder() and
     * updateReminder() key entries by their decimal id, such as "3".
     */
    public Reminder queryReminder(String title){
        SharedPreferences reminderSp = context.getSharedPreferences("Reminder", Context.MODE_APPEND);
        String reminderJson = reminderSp.getString(title, null);
        Reminder reminder = JSON.parseObject(reminderJson, Reminder.class);
        return reminder;
    }

    public void addReminder(Reminder reminder){
        SharedPreferences reminderSp = context.getSharedPreferences("Reminder", Context.MODE_PRIVATE);
        // one past the largest stored id, so an id freed by a removal is not given to a new reminder
        int max = 0;
        // Every key must parse as an int or parseInt throws. Example: keys "1" and "4" give max 4,
        // so the reminder gets id 5 and key "5"; an empty file gives id 1. The id is written into
        // the caller's Reminder object.
        for (String key : reminderSp.getAll().keySet()) {
            max = Math.max(max, Integer.parseInt(key));
        }
        reminder.id = max + 1;
        String reminderJson = JSON.toJSONString(reminder);
        reminderSp.edit().putString(""+reminder.id, reminderJson).commit();
    }

    /**
     * Overwrites the entry keyed by reminder.id; if no entry has that id, one is created under it
     * instead.
     */
    public void updateReminder(Reminder reminder){
        SharedPreferences reminderSp = context.getSharedPreferences("Reminder", Context.MODE_PRIVATE);
        String reminderJson = JSON.toJSONString(reminder);
        reminderSp.edit().putString(""+reminder.id, reminderJson).commit();
    }

    /**
     * Removing an id that is not stored leaves the file unchanged.
     */
    public void removeReminder(int id){
        SharedPreferences reminderSp = context.getSharedPreferences("Reminder", Context.MODE_PRIVATE);
        reminderSp.edit().remove(""+id).commit();
    }
}
