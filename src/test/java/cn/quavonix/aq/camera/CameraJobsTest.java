package cn.quavonix.aq.camera;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.SimulatedCamera;
import com.tutk.P2PCam264.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.AddCameraActivity;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.CameraSetActivity;
import cn.quavonix.qrcode.view.CaptureActivity;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;
import cn.quavonix.standin.GatewayCameras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera jobs D1-D5, each from SplashActivity with its own account, box and simulated cameras. */
@RunWith(AppRunner.class)
public class CameraJobsTest {

    private static final String PLACE = "SN0521_AAAAAAAAAAAAAAAAAAAA";
    private App app;
    private Gateway.Box box;

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A fresh account holding one box, whose one aquarium holds these cameras (uid, title, password). */
    private void seed(String tag, String... cameras) {
        CloudServer.User user = CloudServer.addUser("cam_" + tag, "pw", "Cam " + tag, 1);
        CloudServer.addBox(user, "CAMBOX_" + tag, "admin", "secret", "Tank " + tag);
        box = Gateway.addBox("CAMBOX_" + tag, "secret");
        box.addPlace(PLACE, "Tank");
        for (int i = 0; i < cameras.length; i += 3) {
            GatewayCameras.add(box, PLACE, cameras[i], cameras[i + 1], cameras[i + 2]);
        }
    }

    /** Logs in with the seeded account from the start and opens its box (the aquarium's tiles). */
    private void openBox(String tag) throws Exception {
        App.reset();
        SharedUtil.getInstance().writeLoginInfo("cam_" + tag, "pw");
        app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        app.clickText("Tank " + tag);
        app.waitFor(BoxDetailActivity.class, 8000);
        app.until(() -> {
            Fragment current = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("Current");
            return current != null && current.isResumed();
        }, true);
    }

    /** Runs the app (posted work, started and finished screens) for this long. */
    private void run(long millis) throws Exception {
        app.waitForText("\u0000", millis);
    }


    /** More, then the manager of the aquarium's devices and cameras. */
    private void openManager() throws Exception {
        app.tap(R.id.more_column);
        ((GridView) app.find(R.id.gv_more)).performItemClick(null, 0, 0);
        run(300);
    }


    /** The view with this id in the latest popup window. */
    private static View inPopup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** Shows the scanner a preview frame (NV21) holding a QR code of this text. */
    private static void scan(CaptureActivity capture, String text) throws Exception {
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) field.get(capture);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @SuppressWarnings("unchecked")
    private List<Object> ipcams() {
        return (List<Object>) ((Map<String, Object>) ((List<Object>) (List<?>) box.places).get(0)).get("ipcams");
    }

    @Test
    public void d1AddCameraByLanSearchQrScanAndTypedUid() throws Exception {
        SimulatedCamera.add("D1_LAN", "pw");
        seed("d1");
        box.addPlace("D1_OTHER", "Other tank");
        GatewayCameras.add(box, "D1_OTHER", "D1_ELSEWHERE", "Shed cam", "pw");
        openBox("d1");
        openManager();
        app.toolbarMenu(R.id.action_add_aquarium);
        app.tap(inPopup(R.id.btn_add_camera));
        app.waitFor(AddCameraActivity.class, 5000);

        // LAN search: the list dialog of the cameras found, the chosen UID goes into the form
        app.toolbarMenu(R.id.action_search);
        assertTrue(app.waitForText("D1_LAN", 5000));
        app.clickText("D1_LAN");
        app.tap(R.id.bt_positive);
        assertEquals("D1_LAN", text(R.id.et_boxuid));

        // QR scan: the scanner reads a preview frame and hands the UID back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.toolbarMenu(R.id.action_qrcode);
        scan(app.waitFor(CaptureActivity.class, 5000), "D1_QR");
        app.waitFor(AddCameraActivity.class, 5000);
        app.until(() -> "D1_QR".equals(text(R.id.et_boxuid)), true);

        // typed UID: one the box already has in another aquarium is refused by the gateway
        app.type(R.id.et_username, "Pond cam").type(R.id.et_boxuid, "D1_ELSEWHERE").type(R.id.et_boxpassword, "pw1");
        app.tap(R.id.bt_add);
        app.until(() -> str(R.string.camera_has_added).equals(App.toast()), true);
        // a new one is saved, registered on the gateway in this aquarium and listed
        app.type(R.id.et_boxuid, "D1_TYPED");
        app.tap(R.id.bt_add);
        app.waitFor(BoxDetailActivity.class, 5000);
        assertTrue(app.waitForText("Pond cam", 5000));
        assertEquals("pw1", GatewayCameras.camera(box, "D1_TYPED").get("password"));
        assertEquals(1, ipcams().size());
        assertTrue(ipcams().contains("D1_TYPED"));
    }

