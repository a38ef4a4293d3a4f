/*
 * Holds the login and naming data of one hub and carries it between components as a Parcelable.
 * getModifyInfo turns the editable part into a JSON object under different key names. The Parcel
 * constructor reads the eight fields in the order writeToParcel writes them, so the two must
 * change together.
 */
package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxBean implements Parcelable {
    private String uid;

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getHubId() {
        return hubId;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    private String username;
    private String password;
    private String title;

    private String hubId;
    private String owner;

    public ArrayList<String> getAssingTo() {
        return assingTo;
    }

    public void setAssingTo(ArrayList<String> assingTo) {
        this.assingTo = assingTo;
    }

    /**
     * Null unless set or read from a Parcel; a null list is written as a -1 length and comes back
     * null.
     */
    private ArrayList<String> assingTo;

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    /**
     * Defaults to false; it is parceled as one byte, with 1 meaning true.
     */
    private boolean isSynced;

    public BoxBean(){}

    /**
     * Leaves hubId, owner and assingTo null and isSynced false.
     */
    public BoxBean(String uid, String username, String password, String title) {
        this.uid = uid;
        this.username = username;
        this.password = password;
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "BoxBean{" +
                "uid='" + uid + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", title='" + title + '\'' +
                '}';
    }



    /**
     * Sends hubId as "id" and title as "alias"; uid and owner are not sent. The org.json put
     * removes a key when given a null value, so an unset field is left out of the output instead
     * of appearing as null.
     */
    public JSONObject getModifyInfo(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",hubId);
            jsonObject.put("username",username);
            jsonObject.put("password",password);
            jsonObject.put("alias",title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(title);
        dest.writeString(hubId);
        dest.writeString(owner);
        dest.writeStringList(assingTo);
        dest.writeByte((byte) (isSynced ? 1 : 0));
    }

    /**
     * Any field added to only one side shifts every later read.
     */
    protected BoxBean(Parcel in) {
        uid = in.readString();
        username = in.readString();
        password = in.readString();
        title = in.readString();
        hubId = in.readString();
        owner = in.readString();
        assingTo = in.createStringArrayList();
        isSynced = in.readByte() != 0;
    }

    /**
     * Lets the framework rebuild BoxBean instances and arrays from a Parcel.
     */
    public static final Creator<BoxBean> CREATOR = new Creator<BoxBean>() {
        @Override
        public BoxBean createFromParcel(Parcel in) {
            return new BoxBean(in);
        }

        @Override
        public BoxBean[] newArray(int size) {
            return new BoxBean[size];
        }
    };
}
