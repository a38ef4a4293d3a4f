/*
 * Keeps accounts, verification codes, boxes and banners only in static memory for as long as the
 * process runs, and serves bytes it makes itself for the banner images, the app package and the
 * hub firmware where a real cloud would serve stored files.
 */
package cn.quavonix.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import cn.quavonix.standin.CloudServer.Box;
import cn.quavonix.standin.CloudServer.Call;
import cn.quavonix.standin.CloudServer.Fail;
import cn.quavonix.standin.CloudServer.User;

/**
 * Part of the cloud stand-in (see CloudServer): login, verification codes, register, reset password, nickname and
 * password, boxes per account, the banner with its images, the app's update info and package, and the hub
 * firmware's update info and file.
 */
public class CloudAccounts {

    /** A verification code may be asked for again after this long (the app's countdown is 60 s). */
    static final long RESEND_MILLIS = 60_000;
    /** A verification code is good for this long. */
    static final long CODE_MILLIS = 10 * 60_000;

    private static final SecureRandom random = new SecureRandom();
    /** the codes sent, by purpose + username */
    private static final Map<String, long[]> codes = new HashMap<>();
    private static long shift = 0;

    /** The banner entries: title, link, image colour. */
    private static final List<Object[]> banners = new CopyOnWriteArrayList<>();

    /** The app version the update info offers, and the package it serves. */
    public static int appVerCode = 1;
    public static String appVerName = "1.0.0";
    public static boolean appForceUpdate = false;
    /** The hub firmware version the hub update info offers. */
    public static String hubVersion = "V1.0.0";

