package cn.quavonix.aq.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend from the "list" of a group in the get_friends reply: {"id", "nickname"}. The group is
 * set afterwards.
 */
public class FriendBean {
    private String id;
    private String nickName;
    private String groupid;

    public FriendBean(JSONObject json) throws JSONException {
        id = json.getString("id");
        nickName = json.getString("nickname");
    }

    public FriendBean(String id, String nickName) {
        this.id = id;
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
