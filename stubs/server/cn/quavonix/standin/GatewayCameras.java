package cn.quavonix.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The gateway stand-in's cameras (CameraManager.*), registered with Gateway.handle (helper "camera").
 * Gateway.start calls register() once the gateway stand-in is on the broker. Each box keeps its cameras
 * ({"id","uid","password","title"}); a camera belongs to the place whose "ipcams" holds its uid.
 */
public class GatewayCameras {

    static void register() {
        Gateway.handle("CameraManager.List", (box, params) -> {
            JSONObject result = new JSONObject();
            result.put("cameras", Gateway.array(box.cameras));
            return result;
        });
        Gateway.handle("CameraManager.Register", (box, params) -> {
            String uid = params.getString("uid");
            if (find(box, uid) != null) {
                return Gateway.reply(-100, "Camera exists");
            }
            JSONObject result = new JSONObject();
            result.put("id", add(box, params.getString("place"), uid, params.getString("title"), params.getString("password")));
            return result;
        });
        Gateway.handle("CameraManager.Update", (box, params) -> {
            JSONObject camera = null;
            for (JSONObject c : box.cameras) {
                if (c.getString("id").equals(params.getString("id"))) {
                    camera = c;
                }
            }
            String uid = params.getString("uid");
            JSONObject other = find(box, uid);
            if (camera == null || other != null && other != camera) {
                return Gateway.reply(-1, camera == null ? "No such camera" : "Camera exists");
            }
            String oldUid = camera.getString("uid");
            camera.put("uid", uid);
            camera.put("title", params.getString("title"));
            camera.put("password", params.getString("password"));
            // The place keeps the camera under its new uid; a given place takes it over.
            for (JSONObject place : box.places) {
                JSONArray ipcams = place.getJSONArray("ipcams");
                boolean had = ipcams.remove(oldUid);
                if (params.containsKey("place") ? place.getString("id").equals(params.getString("place")) : had) {
                    ipcams.add(uid);
                }
            }
            return null;
        });
        Gateway.handle("CameraManager.Remove", (box, params) -> {
            JSONObject camera = find(box, params.getString("uid"));
            if (camera == null) {
                return Gateway.reply(-1, "No such camera");
            }
            box.cameras.remove(camera);
            for (JSONObject place : box.places) {
                place.getJSONArray("ipcams").remove(camera.getString("uid"));
            }
            return null;
        });
    }

    /** Adds a camera to the box, in the place with this id (none when null); returns its id. */
    public static String add(Gateway.Box box, String placeId, String uid, String title, String password) {
        JSONObject camera = new JSONObject(true);
        camera.put("id", box.newId());
        camera.put("uid", uid);
        camera.put("password", password);
        camera.put("title", title);
        box.cameras.add(camera);
        if (placeId != null && box.place(placeId) != null) {
            box.place(placeId).getJSONArray("ipcams").add(uid);
        }
        return camera.getString("id");
    }

    /** The camera with this uid ({"id","uid","password","title"}), or null. */
    public static Map<String, Object> camera(Gateway.Box box, String uid) {
        return find(box, uid);
    }

    private static JSONObject find(Gateway.Box box, String uid) {
        for (JSONObject camera : box.cameras) {
            if (camera.getString("uid").equals(uid)) {
                return camera;
            }
        }
        return null;
    }
}