    @Test
    public void d2EditAndDeleteACamera() throws Exception {
        seed("d2", "D2_CAM", "Old name", "pw");
        openBox("d2");
        openManager();
        app.toolbarMenu(R.id.action_edit_aquarium);
        app.tap(R.id.iv_modify_device);
        app.waitFor(AddCameraActivity.class, 5000);
        assertEquals("Old name", text(R.id.et_username));
        app.type(R.id.et_username, "New name");
        app.tap(R.id.bt_add);
        app.waitFor(BoxDetailActivity.class, 5000);
        assertTrue(app.waitForText("New name", 5000));
        assertEquals(str(R.string.activity_add_camera_modify_success), App.toast());
        assertEquals("New name", GatewayCameras.camera(box, "D2_CAM").get("title"));

        app.tap(R.id.iv_delete_device);
        app.until(() -> !app.texts().contains("New name"), true);
        assertEquals(str(R.string.delete_success), App.toast());
        assertNull(GatewayCameras.camera(box, "D2_CAM"));
        assertTrue(ipcams().isEmpty());
    }

    /** The control with this id on the tile of this camera. */
    private View tile(String uid, int id) {
        GridView grid = (GridView) app.find(R.id.gv_device);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View control = grid.getChildAt(i).findViewById(id);
            if (control.getTag() instanceof CameraBean && uid.equals(((CameraBean) control.getTag()).getUid())) {
                return control;
            }
        }
        throw new AssertionError("no tile of " + uid);
    }

    @Test
    public void d3CameraTileShowsItsStatusAndOpensTheLiveView() throws Exception {
        SimulatedCamera.add("D3_CAM", "pw");
        SimulatedCamera.add("D3_LOCKED", "other");
        seed("d3", "D3_CAM", "Front", "pw", "D3_LOCKED", "Back", "pw");
        openBox("d3");
        assertTrue(app.waitForText(str(R.string.camera_status), 5000));
        assertTrue(app.texts().contains(str(R.string.camera_status_wrong_password)));

        View view = tile("D3_CAM", R.id.rl_left);
        app.tap(view);
        View live = app.find(R.id.fl_camera);
        app.until(() -> live.findViewById(R.id.hard_monitor) != null, true);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertTrue(app.texts().contains(str(R.string.close)));
        // the camera's stream is shown: its frame can be snapped
        assertNotNull(((CameraBean) view.getTag()).getSnapShot());
    }

    @Test
    public void d4CameraSettings() throws Exception {
        SimulatedCamera camera = SimulatedCamera.add("D4_CAM", "pw");
        camera.quality = 2;
        camera.networks.add(new SimulatedCamera.Network("Home", "homepw", 1, 4, 80));
        camera.networks.add(new SimulatedCamera.Network("Shop", "shoppw", 1, 4, 60));
        camera.currentSsid = "Shop";
        seed("d4", "D4_CAM", "Front", "pw");
        openBox("d4");
        app.tap(tile("D4_CAM", R.id.rl_left));
        app.tap(tile("D4_CAM", R.id.rl_right));
        app.waitFor(CameraSetActivity.class, 5000);
        app.until(() -> "Shop".equals(text(R.id.tv_wifi_status)), true);
        assertEquals(str(R.string.video_quality_high), text(R.id.tv_quality));
        assertEquals(str(R.string.video_flip_normal), text(R.id.tv_mode));

        app.tap(R.id.tv_quality);
        app.tap(inPopup(R.id.video_quality_low));
        app.until(() -> str(R.string.video_quality_low).equals(text(R.id.tv_quality)), true);
        assertEquals(4, camera.quality);
        app.tap(R.id.tv_mode);
        app.tap(inPopup(R.id.video_flip_mirror));
        app.until(() -> str(R.string.video_flip_mirror).equals(text(R.id.tv_mode)), true);
        assertEquals(2, camera.videoMode);

        // a change the camera refuses (its password was changed elsewhere) is reported and saved nowhere
        camera.password = "elsewhere";
        app.tap(R.id.ll_modify_password);
        app.type(R.id.et_old_password, "pw").type(R.id.et_new_password, "pw9").type(R.id.et_new_password_sure, "pw9");
        app.tap(R.id.bt_positive);
        app.until(App::toast, str(R.string.modify_failed));
        assertEquals("pw", GatewayCameras.camera(box, "D4_CAM").get("password"));
        camera.password = "pw";

        // the camera password, changed on the camera and on the gateway
        app.tap(R.id.ll_modify_password);
        app.type(R.id.et_old_password, "pw").type(R.id.et_new_password, "pw2").type(R.id.et_new_password_sure, "pw2");
        app.tap(R.id.bt_positive);
        app.until(() -> "pw2".equals(GatewayCameras.camera(box, "D4_CAM").get("password")), true);
        assertEquals("pw2", camera.password);

        // Wi-Fi: a network of the list and its password; the camera restarts on it and the screen closes
        app.tap(R.id.ll_wifi_manager);
        ((AdapterView<?>) inPopup(R.id.lv_wifi)).performItemClick(null, 0, 0);
        run(300);
        app.type(R.id.et_input_password, "homepw");
        app.tap(R.id.bt_positive);
        assertEquals("Home", camera.currentSsid);
        app.waitFor(BoxDetailActivity.class, 5000);
        assertTrue(app.waitForText(str(R.string.reboot), 5000));
    }

    @Test
    public void d5CameraEntryOfTheBoxListDrawerOpensTheCameraList() throws Exception {
        SimulatedCamera.add("D5_CAM", "pw");
        app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        ((DrawerLayout) app.find(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        app.clickText(str(R.string.camera));
        assertTrue(app.waitFor(MainActivity.class, 5000) instanceof MainActivity);
        assertTrue(app.waitForText("D5_CAM", 3000));
    }
}