    static void register() {
        addBanner("Keeping tropical fish", "http://www.vendor.example/aq/1", 0x1E88E5);
        addBanner("Aquarium plants", "http://www.vendor.example/aq/2", 0x43A047);
        addBanner("Clownfish", "http://www.vendor.example/aq/3", 0xFB8C00);

        CloudServer.post("/api/user/login", CloudAccounts::login);
        CloudServer.post("/api/user/send_verification_code", c -> sendCode(c, "regist"));
        CloudServer.post("/api/user/send_reset_password_code", c -> sendCode(c, "reset"));
        CloudServer.post("/api/user/regist_lv1", CloudAccounts::regist);
        CloudServer.post("/api/user/reset_password", CloudAccounts::resetPassword);
        CloudServer.post("/api/user/change_nickname", c -> {
            c.user().nickname = c.body.getString("nickname");
            return null;
        });
        CloudServer.post("/api/user/change_password", c -> {
            User u = c.user();
            if (!u.password.equals(c.body.getString("password"))) {
                throw new Fail(1, "Wrong password");
            }
            u.password = c.body.getString("new_password");
            return null;
        });
        CloudServer.post("/api/device/add_device", CloudAccounts::addDevice);
        CloudServer.post("/api/device/update_device", CloudAccounts::updateDevice);
        CloudServer.post("/api/device/remove_device", c -> {
            Box b = ownBox(c.user(), c.body.getString("id"));
            CloudServer.boxes(c.user()).remove(b);
            return null;
        });

        CloudServer.get("/aq_app_info/Banner/banner.json", c -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < banners.size(); i++) {
                JSONObject o = new JSONObject(true);
                o.put("imageUrl", CloudServer.base() + "/AQ/Banner/" + (i + 1) + ".jpg");
                o.put("title", banners.get(i)[0]);
                o.put("linkUrl", banners.get(i)[1]);
                out.add(o);
            }
            return out;
        });
        CloudServer.get("/AQ/Banner/1.jpg", c -> bannerImage(0));
        CloudServer.get("/AQ/Banner/2.jpg", c -> bannerImage(1));
        CloudServer.get("/AQ/Banner/3.jpg", c -> bannerImage(2));

        CloudServer.get("/aq_app_info/Download/APP_Android/apk_version.json", c -> {
            JSONObject o = new JSONObject(true);
            o.put("verName", appVerName);
            o.put("verCode", appVerCode);
            o.put("forceupdate", String.valueOf(appForceUpdate));
            return o.toJSONString();
        });
        CloudServer.get("/aq_app_info/Download/APP_Android/AQ.apk", c -> appPackage());
        CloudServer.get("/download_aq_01/palals.json", c -> {
            JSONObject o = new JSONObject(true);
            o.put("version", hubVersion);
            o.put("url", CloudServer.base() + "/download_aq_01/firmware.bin");
            o.put("md5", md5(firmware()));
            return o.toJSONString();
        });
        CloudServer.get("/download_aq_01/firmware.bin", c -> firmware());
    }

    // ---- for tests ----

    /** Adds a banner entry; its image is a plain block of this colour (0xRRGGBB). */
    public static void addBanner(String title, String link, int color) {
        banners.add(new Object[]{title, link, color});
    }

    public static List<String> bannerTitles() {
        List<String> out = new ArrayList<>();
        for (Object[] b : banners) {
            out.add((String) b[0]);
        }
        return out;
    }

    /** Moves the stand-in's clock on, as the app's clock moves in a test (codes age, resends are allowed). */
    public static void passTime(long millis) {
        synchronized (CloudServer.class) {
            shift += millis;
        }
    }

    /** The last verification code sent to this phone number (what its owner reads in the text message), or null. */
    public static String codeSentTo(String username) {
        synchronized (CloudServer.class) {
            return lastCode(username);
        }
    }

    private static String lastCode(String username) {
        long[] sent = codes.get("regist " + username);
        long[] reset = codes.get("reset " + username);
        if (sent == null || reset != null && reset[1] >= sent[1]) {
            sent = reset;
        }
        return sent == null ? null : String.valueOf(sent[0]);
    }

    /** The app package the update info offers. */
    public static byte[] appPackage() {
        // The package is one line of text naming the version, not an installable Android package
        // such as a real AQ.apk download would be.
        return ("stand-in package of cn.quavonix.aq " + appVerName + "\n").getBytes();
    }

    // ---- handlers ----

    private static long now() {
        return System.currentTimeMillis() + shift;
    }

    private static Object login(Call c) {
        User u = CloudServer.user(c.body.getString("username"));
        if (u == null || !u.password.equals(c.body.getString("password"))) {
            throw new Fail(1, "Wrong username or password");
        }
        JSONObject userinfo = new JSONObject(true);
        userinfo.put("id", u.id);
        userinfo.put("username", u.username);
        userinfo.put("nickname", u.nickname);
        userinfo.put("apikey", u.apikey);
        userinfo.put("level", u.level);
        JSONArray employees = new JSONArray();
        for (String id : u.employees) {
            User e = CloudServer.userById(id);
            JSONObject o = new JSONObject(true);
            o.put("id", e.id);
            o.put("username", e.username);
            o.put("nickname", e.nickname);
            employees.add(o);
        }
        userinfo.put("employee", employees);
        JSONArray devices = new JSONArray();
        for (Box b : CloudServer.boxes(u)) {
            devices.add(CloudServer.boxJson(b));
        }
        for (String id : u.assigned) {
            Box b = CloudServer.boxById(id);
            if (b != null) {
                devices.add(CloudServer.boxJson(b));
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("session_token", CloudServer.openSession(u));
        out.put("userinfo", userinfo);
        out.put("devices", devices);
        return out;
    }

    private static Object sendCode(Call c, String purpose) {
        String username = c.body.getString("username");
        boolean known = CloudServer.user(username) != null;
        if (purpose.equals("regist") && known) {
            throw new Fail(1, "This phone number is already registered");
        }
        if (purpose.equals("reset") && !known) {
            throw new Fail(1, "This phone number is not registered");
        }
        long[] sent = codes.get(purpose + " " + username);
        if (sent != null && now() - sent[1] < RESEND_MILLIS) {
            throw new Fail(2, "A code was sent less than a minute ago");
        }
        int code = 100000 + random.nextInt(900000);
        codes.put(purpose + " " + username, new long[]{code, now()});
        JSONObject out = new JSONObject();
        out.put("verification_code", code);
        return out;
    }

    /** Checks the code sent for this purpose to the body's username; a code is used once. */
    private static void checkCode(Call c, String purpose) {
        String key = purpose + " " + c.body.getString("username");
        long[] sent = codes.get(key);
        if (sent == null || now() - sent[1] > CODE_MILLIS
                || !String.valueOf(sent[0]).equals(c.body.getString("verification_code"))) {
            throw new Fail(3, "Wrong verification code");
        }
        codes.remove(key);
    }

    private static Object regist(Call c) {
        if (CloudServer.user(c.body.getString("username")) != null) {
            throw new Fail(1, "This phone number is already registered");
        }
        checkCode(c, "regist");
        CloudServer.addUser(c.body.getString("username"), c.body.getString("password"),
                c.body.getString("nickname"), 1);
        return null;
    }

    private static Object resetPassword(Call c) {
        User u = CloudServer.user(c.body.getString("username"));
        if (u == null) {
            throw new Fail(1, "This phone number is not registered");
        }
        checkCode(c, "reset");
        u.password = c.body.getString("password");
        return null;
    }

    private static Object addDevice(Call c) {
        User u = c.user();
        JSONObject d = c.body.getJSONObject("device");
        for (Box b : CloudServer.boxes(u)) {
            if (b.did.equals(d.getString("did"))) {
                throw new Fail(1, "This box is already added");
            }
        }
        Box b = CloudServer.addBox(u, d.getString("did"), d.getString("username"), d.getString("password"),
                d.getString("alias"));
        JSONObject out = new JSONObject();
        out.put("id", b.id);
        return out;
    }

    private static Object updateDevice(Call c) {
        JSONObject d = c.body.getJSONObject("device");
        Box b = ownBox(c.user(), d.getString("id"));
        b.username = d.getString("username");
        b.password = d.getString("password");
        b.alias = d.getString("alias");
        return null;
    }

    private static Box ownBox(User u, String id) {
        for (Box b : CloudServer.boxes(u)) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw new Fail(1, "No such box in this account");
    }

    private static byte[] bannerImage(int i) throws Exception {
        if (i >= banners.size()) {
            throw new Fail(404, "no image");
        }
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color((Integer) banners.get(i)[2]));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static byte[] firmware() {
        // The firmware is one line of text naming hubVersion, not a firmware image; the md5 in
        // palals.json is taken from these same bytes, so a check against it still matches.
        return ("stand-in hub firmware " + hubVersion + "\n").getBytes();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }
}
