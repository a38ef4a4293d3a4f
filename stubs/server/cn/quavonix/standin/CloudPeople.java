/*
 * Keeps friend groups, last locations, employees and box assignments only in static memory for as
 * long as the process runs, where a real cloud would keep them stored.
 */
package cn.quavonix.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in (see CloudServer): friends in groups, each user's last location and the people near a
 * point, a company account's employees and the boxes assigned to each (api/user/*friend*, update_location,
 * people_nearby, *employee*, get_user_assign, api/device/update_assignTo). Every user has the group "all".
 */
public class CloudPeople {

    /** People farther than this from the asked point are not near it. */
    static final double NEARBY_METRES = 50000;

    static class Group {
        String id;
        String name;
        final List<String> friends = new ArrayList<>();
    }

    /** user id -> that user's friend groups, in the order made */
    private static final Map<String, LinkedHashMap<String, Group>> groups = new HashMap<>();

    static void register() {
        CloudServer.post("/api/user/get_friends", call -> {
            JSONArray friends = new JSONArray();
            for (Group g : groups(call.user()).values()) {
                JSONArray list = new JSONArray();
                for (String id : g.friends) {
                    list.add(person(CloudServer.userById(id)));
                }
                JSONObject group = new JSONObject();
                group.put("groupid", g.id);
                group.put("group", g.name);
                group.put("list", list);
                friends.add(group);
            }
            JSONObject out = new JSONObject();
            out.put("friends", friends);
            return out;
        });
        CloudServer.post("/api/user/add_friend", call -> {
            CloudServer.User me = call.user();
            CloudServer.User friend = CloudServer.userById(call.body.getString("friendid"));
            Group group = groups(me).get(call.body.getString("groupid"));
            if (friend == null || friend == me) {
                throw new CloudServer.Fail(1, "no such user");
            }
            if (group == null) {
                throw new CloudServer.Fail(2, "no such group");
            }
            for (Group g : groups(me).values()) {
                if (g.friends.contains(friend.id)) {
                    throw new CloudServer.Fail(3, "already a friend");
                }
            }
            group.friends.add(friend.id);
            return result(friend.id, group.id);
        });
        CloudServer.post("/api/user/remove_friend", call -> {
            String friendId = call.body.getString("friendid");
            Group group = groups(call.user()).get(call.body.getString("groupid"));
            if (group == null || !group.friends.remove(friendId)) {
                throw new CloudServer.Fail(1, "not a friend in this group");
            }
            return result(friendId, group.id);
        });
        CloudServer.post("/api/user/update_location", call -> {
            CloudServer.User me = call.user();
            JSONObject location = call.body.getJSONObject("location");
            if (location == null || !location.containsKey("latitude") || !location.containsKey("longitude")) {
                throw new CloudServer.Fail(1, "no location");
            }
            me.latitude = location.getDoubleValue("latitude");
            me.longitude = location.getDoubleValue("longitude");
            me.located = true;
            return null;
        });
        CloudServer.post("/api/user/people_nearby", call -> {
            call.user();
            if (!call.body.containsKey("latitude") || !call.body.containsKey("longitude")) {
                throw new CloudServer.Fail(1, "no location");
            }
            final double latitude = call.body.getDoubleValue("latitude");
            final double longitude = call.body.getDoubleValue("longitude");
            List<CloudServer.User> near = new ArrayList<>();
            for (CloudServer.User u : CloudServer.users()) {
                if (u.located && metres(latitude, longitude, u.latitude, u.longitude) <= NEARBY_METRES) {
                    near.add(u);
                }
            }
            near.sort((a, b) -> Double.compare(metres(latitude, longitude, a.latitude, a.longitude),
                    metres(latitude, longitude, b.latitude, b.longitude)));
            JSONArray people = new JSONArray();
            for (CloudServer.User u : near) {
                JSONObject location = new JSONObject();
                location.put("latitude", u.latitude);
                location.put("longitude", u.longitude);
                JSONObject person = person(u);
                person.put("location", location);
                people.add(person);
            }
            JSONObject out = new JSONObject();
            out.put("nearby_people", people);
            return out;
        });
        CloudServer.post("/api/user/add_employee", call -> {
            CloudServer.User me = call.user();
            CloudServer.User employee = CloudServer.user(call.body.getString("username"));
            if (employee == null || employee == me) {
                throw new CloudServer.Fail(1, "no such account");
            }
            if (me.employees.contains(employee.id)) {
                throw new CloudServer.Fail(3, "already added");
            }
            me.employees.add(employee.id);
            JSONObject userinfo = person(employee);
            userinfo.put("username", employee.username);
            JSONObject out = new JSONObject();
            out.put("userinfo", userinfo);
            return out;
        });
        CloudServer.post("/api/user/remove_employee", call -> {
            CloudServer.User me = call.user();
            CloudServer.User employee = CloudServer.user(call.body.getString("username"));
            if (employee == null || !me.employees.remove(employee.id)) {
                throw new CloudServer.Fail(1, "not an employee");
            }
            // the boxes of this company leave the former employee
            for (CloudServer.Box box : CloudServer.boxes(me)) {
                employee.assigned.remove(box.id);
            }
            return null;
        });
        CloudServer.post("/api/user/get_user_assign", call -> {
            CloudServer.User me = call.user();
            CloudServer.User employee = employee(me, call.body.getString("employeeid"));
            JSONArray assigned = new JSONArray();
            for (CloudServer.Box box : CloudServer.boxes(me)) {
                if (employee.assigned.contains(box.id)) {
                    JSONObject item = new JSONObject();
                    item.put("id", box.id);
                    assigned.add(item);
                }
            }
            JSONObject userinfo = new JSONObject();
            userinfo.put("id", employee.id);
            userinfo.put("assigned", assigned);
            JSONObject out = new JSONObject();
            out.put("userinfo", userinfo);
            return out;
        });
        CloudServer.post("/api/device/update_assignTo", call -> {
            CloudServer.User me = call.user();
            CloudServer.User employee = employee(me, call.body.getString("assignTo"));
            JSONArray dids = call.body.getJSONArray("did");
            List<String> mine = new ArrayList<>();
            for (CloudServer.Box box : CloudServer.boxes(me)) {
                mine.add(box.id);
            }
            if (dids == null || !mine.containsAll(dids.toJavaList(String.class))) {
                throw new CloudServer.Fail(2, "not your box");
            }
            employee.assigned.removeAll(mine);
            employee.assigned.addAll(dids.toJavaList(String.class));
            return null;
        });
    }

