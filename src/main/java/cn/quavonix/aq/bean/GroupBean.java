package cn.quavonix.aq.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend group from the get_friends reply: {"groupid", "group", "list": [friends]}. The group
 * named "all" is every user's default group.
 */
public class GroupBean {
    private String groupId;
    private String group;

    public GroupBean(JSONObject json) throws JSONException {
        groupId = json.getString("groupid");
        group = json.getString("group");
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroup() {
        return group;
    }
}
