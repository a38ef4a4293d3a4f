package cn.quavonix.aq.gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.manager.PlaceManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.MD5Util;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.ZipUtil;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the box link rests on: payload and topic forms, callid matching, reply parsers, value display. */
@RunWith(AppRunner.class)
public class GatewayRulesTest {

    static Object call(Object target, String method, Class<?>[] types, Object... args) throws Exception {
        Method m = target.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static ConnectionEntity entity(String uid, String password) {
        return new ConnectionEntity(RuntimeEnvironment.getApplication(), uid, "admin", password, null);
    }

    @Test
    public void payloadsAreZlibOverUtf8AndTopicHashesAreLowerCaseMd5() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.string2MD5(""));
        assertEquals("aed1dfbc31703955e64806b799b67645", MD5Util.string2MD5("中"));

        byte[] text = "{\"method\":\"Ping\",\"v\":\"水族\"}".getBytes(StandardCharsets.UTF_8);
        byte[] packed = ZipUtil.compress(text);
        assertEquals(0x78, packed[0] & 0xff);
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        byte[] out = new byte[256];
        int n = inflater.inflate(out);
        assertTrue(inflater.finished());
        assertArrayEquals(text, java.util.Arrays.copyOf(out, n));

        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(text);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[16];
        while (!deflater.finished()) {
            zipped.write(buf, 0, deflater.deflate(buf));
        }
        assertEquals(new String(text, StandardCharsets.UTF_8), ZipUtil.decompressToString(zipped.toByteArray()));
        // plain JSON (the LAN form) and a cut stream are no payload of the cloud form
        assertEquals("", ZipUtil.decompressToString(text));
        assertEquals("", ZipUtil.decompressToString(java.util.Arrays.copyOf(packed, packed.length / 2)));
    }

    @Test
    public void topicsFollowTheConnectionType() throws Exception {
        ConnectionEntity wlan = entity("GW1", "pw");
        call(wlan, "formatTopic", new Class<?>[] {int.class, String.class}, 2, "GW1");
        String cid = (String) field(wlan, "mMQTTClientID"), d = MD5Util.string2MD5("aGW1bpwc"), o = MD5Util.string2MD5("GW1");
        assertEquals("ec3cad52f93ce54dc50cd18e03d0e127", d);
        assertEquals("DOWNLINK/" + d + "/device_core", field(wlan, "DOWNLINK"));
        assertEquals("UPLINK/" + d + "/" + cid, field(wlan, "UPLINK"));
        assertEquals("DOWNLINK/" + o + "/device_core", field(wlan, "VERIFYPUBLISHLINK"));
        assertEquals("UPLINK/" + o + "/" + cid, field(wlan, "VERIFYSUBSCRIBELINK"));
        assertEquals("UPLINK/" + d + "/event/SystemManager.Reboot", wlan.EVENT_TOPIC_UPGRADE_REBOOT);

        ConnectionEntity lan = entity("GW1", "pw");
        call(lan, "formatTopic", new Class<?>[] {int.class, String.class}, 1, "GW1");
        assertEquals("device_core", field(lan, "DOWNLINK"));
        assertEquals(cid, field(lan, "UPLINK"));
        assertEquals("event/gateway.modeChanged", field(lan, "EVENT_TOPIC_GATEWAY_MODECHANGED"));

        // events are told apart by the name at the end of either form
        assertEquals(SystemConstant.EVENT_ID_CHANNEL_SENSORVALUEUPDATED, SystemConstant.getEventType("UPLINK/" + d + "/event/channel.sensorvalueUpdated"));
        assertEquals(SystemConstant.EVENT_ID_DEVICE_UPGRADE_DOWNLOAD_PERCENTAGE, SystemConstant.getEventType("event/SystemManager.FirmwareDownloadPercentage"));
        assertEquals(SystemConstant.EVENT_ID_GATEWAY_UNKNOWN, SystemConstant.getEventType("event/palals.DebugInfoToggle"));
    }

    @Test
    public void repliesAreMatchedToTheirRequestByCallid() throws Exception {
        ConnectionEntity conn = entity("GW2", "pw");
        final List<String> got = new ArrayList<>();
        ResponseHandler handler = new ResponseHandler();
        handler.setCallback((c, reply) -> got.add(reply));
        conn.mReqRspHashMap.put(42L, handler);
        conn.countdowns.add("42");
        Class<?>[] str = {String.class};

        // an ack only stops the request's timer
        call(conn, "handleGetData", str, "{\"type\":\"ack\",\"callid\":42}");
        assertFalse(conn.countdowns.contains("42"));
        assertTrue(got.isEmpty());
        // another callid finds no handler; the matching one (number or numeric text) runs it once
        call(conn, "handleGetData", str, "{\"type\":\"resp\",\"callid\":43,\"code\":0}");
        call(conn, "handleGetData", str, "{\"type\":\"resp\",\"callid\":\"42\",\"code\":0}");
        call(conn, "handleGetData", str, "{\"type\":\"resp\",\"callid\":42,\"code\":0}");
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\"42\""));
        assertTrue(conn.mReqRspHashMap.isEmpty());
    }

    static void reply(ConnectionEntity conn, String reply) {
        for (ResponseHandler h : new ArrayList<>(conn.mReqRspHashMap.values())) {
            h.getCallback().onResponseCallback(conn, reply);
        }
        conn.mReqRspHashMap.clear();
    }

    @Test
    public void replyParsersTakeSuccessOnlyFromCodeZeroAndSuccess() throws Exception {
        ConnectionEntity conn = entity("GW3", "pw");
        final List<Integer> codes = new ArrayList<>();
        DeviceManager.UpdateCallBack cb = codes::add;
        for (String r : new String[] {"{\"type\":\"resp\",\"callid\":1,\"code\":0,\"message\":\"Success\"}",
                "{\"type\":\"resp\",\"callid\":1,\"code\":0,\"message\":\"Busy\"}", "{\"type\":\"resp\"}"}) {
            DeviceManager.getInstance().Update(conn, "{\"address\":\"zwave://0/27/2/1\",\"name\":\"x\"}", cb);
            reply(conn, r);
        }
        assertEquals(java.util.Arrays.asList(0, -1, -2), codes);

        // the device list is keyed by address, and a later reply replaces the whole map
        DeviceManager.getInstance().List(conn);
        reply(conn, "{\"code\":0,\"message\":\"Success\",\"result\":{\"channels\":[{\"address\":\"zwave://0/27/2/1\",\"id\":\"a\","
                + "\"name\":\"pH\",\"label\":\"pH\",\"functype\":100,\"sensorunit\":0,\"sensorvalue\":7.1,\"basicvalue\":7.1,\"place\":\"p\"}]}}");
        assertEquals(7.1, SystemConstant.deviceBeanHashMap.get("zwave://0/27/2/1").getSensorvalue(), 0);
        assertNull(SystemConstant.deviceBeanHashMap.get("zwave://0/27/2/1").getUserTag());
        DeviceManager.getInstance().List(conn);
        reply(conn, "{\"code\":0,\"message\":\"Success\",\"result\":{\"channels\":[]}}");
        assertTrue(SystemConstant.deviceBeanHashMap.isEmpty());

        // a failed place list leaves no aquariums
        PlaceManager.getInstance().List(conn);
        reply(conn, "{\"code\":-1,\"message\":\"Error\"}");
        assertTrue(SystemConstant.aquariumList.isEmpty());
    }

    @Test
    public void valuesAreShownInTheirSensorUnit() {
        assertEquals("20.5℃", DeviceConstant.caculateValue(1, 205));
        assertEquals("7.2", DeviceConstant.caculateValue(0, 7.2));
        assertEquals("7.2", DeviceConstant.caculateValue(-1, 7.2));
        assertEquals("45.0%", DeviceConstant.caculateValue(3, 45));
        assertEquals(205.0, DeviceConstant.convertValue(1, "20.5"), 1e-9);
        assertEquals(7.5, DeviceConstant.convertValue(0, "7.5"), 0);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(ctx.getString(R.string.water_lever_value_normal), DeviceConstant.caculateWaterLever(ctx, 0));
        assertEquals(ctx.getString(R.string.water_lever_value_low), DeviceConstant.caculateWaterLever(ctx, 1));
        assertEquals(ctx.getString(R.string.water_lever_value_high), DeviceConstant.caculateWaterLever(ctx, 2));
    }
}
