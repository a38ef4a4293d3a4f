/*
 * Holds a scene with a title, place, notification settings and a flat list of device actions; it
 * is built from a JSON object and turned back into a JSON string. It also implements Parcelable,
 * but the Parcel form carries only the icon name, title, actions and id. A static lookup finds a
 * scene by id in the scene list of SystemConstant.currentAquariumBean.
 */
package cn.quavonix.aq.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneBean implements Parcelable {

    /**
     * Linear search that returns the first scene whose id equals scenId, or null when none
     * matches; currentAquariumBean must be set, and every scene scanned must have a non-null id.
     */
    public static  SceneBean queryScene(String scenId){
        SceneBean bean=null;
        ArrayList<SceneBean> sceneBeans= SystemConstant.currentAquariumBean.getSceneList();
        for(int i=0;i<sceneBeans.size();i++){
            if(sceneBeans.get(i).getId().equals(scenId)){
                bean=sceneBeans.get(i);
                break;
            }
        }
        return bean;
    }
    public int pns_priority;
    private String pns;
    public String getPns() {
        return pns;
    }

    public void setPns(String pns) {
        this.pns = pns;
    }
    private String place;



    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    private  String iconName;
    private String title;
    private  ArrayList<ActionBean> commands;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;

    public SceneBean(JSONObject jsonObject) {

        try {
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            iconName = jsonObject.getString("icon_name");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing icon_name falls back to "icon_scene".
            iconName="icon_scene";
        }

        try {
            place = jsonObject.getString("place");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            title = jsonObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            pns_priority = jsonObject.getInt("pns_priority");
        } catch (JSONException e){
            e.printStackTrace();
        }
        try {
            // Only the first entry is kept; a missing or empty array is ignored without logging,
            // and pns stays null.
            JSONArray pnsjsonArray = jsonObject.getJSONArray("enabled_notifications");
            String str = (String) pnsjsonArray.get(0);
            pns = str;
        } catch (JSONException e) {
        }

        JSONArray jsonArray=new JSONArray();
        // The list is created before parsing, so it is never null after this constructor; a
        // failure partway through the loop keeps the actions already added.
        commands=new ArrayList<>();
        try {
            JSONArray jsonCommmands=jsonObject.getJSONArray("commands");

            for(int i=0;i<jsonCommmands.length();i++){
                JSONObject jsonCommand = jsonCommmands.getJSONObject(i);
                ActionBean actionBean=new ActionBean();
                // value, order and field are required and end the whole loop if missing, while
                // address is optional and its failure is caught for that action only.
                actionBean.setValue(jsonCommand.getDouble("value"));
                try {
                    actionBean.setAddress(jsonCommand.getString("address"));
                }catch (Exception e){
                    e.printStackTrace();
                }

                actionBean.setOrder(jsonCommand.getInt("order"));
                actionBean.setField(jsonCommand.getString("field"));
                commands.add(actionBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ActionBean> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<ActionBean> commands) {
        this.commands = commands;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: icon name, title, actions, id. place,
        // pns and pns_priority are not written, so they come back as null and 0.
        dest.writeString(this.iconName);
        dest.writeString(this.title);
        dest.writeTypedList(commands);
        dest.writeString(this.id);
    }

    public SceneBean() {
    }

    protected SceneBean(Parcel in) {
        this.iconName = in.readString();
        this.title = in.readString();


        // Reads with ActionBean.CREATOR, so the list must have been written by writeTypedList of
        // ActionBean objects.
        this.commands =in.createTypedArrayList(ActionBean.CREATOR);
        this.id = in.readString();
    }

    public static final Parcelable.Creator<SceneBean> CREATOR = new Parcelable.Creator<SceneBean>() {
        @Override
        public SceneBean createFromParcel(Parcel source) {
            return new SceneBean(source);
        }

        @Override
        public SceneBean[] newArray(int size) {
            return new SceneBean[size];
        }
    };



    public String toDeleteParams(){
        JSONObject jsonParams=new JSONObject();
        try {
            jsonParams.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return jsonParams.toString();
    }

    /**
     * Returns the JSON as a string, or null if any JSONException occurs. commands must be
     * non-null, which holds after the JSON constructor but not after the empty one unless
     * setCommands was called.
     */
    public String toParams(){
        JSONObject jsonParams=new JSONObject();
        JSONArray jsonCommands=new JSONArray();
        try {
                jsonParams.put("title",title);
            // Unlike RuleBean, an empty id is still sent; only a null id is left out.
            if(id!=null) {
                jsonParams.put("id", id);
            }
                // icon_name is always the literal "icon_scene", whatever iconName holds.
                jsonParams.put("icon_name","icon_scene");
                jsonParams.put("place",place);

            jsonParams.put("pns_priority",pns_priority);
            try {
                if (!TextUtils.isEmpty(pns)) {
                    // The literal string "pns" is sent when a pns value exists, not the value
                    // itself.
                    jsonParams.put("enabled_notifications", new JSONArray().put("pns"));
                } else {
                    jsonParams.put("enabled_notifications", new JSONArray());
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
               for(ActionBean actionBean:commands){
                   JSONObject jsonCommand=new JSONObject();
                   jsonCommand.put("order",actionBean.getOrder());
                   jsonCommand.put("value",actionBean.getValue());
                   jsonCommand.put("field",actionBean.getField());
                   // A null address is left out of the action object instead of being sent.
                   if(actionBean.getAddress()!=null){
                   jsonCommand.put("address",actionBean.getAddress());
                   }
                   jsonCommands.put(jsonCommand);
               }

            jsonParams.put("commands",jsonCommands);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonParams.toString();
    }
}
