/*
 * Holds app-wide state in static fields: login values, server endpoint strings, cached lists and
 * maps of boxes, aquariums, devices, cameras, rules and employees, inclusion and exclusion flags,
 * and the usage mode. Most fields are non-final and start null or zero, so any code may reassign
 * them and readers must handle null until something fills them. The event-topic strings and their
 * integer ids are paired by getEventType(), which maps an incoming topic to an id, and
 * getEventName(), which maps an id back to the topic without its "event/" prefix.
 */
package cn.quavonix.aq.util;

import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.Employee;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.camera.models.CameraBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemConstant {

    /**
     * In-memory session values, null or 0 until assigned; they are separate from what SharedUtil
     * persists.
     */
    public static  String username = null;
    public static  String nickname = "nick_name";
    public static  String session_token = null;
    public static  int loginStatus = 0;
    public static  String server_uid = null;

    public static final String HEAD_ICON = "headicon";

    /**
     * Same strings as SharedUtil's preference file names.
     */
    public static final String Count = "CountInfo";
    public static final String Project = "AQProject";

    /**
     * Endpoint strings are static but not final, so they can be repointed at runtime and every
     * read sees the current value.
     */
    public static String login_url = "https://api.vendor.example/api/user/login";  //登录

    public static String modifyNickName_url = "https://api.vendor.example/api/user/change_nickname";
    public static String modifyPassword_url = "https://api.vendor.example/api/user/change_password";
    public static String updateLocation_url = "https://api.vendor.example/api/user/update_location";

    public static String addFriend_url = "https://api.vendor.example/api/user/add_friend";
    public static String removeFriend_url = "https://api.vendor.example/api/user/remove_friend";
    public static String getFriend_url = "https://api.vendor.example/api/user/get_friends";
    public static String nearByPeople_url = "https://api.vendor.example/api/user/people_nearby";


    public static String regist_url = "https://api.vendor.example/api/user/regist_lv1";
    public static String registverify_url = "https://api.vendor.example/api/user/send_verification_code";

    public static String banner_url = "http://www.vendor.example/aq_app_info/Banner/banner.json";

    //服务负责功能
    public static String addEmployeeUrl = "https://api.vendor.example/api/user/add_employee";
    public static String removeEmployeeUrl = "https://api.vendor.example/api/user/remove_employee";
    public static String getUserAssignUrl = "https://api.vendor.example/api/user/get_user_assign";
    public static String assignToUrl = "https://api.vendor.example/api/device/assignTo";
    public static String updateAssignToUrl = "https://api.vendor.example/api/device/update_assignTo";


    public static String addBox_url = "https://api.vendor.example/api/device/add_device";
    public static String modifyBox_url = "https://api.vendor.example/api/device/update_device";
    public static String removeBox_url = "https://api.vendor.example/api/device/remove_device";
    public static String getChartUrl = "https://api.vendor.example/api/device/get_chart_data"; //获取图形统计数据

    /**
     * Templates for String.format. In other_history_url, argument 1 goes before "-ago" as a
     * relative start, argument 2 before "-avg" in the metric spec, and arguments 3 and 4 fill the
     * id and did tags. The other three take an absolute start and end as arguments 1 and 2. Each
     * "%%" becomes a single "%" after formatting, leaving percent-escapes in the URL.
     */
    public static String other_history_url = "http://tsd.vendor.example:4242/api/query?start=%1$s-ago&m=sum:%2$s-avg:cn.quavonix.tsdb.svalue%%7Bid=%3$s,did=%4$s%%7D";
    public static String switch_history_url = "http://tsd.vendor.example:4242/api/query?start=%1$s&end=%2$s&m=sum:cn.quavonix.tsdb.svalue%%7Bid=%3$s,did=%4$s%%7D";
    public static String water_lever_history_url = "http://tsd.vendor.example:4242/api/query?start=%1$s&end=%2$s&m=sum:cn.quavonix.tsdb.svalue%%7Bid=%3$s,did=%4$s%%7D";
    public static String feeder_history_url = "http://tsd.vendor.example:4242/api/query?start=%1$s&end=%2$s&m=sum:cn.quavonix.tsdb.svalue%%7Bid=%3$s,did=%4$s%%7D";

    public static  String add_work_log_temp = "https://api.vendor.example/LogTableMeta/create";
    public static  String delete_work_log_temp = "https://api.vendor.example/LogTableMeta/destroy";
    public static  String add_work_log = "https://api.vendor.example/LogTableData/create";
    /**
     * Argument 1 is inserted as is between the quotes of the JSON where clause: the template value
     * for the log data query, the creator for the template query.
     */
    public static  String get_worklog_url = "https://api.vendor.example/LogTableData/find?where={\"template\":\"%1$s\"}";
    public static  String  get_worklog_temp_url = "https://api.vendor.example/LogTableMeta/find?where={\"creator\":\"%1$s\"}";

    public static String findPasswird_verify = "https://api.vendor.example/api/user/send_reset_password_code";
    public static String resetPassword_url = "https://api.vendor.example/api/user/reset_password";

    // Server addresses named elsewhere in the code, kept here as settings with the code's values as defaults
    public static String gateway_broker_host = "tcp://mqtt.broker.example:1883";
    public static String isp_broker_host = "tcp://broker.example:1883";
    public static String lan_broadcast_address = "255.255.255.255";
    public static String app_update_url = "https://downloads.example/aq_app_info/Download/APP_Android/apk_version.json";
    public static String app_apk_url = "https://downloads.example/aq_app_info/Download/APP_Android/AQ.apk";
    public static String hub_update_url = "http://203.0.113.10/download_aq_01/palals.json";
    public static String banner_image_host = "http://203.0.113.10";

    /**
     * Fixed JSON array of three objects, each with imageUrl, title and linkUrl keys.
     */
    public final static String bannerinfo = "[{\"imageUrl\": \"http://203.0.113.10/AQ/Banner/1.jpg\",\"title\": \"热带鱼的养殖\",\"linkUrl\": \"http://www.sina.com\"},{\"imageUrl\": \"http://203.0.113.10/AQ/Banner/2.jpg\",\"title\": \"热带鱼的观赏价值\",\"linkUrl\": \"http://www.baidu.com\"},{\"imageUrl\": \"http://203.0.113.10/AQ/Banner/3.jpg\",\"title\": \"小丑鱼的养殖\",\"linkUrl\": \"http://www.qq.com\"}]";



    /**
     * In-memory caches, null until assigned; only ruleList starts as an empty list, so the others
     * need a null check before use.
     */
    public static ArrayList<BoxBean> boxBeanList = null;

    public static ArrayList<AquariumBean> aquariumList = null;

    public static HashMap<String,DeviceBean> deviceBeanHashMap = null;

    public static HashMap<String, CameraBean> cameraBeanHashMap = null;

    public static ArrayList<RuleBean> conditionRuleList = null;

    public static ArrayList<Object> ruleList = new ArrayList<Object>();

    public static ArrayList<Object> sceneList = null;

    public static ArrayList<Object> scheduleList = null;

    public static ArrayList<Employee> employees = null;

    public static AquariumBean currentAquariumBean = null;

    /**
     * Plain static flags and counters, false and 0 at startup and changed only by assignment.
     */
    public static boolean isIncluding = false;
    public static boolean isExcluding = false;

    public static int excludedCount = 0;
    public static int includingDeviceNum = 0;

    public static boolean isRemoveFailedNode = false;
    public static boolean isRunning = false;

    public static final int Offline = 0;
    public static final int Online = 1;


    //用户模式设置，个人模式和商用模式
    public static final int PERSONALMODE = 1;
    public static final int COMPANYMODE = 2;
    public static int MODE = PERSONALMODE;

    public static int LOCAL_MODE = PERSONALMODE;


    /**
     * MODE_CH and MODE_TW share the values 1 and 2 with PERSONALMODE and COMPANYMODE, so a bare
     * int does not tell which set it belongs to.
     */
    public static final int MODE_CH = 1;
    public static final int MODE_TW = 2;


    /**
     * Topics paired with the ids below; EVENT_TOPIC_APP_CONNECTION_SUCCESS has no id, so
     * getEventType() returns -1 for it.
     */
    public static final String EVENT_TOPIC_GATEWAY_MODECHANGED = "event/gateway.modeChanged";
    public static final String EVENT_TOPIC_GATEWAY_DEVICEINCLUDED = "event/gateway.deviceIncluded";
    public static final String EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED = "event/gateway.deviceExcluded";
    public static final String EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED = "event/channel.basicvalueUpdated";
    public static final String EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED = "event/channel.sensorvalueUpdated";
    public static final String EVENT_TOPIC_DEVICE_UPDATED = "event/DeviceManager.deviceUpdated";
    public static final String EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE = "event/SystemManager.FirmwareDownloadPercentage";
    public static final String EVENT_TOPIC_UPGRADE_REBOOT = "event/SystemManager.Reboot";
    public static final String EVENT_TOPIC_UPGRADE_MD5 = "event/SystemManager.FirmwareMD5";
    public static final String EVENT_TOPIC_UPGRADE_UPGRADING = "event/SystemManager.FirmwareUpgrading";
    public static final String EVENT_TOPIC_APP_CONNECTION_SUCCESS = "event/connection.connected";

    public static final int EVENT_ID_GATEWAY_MODECHANGED = 1;
    public static final int EVENT_ID_GATEWAY_DEVICEINCLUDED = 2;
    public static final int EVENT_ID_GATEWAY_DEVICEEXCLUDED = 3;
    public static final int EVENT_ID_CHANNEL_BASICVALUEUPDATED = 4;
    public static final int EVENT_ID_CHANNEL_SENSORVALUEUPDATED = 5;
    public static final int EVENT_ID_DEVICE_UPDATED = 6;
    public static final int EVENT_ID_DEVICE_UPGRADE_DOWNLOAD_PERCENTAGE = 7;
    public static final int EVENT_ID_DEVICE_UPGRADE_MD5 = 8;
    public static final int EVENT_ID_DEVICE_UPGRADE_UPGRADING = 9;
    public static final int EVENT_ID_DEVICE_UPGRADE_REBOOT = 10;
    public static final int EVENT_ID_GATEWAY_UNKNOWN = -1;

    /**
     * Matches by substring, testing topics in the order written and taking the first hit, so a
     * longer name that contains a topic still maps. For example, "x/event/gateway.deviceIncluded"
     * gives 2. Null or no match gives EVENT_ID_GATEWAY_UNKNOWN (-1).
     */
    public static int getEventType(String eventName) {
        int eventType = EVENT_ID_GATEWAY_UNKNOWN;
        if (eventName != null) {
            if (eventName.contains(EVENT_TOPIC_GATEWAY_MODECHANGED)) {
                eventType = EVENT_ID_GATEWAY_MODECHANGED;
            }else if(eventName.contains(EVENT_TOPIC_GATEWAY_DEVICEINCLUDED)){
                eventType = EVENT_ID_GATEWAY_DEVICEINCLUDED;
            }else if(eventName.contains(EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED)){
                eventType = EVENT_ID_GATEWAY_DEVICEEXCLUDED;
            }else if(eventName.contains(EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED)){
                eventType = EVENT_ID_CHANNEL_BASICVALUEUPDATED;
            }else if(eventName.contains(EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED)){
                eventType = EVENT_ID_CHANNEL_SENSORVALUEUPDATED;
            }else if(eventName.contains(EVENT_TOPIC_DEVICE_UPDATED)){
                eventType = EVENT_ID_DEVICE_UPDATED;
            }else if(eventName.contains(EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE)){
                eventType = EVENT_ID_DEVICE_UPGRADE_DOWNLOAD_PERCENTAGE;
            }else if(eventName.contains(EVENT_TOPIC_UPGRADE_MD5)){
                eventType = EVENT_ID_DEVICE_UPGRADE_MD5;
            }else if(eventName.contains(EVENT_TOPIC_UPGRADE_UPGRADING)){
                eventType = EVENT_ID_DEVICE_UPGRADE_UPGRADING;
            }else if(eventName.contains(EVENT_TOPIC_UPGRADE_REBOOT)){
                eventType = EVENT_ID_DEVICE_UPGRADE_REBOOT;
            }else {
                eventType = EVENT_ID_GATEWAY_UNKNOWN;
            }
        }

        return eventType;
    }

    /**
     * Reverse of getEventType() with the "event/" prefix removed: 2 gives
     * "gateway.deviceIncluded", and unknown ids, including -1, give "". The result lacks the full
     * topic, so passing it back to getEventType() yields -1, not the original id.
     */
    public static String getEventName(int eventType){
        String eventName = "";
        switch (eventType){
            case EVENT_ID_GATEWAY_MODECHANGED:
                eventName = ""+EVENT_TOPIC_GATEWAY_MODECHANGED;
                break;
            case EVENT_ID_CHANNEL_BASICVALUEUPDATED:
                eventName = ""+EVENT_TOPIC_CHANNEL_BASICVALUEUPDATED;
                break;
            case EVENT_ID_CHANNEL_SENSORVALUEUPDATED:
                eventName = ""+EVENT_TOPIC_CHANNEL_SENSORVALUEUPDATED;
                break;
            case EVENT_ID_GATEWAY_DEVICEEXCLUDED:
                eventName = ""+EVENT_TOPIC_GATEWAY_DEVICEEXCLUDED;
                break;
            case EVENT_ID_GATEWAY_DEVICEINCLUDED:
                eventName = ""+EVENT_TOPIC_GATEWAY_DEVICEINCLUDED;
                break;
            case EVENT_ID_DEVICE_UPDATED:
                eventName = ""+EVENT_TOPIC_DEVICE_UPDATED;
                break;
            case EVENT_ID_DEVICE_UPGRADE_DOWNLOAD_PERCENTAGE:
                eventName = ""+EVENT_TOPIC_UPGRADE_DOWNLOAD_PERCENTAGE;
                break;
            case EVENT_ID_DEVICE_UPGRADE_MD5:
                eventName = ""+EVENT_TOPIC_UPGRADE_MD5;
                break;
            case EVENT_ID_DEVICE_UPGRADE_REBOOT:
                eventName = ""+EVENT_TOPIC_UPGRADE_REBOOT;
                break;
            case EVENT_ID_DEVICE_UPGRADE_UPGRADING:
                eventName = ""+EVENT_TOPIC_UPGRADE_UPGRADING;
                break;
            default:
                eventName = "";
                break;

        }

        return eventName.replace("event/","");

    }

}
