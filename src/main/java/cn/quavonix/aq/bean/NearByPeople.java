package cn.quavonix.aq.bean;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user near the current location, from the people_nearby reply: {"id", "nickname",
 * "location": {"latitude", "longitude"}}, the location as the user last sent it.
 */
public class NearByPeople {
    private String id;
    private String nickName;
    private double latitude;
    private double longitude;
    private boolean isFriend;

    public NearByPeople(JSONObject json) throws JSONException {
        id = json.getString("id");
        nickName = json.getString("nickname");
        JSONObject location = json.getJSONObject("location");
        latitude = location.getDouble("latitude");
        longitude = location.getDouble("longitude");
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * @return the distance in metres from the given point to this user
     */
    public float getDistance(double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, results);
        return results[0];
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public FriendBean toFriend() {
        return new FriendBean(id, nickName);
    }
}
