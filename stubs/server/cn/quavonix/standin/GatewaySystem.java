/*
 * Registers handlers by method name with Gateway.handle; each takes a box and its params and
 * returns a reply object or null. Time zone, firmware version, storage and flash figures are read
 * from or written to the box's fields and its system map. Reboot, Z-Wave reset, firmware download
 * and upgrade are run after a delay through box.later rather than inside the handler, and a reboot
 * clears the box's sessions. A download stores downloaded_version only when its MD5 matches, and
 * an "upgrade" confirm consumes that value to set firmware_version.
 */
package cn.quavonix.standin;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The gateway stand-in's system services (SystemManager.*, ZWaveController.Reset), registered with Gateway.handle:
 * time zone, firmware version, storage and flash figures, the hub user's password, reboot, Z-Wave reset, and the
 * firmware update (downloaded from the url it is given, with percentage events and an MD5 check).
 */
public class GatewaySystem {

    static void register() {
        Gateway.handle("SystemManager.GetTimeZone", (box, params) -> new JSONObject().fluentPut("time_zone", box.timeZone));
        Gateway.handle("SystemManager.SetTimeZone", (box, params) -> {
            box.timeZone = params.getString("time_zone");
            return new JSONObject().fluentPut("time_zone", box.timeZone);
        });
        Gateway.handle("SystemManager.GetInfo", (box, params) ->
                new JSONObject().fluentPut("firmware_version", box.system.get("firmware_version")));
        // df and free of the box, in MB and kB, as integer strings
        Gateway.handle("SystemManager.CmdDf", (box, params) -> {
            int used = (Integer) box.system.get("storage_used"), total = (Integer) box.system.get("storage_total");
            JSONObject output = new JSONObject().fluentPut("Used", String.valueOf(used)).fluentPut("Total", String.valueOf(total))
                    .fluentPut("UsePercent", (used * 100 + total - 1) / total + "%");
            return new JSONObject().fluentPut("output", output);
        });
        Gateway.handle("SystemManager.CmdFree", (box, params) -> new JSONObject().fluentPut("output", new JSONObject()
                .fluentPut("used", String.valueOf(box.system.get("flash_used")))
                .fluentPut("total", String.valueOf(box.system.get("flash_total")))));
        Gateway.handle("SystemManager.ExecuteShellScript", (box, params) -> {
            if (!"reboot".equals(params.getString("cmdline"))) {
                return Gateway.reply(-1, "Command not allowed");
            }
            box.later(GatewayDevices.STEP, () -> reboot(box));
            return null;
        });
        Gateway.handle("SystemManager.UpdateUser", (box, params) -> {
            if (!box.username.equals(params.getString("username")) || params.getString("password").isEmpty()) {
                return Gateway.reply(-1, "No such user");
            }
            box.password = params.getString("password");
            return null;
        });
        // the Z-Wave network is reset: every device leaves it, then the box restarts
        Gateway.handle("ZWaveController.Reset", (box, params) -> {
            for (JSONObject channel : GatewayDevices.channels(box)) {
                box.channels.remove(channel.getString("address"));
                channel.put("place", "");
                channel.remove("user_tag");
                box.nearby.put(channel.getString("address"), channel);
            }
            for (JSONObject place : box.places) {
                place.getJSONArray("addresses").clear();
            }
            box.later(GatewayDevices.STEP, () -> reboot(box));
            return null;
        });
        Gateway.handle("SystemManager.DownloadFirmware", (box, params) -> {
            box.later(GatewayDevices.STEP, () -> download(box, params));
            return null;
        });
        Gateway.handle("SystemManager.ConfirmUpgradeFirmware", (box, params) -> {
            Object version = box.system.remove("downloaded_version");
            if ("upgrade".equals(params.getString("operate")) && version != null) {
                box.system.put("firmware_version", version.toString().replace("V", ""));
                box.later(GatewayDevices.STEP, () -> box.event("SystemManager.FirmwareUpgrading", new JSONObject()));
                box.later(2 * GatewayDevices.STEP, () -> reboot(box));
            }
            return null;
        });
    }

    /** Tells every session the box restarts; they must pass the topic check again. */
    static void reboot(Gateway.Box box) {
        box.event("SystemManager.Reboot", new JSONObject());
        box.sessions.clear();
    }

    /** Fetches the firmware, telling the percentage after each quarter, then whether its MD5 matched. */
    private static void download(Gateway.Box box, JSONObject params) {
        String md5;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(params.getString("url")).openConnection();
            int length = Math.max(http.getContentLength(), 1), done = 0, n;
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] buf = new byte[Math.max(length / 4, 1)];
            try (InputStream in = http.getInputStream()) {
                box.event("SystemManager.FirmwareDownloadPercentage", new JSONObject().fluentPut("percentage", "0"));
                while ((n = in.read(buf)) > 0) {
                    file.write(buf, 0, n);
                    done += n;
                    box.event("SystemManager.FirmwareDownloadPercentage",
                            new JSONObject().fluentPut("percentage", String.valueOf(Math.min(100, done * 100 / length))));
                }
            }
            md5 = Gateway.md5(file.toByteArray());
        } catch (Exception e) {
            md5 = "";
        }
        boolean matched = md5.equalsIgnoreCase(params.getString("md5"));
        if (matched) {
            box.system.put("downloaded_version", params.getString("version"));
        }
        box.event("SystemManager.FirmwareMD5", new JSONObject().fluentPut("md5", matched ? "matched" : "mismatched"));
    }
}
