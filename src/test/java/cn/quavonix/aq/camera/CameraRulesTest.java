package cn.quavonix.aq.camera;

import android.content.Intent;
import android.os.Looper;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.SimulatedCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.camera.protocol.CommandCompletionHandler;
import cn.quavonix.aq.camera.protocol.CommandError;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.AddCameraActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the camera jobs rest on: AddCameraActivity's duplicate checks, and how CameraDevice reads the camera's replies. */
@RunWith(AppRunner.class)
public class CameraRulesTest {

    private static CameraBean bean(String uid, String title, String password) {
        CameraBean bean = new CameraBean();
        bean.setUid(uid);
        bean.setTitle(title);
        bean.setPsd(password);
        return bean;
    }

    /** Saves the form of an AddCameraActivity in this mode and returns the toast it shows. */
    private static String save(int flag, String title, String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCameraActivity.class)
                .putExtra("flag", flag).putExtra("CamUid", "RULE_A");
        AddCameraActivity activity = Robolectric.buildActivity(AddCameraActivity.class, intent).setup().get();
        ((android.widget.TextView) activity.findViewById(R.id.et_username)).setText(title);
        ((android.widget.TextView) activity.findViewById(R.id.et_boxuid)).setText(uid);
        ((android.widget.TextView) activity.findViewById(R.id.et_boxpassword)).setText("pw");
        ShadowToast.reset();
        activity.findViewById(R.id.bt_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aTitleOrUidOfAnotherCameraOfTheAquariumIsRefused() throws Exception {
        App.reset();
        SystemConstant.currentAquariumBean = new AquariumBean();
        SystemConstant.currentAquariumBean.getCameras().addAll(Arrays.asList("RULE_A", "RULE_B"));
        SystemConstant.cameraBeanHashMap = new HashMap<>();
        SystemConstant.cameraBeanHashMap.put("RULE_A", bean("RULE_A", "Pond", "pw"));
        SystemConstant.cameraBeanHashMap.put("RULE_B", bean("RULE_B", "Reef", "pw"));
        String nameUsed = RuntimeEnvironment.getApplication().getString(R.string.name_had_used);
        String uidUsed = RuntimeEnvironment.getApplication().getString(R.string.uid_had_been_used);
        // adding: both the title and the uid of any camera of the aquarium are taken
        assertEquals(nameUsed, save(1, "Pond", "RULE_NEW"));
        assertEquals(uidUsed, save(1, "Shrimp", "RULE_B"));
        // editing camera A: its own title passes, another camera's title or uid does not
        assertEquals(uidUsed, save(2, "Pond", "RULE_B"));
        assertEquals(nameUsed, save(2, "Reef", "RULE_A"));
    }

    /** Collects what a camera request hands back. */
    private static <T> CommandCompletionHandler<T> into(final List<Object> results) {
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
        bean.initCameraDevice(RuntimeEnvironment.getApplication());
        List<Object> results = new ArrayList<>();

        // quality: byte 4, 1 (best) to 5 on the camera, 0 to 4 in the app; other values give no answer
        camera.quality = 5;
        bean.getVideoQuality(into(results));
        assertEquals(Arrays.asList((Object) 4), idle(results));
        camera.quality = 6;
        bean.getVideoQuality(into(results));
        assertEquals(1, idle(results).size());

        // flip mode: byte 4, 0 to 3 as it is
        results.clear();
        camera.videoMode = 3;
        bean.getVideoMode(into(results));
        camera.videoMode = 4;
        bean.getVideoMode(into(results));
        assertEquals(Arrays.asList((Object) 3), idle(results));

        // Wi-Fi list: a count, then 36 bytes a network; a repeated name is dropped, status 1 marks the one in use
        results.clear();
        bean.getWifiList(CameraRulesTest.<ArrayList<AVIOCTRLDEFs.SWifiAp>>into(results));
        @SuppressWarnings("unchecked")
        List<AVIOCTRLDEFs.SWifiAp> aps = (List<AVIOCTRLDEFs.SWifiAp>) idle(results).get(0);
        assertEquals(2, aps.size());
        assertEquals("Home", aps.get(0).name);
        assertEquals(0, aps.get(0).status);
        assertEquals("Shop", aps.get(1).name);
        assertEquals(1, aps.get(1).status);

        // setting the Wi-Fi: byte 0 of the reply, 0 when the camera took the network
        results.clear();
        bean.setWifi(aps.get(0), "wrong", into(results));
        assertTrue((Integer) idle(results).get(0) != 0);
        bean.setWifi(aps.get(0), "homepw", into(results));
        assertEquals(0, (int) (Integer) idle(results).get(1));
        assertEquals("Home", camera.currentSsid);
    }
}