    /** Makes friendId a friend of userId in userId's group of this name, made when missing (for tests). */
    public static void addFriend(String userId, String group, String friendId) {
        synchronized (CloudServer.class) {
            LinkedHashMap<String, Group> mine = groups(CloudServer.userById(userId));
            Group g = null;
            for (Group each : mine.values()) {
                if (each.name.equals(group)) {
                    g = each;
                }
            }
            (g == null ? group(mine, group) : g).friends.add(friendId);
        }
    }

    /** The names of userId's groups, each with the ids of its friends (for tests). */
    public static Map<String, List<String>> friends(String userId) {
        synchronized (CloudServer.class) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            for (Group g : groups(CloudServer.userById(userId)).values()) {
                out.put(g.name, new ArrayList<>(g.friends));
            }
            return out;
        }
    }

    private static LinkedHashMap<String, Group> groups(CloudServer.User user) {
        LinkedHashMap<String, Group> mine = groups.get(user.id);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            groups.put(user.id, mine);
            group(mine, "all");
        }
        return mine;
    }

    private static Group group(LinkedHashMap<String, Group> mine, String name) {
        Group g = new Group();
        g.id = CloudServer.newId();
        g.name = name;
        mine.put(g.id, g);
        return g;
    }

    private static CloudServer.User employee(CloudServer.User me, String id) {
        if (id == null || !me.employees.contains(id)) {
            throw new CloudServer.Fail(1, "not an employee");
        }
        return CloudServer.userById(id);
    }

    private static JSONObject person(CloudServer.User u) {
        JSONObject o = new JSONObject();
        o.put("id", u.id);
        o.put("nickname", u.nickname);
        return o;
    }

    private static JSONObject result(String friendId, String groupId) {
        JSONObject result = new JSONObject();
        result.put("friendid", friendId);
        result.put("groupid", groupId);
        JSONObject out = new JSONObject();
        out.put("result", result);
        return out;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }
}
