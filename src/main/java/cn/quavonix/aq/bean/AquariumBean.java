/*
 * Models one aquarium as a list of device address strings plus title, order, icon and camera data,
 * built from a JSON object, from a Parcel or empty. Every derived query starts from that address
 * list. Each one looks up each address in the shared SystemConstant.deviceBeanHashMap, filters by
 * functype (and, for switches, label or user tag) and caches the result in its own list field.
 * Static helpers search the shared SystemConstant.aquariumList.
 */
package cn.quavonix.aq.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AquariumBean implements Parcelable{
    /**
     * Initialized empty, so it is non-null after the no-argument constructor; the JSON constructor
     * replaces it with a new list.
     */
    private ArrayList<String> cameras = new ArrayList<>();

    public ArrayList<String> getCameras() {
        return cameras;
    }

    public void setCameras(ArrayList<String> cameras) {
        this.cameras = cameras;
    }

    private String id;
    private String title;
    private int order;
    /**
     * Address strings used as keys into SystemConstant.deviceBeanHashMap; this must be set before
     * any classifying or value method runs, since each calls deivices.size().
     */
    private ArrayList<String> deivices;
    private String icon_type;
    private String icon_data;
    private boolean isAlarm;
    /**
     * These six cache lists stay null until their method first runs, and each later call refills
     * the same list in place.
     */
    private ArrayList<String> temperatureDevices;
    private ArrayList<String> phDevices;
    private ArrayList<String> waterLeverDevices;
    private ArrayList<String> otherDevices;
    private ArrayList<String> switchDevices;
    /**
     * Set only as a side effect of isWaterLeverExist; a later call that finds no match leaves the
     * old value.
     */
    private DeviceBean waterLever;
    private ArrayList<String> actionDevices;
    private ArrayList<RuleBean> ruleList = null;
    public AquariumBean(){
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read.
     */
    protected AquariumBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        order = in.readInt();
        deivices = in.createStringArrayList();
        icon_type = in.readString();
        icon_data = in.readString();
        isAlarm = in.readByte() != 0;
        temperatureDevices = in.createStringArrayList();
        phDevices = in.createStringArrayList();
        waterLeverDevices = in.createStringArrayList();
        otherDevices = in.createStringArrayList();
        switchDevices = in.createStringArrayList();
        waterLever = in.readParcelable(DeviceBean.class.getClassLoader());
        actionDevices = in.createStringArrayList();
        // writeList(null) writes a -1 length and readList then adds nothing, so a null ruleList
        // arrives as an empty list, whereas null string lists arrive as null.
        ruleList = new ArrayList<>();
        in.readList(ruleList, RuleBean.class.getClassLoader());
        // Pairs with writeTypedList, which stores no per-element class name, so SceneBean.CREATOR
        // must be passed here.
        sceneList = in.createTypedArrayList(SceneBean.CREATOR);
        scheduleList = new ArrayList<>();
        in.readList(scheduleList,ScheduleBean.class.getClassLoader());
        cameras = in.createStringArrayList();
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<AquariumBean> CREATOR = new Creator<AquariumBean>() {
        @Override
        public AquariumBean createFromParcel(Parcel in) {
            return new AquariumBean(in);
        }

        @Override
        public AquariumBean[] newArray(int size) {
            return new AquariumBean[size];
        }
    };

    /**
     * The scalar keys share one try block, so the first missing key stops parsing: without
     * "order", for example, icon_type, icon_data and deivices stay null, while cameras keeps its
     * empty initial list.
     */
    public AquariumBean(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            title = jsonObject.getString("title");
            order = jsonObject.getInt("order");
            icon_type = jsonObject.getString("icon_type");
            icon_data = jsonObject.getString("icon_data");

            deivices = new ArrayList<>();
            JSONArray addressArray = jsonObject.getJSONArray("addresses");
            for (int i = 0; i < addressArray.length(); i++) {
                // The cast assumes string elements; a number throws ClassCastException, which the
                // JSONException handler does not catch, so it leaves the constructor.
                deivices.add((String) addressArray.get(i));
            }

           cameras = new ArrayList<>();
            // A missing "ipcams" key or a bad element is caught here, keeping every camera added
            // before the failure, so an absent key yields an empty list.
            try{
               JSONArray jsCam = jsonObject.getJSONArray("ipcams");
                for(int i = 0;i<jsCam.length();i++){
                    cameras.add((String) jsCam.get(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<String> getDeivices() {
        return deivices;
    }

    public void setDeivices(ArrayList<String> deivices) {
        this.deivices = deivices;
    }

    public String getIcon_type() {
        return icon_type;
    }

    public void setIcon_type(String icon_type) {
        this.icon_type = icon_type;
    }

    public String getIcon_data() {
        return icon_data;
    }

    public void setIcon_data(String icon_data) {
        this.icon_data = icon_data;
    }

    /**
     * Matches titles exactly and case-sensitively. It creates the shared list when it is null, and
     * name must be non-null whenever that list has entries.
     */
    public static boolean checkAquariumNameExist(String name) {
        boolean isExist = false;
        if (SystemConstant.aquariumList == null) {
            SystemConstant.aquariumList = new ArrayList<>();
        }
        for (int i = 0; i < SystemConstant.aquariumList.size(); i++) {
            if (name.equals(SystemConstant.aquariumList.get(i).getTitle())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Scans the whole list without breaking, so with duplicate ids the last match wins; returns
     * null when the list is null or nothing matches.
     */
    public static AquariumBean findAquariumById(String aquariumBeanId) {
        AquariumBean aquarium = null;
        if (SystemConstant.aquariumList == null) {

        } else {
            for (AquariumBean aquariumBean : SystemConstant.aquariumList) {
                if (aquariumBeanId.equals(aquariumBean.getId())) {
                    aquarium = aquariumBean;
                }
            }
        }
        return aquarium;
    }

    /**
     * Covers only the identity, icon and address fields; the caches, rules, scenes, schedules and
     * cameras are omitted.
     */
    @Override
    public String toString() {
        return "AquariumBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", order=" + order +
                ", deivices=" + deivices +
                ", icon_type='" + icon_type + '\'' +
                ", icon_data='" + icon_data + '\'' +
                '}';
    }

    /**
     * Returns null if there are no addresses, no functype 11 device, or no map entry for the first
     * one. The list is built only while still null, so it reflects deivices at its first build
     * until getTemperatures is called again.
     */
    public String getTemperatureValue() {
        String s = null;
        if (deivices.size() == 0) {

        } else {
            if (temperatureDevices == null) {
                getTemperatures();
            }
            if (temperatureDevices.size() == 0) {

            } else {
                DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(temperatureDevices.get(0));
                if (deviceBean == null) {

                } else {
                    int sensorunity = deviceBean.getSensorunit();
                    double value = deviceBean.getSensorvalue();
                    s = DeviceConstant.caculateValue(sensorunity, value);
                }
            }
        }
        return s;
    }

    /**
     * Same steps as getTemperatureValue, over the functype 100 list from getPhs, with the same
     * once-only caching.
     */
    public String getPhValue() {
        String s = null;
        if (deivices.size() == 0) {

        } else {
            if (phDevices == null) {
                getPhs();
            }
            if (phDevices.size() == 0) {

            } else {
                DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(phDevices.get(0));
                if (deviceBean == null) {

                } else {
                    int sensorunity = deviceBean.getSensorunit();
                    double value = deviceBean.getSensorvalue();
                    s = DeviceConstant.caculateValue(sensorunity, value);
                }
            }
        }
        return s;
    }

    /**
     * Unlike the other value methods, this rescans deivices on every call through
     * isWaterLeverExist, which is what sets waterLever before its value is read.
     */
    public String getWaterLeverValue(Context context) {
        String s = null;
        if (deivices.size() == 0) {

        } else {
            if (!isWaterLeverExist()) {

            } else {
                if (waterLever == null) {

                } else {
                    double value = waterLever.getSensorvalue();
                    s = DeviceConstant.caculateWaterLever(context, value);
                }
            }
        }
        return s;
    }

    /**
     * Refills the same list object, so a list returned earlier changes too. Every address needs an
     * entry in the map, because getFunctype is called on whatever the lookup returns.
     */
    public ArrayList<String> getTemperatures() {
        if (temperatureDevices == null) {
            temperatureDevices = new ArrayList<>();
        } else {
            temperatureDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));

            if (deviceBean.getFunctype() == 11) {//11是温度
                temperatureDevices.add(deivices.get(i));
            }
        }

        return temperatureDevices;
    }

    /**
     * Same pattern as getTemperatures, keeping functype 100.
     */
    public ArrayList<String> getPhs() {
        if (phDevices == null) {
            phDevices = new ArrayList<>();
        } else {
            phDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            if (SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getFunctype() == 100) {
                phDevices.add(deivices.get(i));
            }
        }
        return phDevices;
    }

    /**
     * Same pattern, keeping functype 101.
     */
    public ArrayList<String> getWaterLevers() {
        if (waterLeverDevices == null) {
            waterLeverDevices = new ArrayList<>();
        } else {
            waterLeverDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            if (SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getFunctype() == 101) {
                waterLeverDevices.add(deivices.get(i));
            }
        }
        return waterLeverDevices;
    }

    /**
     * Keeps every functype except 100 and 11: for functypes 11, 23 and 101, the last two are kept.
     */
    public ArrayList<String> getOtherDevices() {
        if (otherDevices == null) {
            otherDevices = new ArrayList<>();
        } else {
            otherDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            int functype = SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getFunctype();
            if (functype == 100 || functype == 11) {

            } else {
                otherDevices.add(deivices.get(i));
            }
        }
        return otherDevices;
    }

    /**
     * Needs functype 23 and a label of exactly "Switch", so "Light Switch" does not match; a null
     * label throws because equals is called on it.
     */
    public ArrayList<String> getSwitchDevices() {
        if (switchDevices == null) {
            switchDevices = new ArrayList<>();
        } else {
            switchDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            int functype = SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getFunctype();
            String label = SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getLabel();
            if (functype == 23 && label.equals("Switch")) {
                switchDevices.add(deivices.get(i));
            }
        }
        return switchDevices;
    }

    /**
     * Stops at the first functype 101 device and stores it in waterLever.
     */
    public boolean isWaterLeverExist() {
        boolean isExist = false;
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));
            if (deviceBean.getFunctype() == 101) {
                waterLever = deviceBean;
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Looks for a functype 23 device whose label or user tag is exactly "Light Switch". The user
     * tag is compared constant-first and may be null; the label may not. A label of "Switch" with
     * a user tag of "Light Switch" returns true.
     */
    public boolean isLightSwitchExist() {
        boolean isExist = false;
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));
            int functype = deviceBean.getFunctype();
            String label = deviceBean.getLabel();
            String usertag = deviceBean.getUserTag();
            if (functype == 23) {
                if (label.equals("Light Switch")) {
                    isExist = true;
                    break;
                }
                if("Light Switch".equals(usertag)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Same test as isLightSwitchExist, using "Feed Switch".
     */
    public boolean isFeedSwitchExist() {
        boolean isExist = false;
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));
            int functype = deviceBean.getFunctype();
            String label = deviceBean.getLabel();
            String usertag = deviceBean.getUserTag();
            if (functype == 23) {
                if (label.equals("Feed Switch")) {
                    isExist = true;
                    break;
                }
                if("Feed Switch".equals(usertag)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Same test, using "Water Switch".
     */
    public boolean isWaterSwitchExist() {
        boolean isExist = false;
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));
            int functype = deviceBean.getFunctype();
            String label = deviceBean.getLabel();
            String usertag = deviceBean.getUserTag();
            if (functype == 23) {
                if (label.equals("Water Switch")) {
                    isExist = true;
                    break;
                }
                if("Water Switch".equals(usertag)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Same test, using "O2 Switch".
     */
    public boolean isO2SwitchExist() {
        boolean isExist = false;
        for (int i = 0; i < deivices.size(); i++) {
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(deivices.get(i));
            int functype = deviceBean.getFunctype();
            String label = deviceBean.getLabel();
            String usertag = deviceBean.getUserTag();
            if (functype == 23) {
                if (label.equals("O2 Switch")) {
                    isExist = true;
                    break;
                }
                if("O2 Switch".equals(usertag)){
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Keeps functypes 23 and 47, so it contains every address that getSwitchDevices keeps.
     */
    public ArrayList<String> getActionDevices() {
        if (actionDevices == null) {
            actionDevices = new ArrayList<>();
        } else {
            actionDevices.clear();
        }
        for (int i = 0; i < deivices.size(); i++) {
            int functype = SystemConstant.deviceBeanHashMap.get(deivices.get(i)).getFunctype();
            if (functype == 23||functype == 47) {
                actionDevices.add(deivices.get(i));
            }
        }
        return actionDevices;
    }

    /**
     * Returns the live list, creating it on first use, so callers add rules by mutating it; if
     * setRuleList stores null, this getter replaces it.
     */
    public ArrayList<RuleBean> getRuleList() {
        if (ruleList == null) {
            ruleList = new ArrayList<>();
        }
        return ruleList;
    }

    public void setRuleList(ArrayList<RuleBean> ruleList) {
        this.ruleList = ruleList;
    }

    private ArrayList<SceneBean> sceneList = null;

    /**
     * Created on first use and returned live, like getRuleList.
     */
    public ArrayList<SceneBean> getSceneList() {
        if(sceneList==null){
            sceneList=new ArrayList<>();
        }
        return sceneList;
    }

    public void setSceneList(ArrayList<SceneBean> sceneList) {
        this.sceneList = sceneList;
    }

    private ArrayList<ScheduleBean> scheduleList = null;

    public ArrayList<ScheduleBean> getScheduleList() {
        if(scheduleList==null){
            scheduleList=new ArrayList<>();
        }
        return scheduleList;
    }

    public void setScheduleList(ArrayList<ScheduleBean> scheduleList) {
        this.scheduleList = scheduleList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the cached device lists as they stand, nulls included, so the receiver gets the
     * sender's last computed classification and not a fresh one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(order);
        dest.writeStringList(deivices);
        dest.writeString(icon_type);
        dest.writeString(icon_data);
        dest.writeByte((byte) (isAlarm ? 1 : 0));
        dest.writeStringList(temperatureDevices);
        dest.writeStringList(phDevices);
        dest.writeStringList(waterLeverDevices);
        dest.writeStringList(otherDevices);
        dest.writeStringList(switchDevices);
        dest.writeParcelable(waterLever, 0);
        dest.writeStringList(actionDevices);
        dest.writeList(ruleList);
        dest.writeTypedList(sceneList);
        dest.writeList(scheduleList);
        dest.writeStringList(cameras);
    }
}
