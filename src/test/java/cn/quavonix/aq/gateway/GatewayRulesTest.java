/*
 * Checks the box link's low-level rules without a running box. It covers MD5 topic hashes, zlib
 * packing of payloads, DeviceManager and PlaceManager reply parsing, and DeviceConstant's value
 * formatting. entity builds a ConnectionEntity whose requests stay pending in mReqRspHashMap, and
 * reply then answers every pending request with a JSON string the test chooses. The parsers'
 * results are read back from the shared SystemConstant maps and lists.
 */
package cn.quavonix.aq.gateway;

import android.os.Handler;
import android.os.Looper;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.manager.PlaceManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.MD5Util;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.ZipUtil;
import cn.quavonix.aq.view.activity.BoxDetailActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ResponseHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the box link rests on: payload and topic hash forms, reply parsers, value display. */
@RunWith(AppRunner.class)
public class GatewayRulesTest {

    /**
     * A connection whose client was never connected, with a box screen's handler for the request timers:
     * requests are handed to the client and the test answers them.
     */
    static ConnectionEntity entity(String uid, String password) throws Exception {
        ConnectionEntity conn = new ConnectionEntity(RuntimeEnvironment.getApplication(), uid, "admin", password, null);
        java.lang.reflect.Field client = ConnectionEntity.class.getDeclaredField("mqttClient");
        client.setAccessible(true);
        // Replaces the private client with one that never connects, whose MemoryPersistence keeps
        // nothing on disk.
        client.set(conn, new MqttClient("tcp://127.0.0.1:1", uid, new MemoryPersistence()));
        java.lang.reflect.Field timers = BoxDetailActivity.class.getDeclaredField("mHandler");
        timers.setAccessible(true);
        // BoxDetailActivity's mHandler is static (it is set on null), so the request timers get a
        // main-looper handler without the activity existing, and the handler stays set for later
        // tests.
        timers.set(null, new Handler(Looper.getMainLooper()));
        return conn;
    }

    @Test
    public void payloadsAreZlibOverUtf8AndTopicHashesAreLowerCaseMd5() throws Exception {
        // Pins the lowercase hex form on two inputs, one of them a multi-byte UTF-8 character.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.string2MD5(""));
        assertEquals("aed1dfbc31703955e64806b799b67645", MD5Util.string2MD5("中"));

        byte[] text = "{\"method\":\"Ping\",\"v\":\"水族\"}".getBytes(StandardCharsets.UTF_8);
        byte[] packed = ZipUtil.compress(text);
        // A zlib stream starts with the byte 0x78, so this checks that compress writes a zlib
        // header.
        assertEquals(0x78, packed[0] & 0xff);
        assertEquals(new String(text, StandardCharsets.UTF_8), ZipUtil.decompressToString(packed));
        // plain JSON (the LAN form) and a cut stream are no payload of the cloud form
        assertEquals("", ZipUtil.decompressToString(text));
        assertEquals("", ZipUtil.decompressToString(java.util.Arrays.copyOf(packed, packed.length / 2)));
    }

    static void reply(ConnectionEntity conn, String reply) {
        // Iterates over a copy, so callbacks that change the map do not disturb the loop. The map
        // is then cleared, so each call to reply answers every pending request exactly once.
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
        // Each Update is answered by one of three replies: success, code 0 with another message,
        // and a reply with no code.
        for (String r : new String[] {"{\"type\":\"resp\",\"callid\":1,\"code\":0,\"message\":\"Success\"}",
                "{\"type\":\"resp\",\"callid\":1,\"code\":0,\"message\":\"Busy\"}", "{\"type\":\"resp\"}"}) {
            DeviceManager.getInstance().Update(conn, "{\"address\":\"zwave://0/27/2/1\",\"name\":\"x\"}", cb);
            reply(conn, r);
        }
        // The callback receives 0 only for code 0 with "Success", -1 for code 0 with any other
        // message, and -2 when code is missing.
        assertEquals(java.util.Arrays.asList(0, -1, -2), codes);

        // the device list is keyed by address, and a later reply replaces the whole map
        DeviceManager.getInstance().List(conn);
        reply(conn, "{\"code\":0,\"message\":\"Success\",\"result\":{\"channels\":[{\"address\":\"zwave://0/27/2/1\",\"id\":\"a\","
                + "\"name\":\"pH\",\"label\":\"pH\",\"functype\":100,\"sensorunit\":0,\"sensorvalue\":7.1,\"basicvalue\":7.1,\"place\":\"p\"}]}}");
        assertEquals(7.1, SystemConstant.deviceBeanHashMap.get("zwave://0/27/2/1").getSensorvalue(), 0);
        // A channel with no user_tag in the reply gets a null tag.
        assertNull(SystemConstant.deviceBeanHashMap.get("zwave://0/27/2/1").getUserTag());
        DeviceManager.getInstance().List(conn);
        reply(conn, "{\"code\":0,\"message\":\"Success\",\"result\":{\"channels\":[]}}");
        // An empty channel list leaves the map empty, so each reply replaces the map rather than
        // merging into it.
        assertTrue(SystemConstant.deviceBeanHashMap.isEmpty());

        // a failed place list leaves no aquariums
        PlaceManager.getInstance().List(conn);
        reply(conn, "{\"code\":-1,\"message\":\"Error\"}");
        // A code -1 reply to the place list leaves aquariumList empty.
        assertTrue(SystemConstant.aquariumList.isEmpty());
    }

    @Test
    public void valuesAreShownInTheirSensorUnit() {
        // Unit 1 holds tenths of a degree, so 205 is shown as 20.5℃. Units 0 and -1 show the value
        // as it is, and unit 3 shows a percentage with one decimal, so 45 is shown as 45.0%.
        assertEquals("20.5℃", DeviceConstant.caculateValue(1, 205));
        assertEquals("7.2", DeviceConstant.caculateValue(0, 7.2));
        assertEquals("7.2", DeviceConstant.caculateValue(-1, 7.2));
        assertEquals("45.0%", DeviceConstant.caculateValue(3, 45));
        // convertValue undoes the display form: "20.5" in unit 1 gives 205.0.
        assertEquals(205.0, DeviceConstant.convertValue(1, "20.5"), 1e-9);
        assertEquals(7.5, DeviceConstant.convertValue(0, "7.5"), 0);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Water levels 0, 1 and 2 map to the normal, low and high strings.
        assertEquals(ctx.getString(R.string.water_lever_value_normal), DeviceConstant.caculateWaterLever(ctx, 0));
        assertEquals(ctx.getString(R.string.water_lever_value_low), DeviceConstant.caculateWaterLever(ctx, 1));
        assertEquals(ctx.getString(R.string.water_lever_value_high), DeviceConstant.caculateWaterLever(ctx, 2));
    }
}
