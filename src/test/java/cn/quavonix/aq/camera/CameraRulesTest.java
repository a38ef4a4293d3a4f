/*
 * Checks how CameraDevice turns a simulated camera's replies into the values handed to a
 * CameraBean's request callbacks. Each check sets a field on a SimulatedCamera registered under
 * the bean's uid and password. It then makes a request with a handler from into, which drops both
 * results and errors into one list, and idles the main looper before asserting on that list.
 */
package cn.quavonix.aq.camera;

import android.os.Looper;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.SimulatedCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.camera.protocol.CommandCompletionHandler;
import cn.quavonix.aq.camera.protocol.CommandError;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rule the camera jobs rest on: how CameraDevice reads the camera's replies. */
@RunWith(AppRunner.class)
public class CameraRulesTest {

    private static CameraBean bean(String uid, String title, String password) {
        CameraBean bean = new CameraBean();
        bean.setUid(uid);
        bean.setTitle(title);
        bean.setPsd(password);
        return bean;
    }

    /** Collects what a camera request hands back. */
    private static <T> CommandCompletionHandler<T> into(final List<Object> results) {
        // Results and CommandError objects share one list, so a failure shows up as an unexpected
        // element in the equality checks instead of being lost.
        return new CommandCompletionHandler<T>() {
            @Override
            public void onCompletion(T result) {
                results.add(result);
            }

            @Override
            public void onFailed(CommandError error) {
                results.add(error);
            }
        };
    }

    private static List<Object> idle(List<Object> results) {
        // Runs the main looper's queued work so that completions delivered on the main thread are
        // in the list before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void theCamerasRepliesAreReadByteByByte() throws Exception {
        App.reset();
        SimulatedCamera camera = SimulatedCamera.add("RULE_PARSE", "pw");
        camera.networks.add(new SimulatedCamera.Network("Home", "homepw", 1, 4, 80));
        camera.networks.add(new SimulatedCamera.Network("Home", "other", 1, 4, 20));
        camera.networks.add(new SimulatedCamera.Network("Shop", "shoppw", 1, 4, 60));
        camera.currentSsid = "Shop";
        CameraBean bean = bean("RULE_PARSE", "Parse", "pw");
        // Sets up the bean's camera device, and every request below goes through it; the uid and
        // password match the SimulatedCamera added above.
        bean.initCameraDevice(RuntimeEnvironment.getApplication());
        List<Object> results = new ArrayList<>();

        // quality: byte 4, 1 (best) to 5 on the camera, 0 to 4 in the app; other values give no answer
        camera.quality = 5;
        bean.getVideoQuality(into(results));
        assertEquals(Arrays.asList((Object) 4), idle(results));
        // Quality 5 came back as 4 above. 6 is out of range, so the list must still hold that
        // single entry, with neither a value nor an error added.
        camera.quality = 6;
        bean.getVideoQuality(into(results));
        assertEquals(1, idle(results).size());

        // flip mode: byte 4, 0 to 3 as it is
        results.clear();
        camera.videoMode = 3;
        bean.getVideoMode(into(results));
        // Both requests are made before idling and only 3 is expected, so the first reply must
        // carry the mode set when it was asked and the out-of-range 4 must add nothing.
        camera.videoMode = 4;
        bean.getVideoMode(into(results));
        assertEquals(Arrays.asList((Object) 3), idle(results));

        // Wi-Fi list: a count, then 36 bytes a network; a repeated name is dropped, status 1 marks the one in use
        results.clear();
        bean.getWifiList(CameraRulesTest.<ArrayList<AVIOCTRLDEFs.SWifiAp>>into(results));
        @SuppressWarnings("unchecked")
        List<AVIOCTRLDEFs.SWifiAp> aps = (List<AVIOCTRLDEFs.SWifiAp>) idle(results).get(0);
        // Three networks were added and two share the name Home, so two remain; Shop is the
        // current SSID and is the one with status 1.
        assertEquals(2, aps.size());
        assertEquals("Home", aps.get(0).name);
        assertEquals(0, aps.get(0).status);
        assertEquals("Shop", aps.get(1).name);
        assertEquals(1, aps.get(1).status);
    }
}
