/*
 * Runs whole user journeys through the app's screens against CloudServer and CloudAccounts. Each
 * test seeds users and boxes, launches the app through the App helper, drives views by id and
 * waits for screens, toasts or texts. Server state a test changes, such as CloudServer.down and
 * CloudAccounts.appVerCode, is put back in a finally block so a failed assertion does not carry it
 * into later tests. Robolectric shadows supply connectivity, popup windows and the camera preview.
 * CloudRulesTest also uses launchLoggedIn and openLogin.
 */
package cn.quavonix.aq.cloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.AppSettingActivity;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.BoxModifyActivity;
import cn.quavonix.aq.view.activity.CountActivity;
import cn.quavonix.aq.view.activity.CountSettingActivity;
import cn.quavonix.aq.view.activity.ModifyNickNameActivity;
import cn.quavonix.qrcode.view.CaptureActivity;
import cn.quavonix.standin.CloudAccounts;
import cn.quavonix.standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, account and box-list jobs (JOBS.md A1-A7, B1-B4), each from SplashActivity against the cloud stand-in. */
@RunWith(AppRunner.class)
public class CloudJobsTest {

    // ---- A: start and account ----

    @Test
    public void startLogsInWithStoredCredentialsAndFallsBackToTheCachedList() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000001", "secret1", "Guppy", 1);
        CloudServer.addBox(u, "AQA1-BOX", "admin", "pw1", "Only tank");
        // The reset comes first and the stored values are written after it. Later launches in this
        // test skip the reset, so whatever the first launch stored carries over.
        App.reset();
        SharedUtil.getInstance().writeLoginInfo("13900000001", "secret1");
        SharedUtil.getInstance().writeLastConnect("AQA1-BOX");
        App app = App.launch();
        // the only box, and the last one used, opens directly
        Activity detail = app.waitFor(BoxDetailActivity.class, 8000);
        assertEquals("AQA1-BOX", ((BoxBean) detail.getIntent().getParcelableExtra("BoxBean")).getUid());

        // With the server unreachable the stored login fails: the app shows its network error and
        // falls back to the box list cached by the first launch, which still names Only tank.
        CloudServer.down = true;
        try {
            app = App.launch();
            app.waitFor(BoxListActivity.class, 8000);
            assertEquals(app.current().getString(R.string.network_error), App.toast());
            assertTrue(app.texts().contains("Only tank"));
        } finally {
            CloudServer.down = false;
        }
        // offline: no request at all, the cached list at once
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        assertTrue(app.texts().contains("Only tank"));
        // Offline, the header still offers the login title while the cached boxes are listed.
        assertTrue(app.texts().contains(app.current().getString(R.string.title_login)));
    }

    @Test
    public void logInShowsTheErrorThenTheNicknameAndBoxes() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000002", "secret2", "Coral", 1);
        CloudServer.addBox(u, "AQA2-BOX", "admin", "pw", "Reef tank");
        // No credentials are stored, so the launch stops at the box list and login starts from its
        // header.
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        app.tap(R.id.rl_header);
        app.waitFor(CountActivity.class, 3000);
        app.type(R.id.et_username, "13900000002").type(R.id.et_password, "wrong2");
        app.tap(R.id.bt_login);
        // until polls until the toast equals the server's message; the wrong password leaves the
        // user on the login screen.
        app.until(App::toast, "Wrong username or password");
        assertTrue(app.current() instanceof CountActivity);

        app.type(R.id.et_password, "secret2");
        app.tap(R.id.bt_login);
        app.waitFor(BoxListActivity.class, 5000);
        assertTrue(app.texts().containsAll(Arrays.asList("Coral", "Reef tank")));
        // A successful login stores the password as typed, which the next start reads.
        assertEquals("secret2", SharedUtil.getInstance().readLoginInfo().getString("password"));
    }

    @Test
    public void registerWithAVerificationCodeResentAfterTheCountdown() throws Exception {
        App app = openLogin();
        // leaving before the code is sent: the reply is dropped
        app.tap(R.id.tv_register);
        app.type(R.id.et_num, "13900000023");
        app.find(R.id.bt_next).performClick();
        app.current().onBackPressed();
        app.until(() -> CloudAccounts.codeSentTo("13900000023") != null, true);
        app.settle(300);
        app.tap(R.id.tv_register);
        app.type(R.id.et_num, "13900000003");
        app.tap(R.id.bt_next);
        app.until(App::toast, app.current().getString(R.string.verifycode_send_success));
        String first = CloudAccounts.codeSentTo("13900000003");
        // Resend stays disabled while the countdown runs.
        assertFalse(app.find(R.id.bt_resend).isEnabled());

        // Both clocks move a minute: idleFor runs the app's countdown on the main looper, and
        // passTime lets the server hand out a new code for the same number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        CloudAccounts.passTime(60_000);
        assertTrue(app.find(R.id.bt_resend).isEnabled());
        app.tap(R.id.bt_resend);
        // Waits for the server to send a code different from the first, then types that newest
        // one.
        app.until(() -> !first.equals(CloudAccounts.codeSentTo("13900000003")), true);
        app.type(R.id.et_nickname, "Tetra").type(R.id.et_pd, "secret3")
                .type(R.id.et_verify, CloudAccounts.codeSentTo("13900000003"));
        app.tap(R.id.bt_add);
        // The success dialog's positive button leads back to the login screen with the new phone
        // number already filled in.
        assertTrue(app.waitForText(app.current().getString(R.string.register_success), 3000));
        app.tap(R.id.bt_positive);
        app.until(() -> app.find(R.id.et_username) != null, true);
        assertEquals("13900000003", ((TextView) app.find(R.id.et_username)).getText().toString());
        assertEquals("Tetra", CloudServer.user("13900000003").nickname);
        assertEquals("secret3", CloudServer.user("13900000003").password);
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        CloudServer.addUser("13900000004", "oldpass4", "Molly", 1);
        App app = openLogin();
        app.tap(R.id.tv_findpassword);
        app.type(R.id.et_num, "13900000004");
        app.tap(R.id.bt_next);
        // The new-password form appears once the server has sent a code, and codeSentTo reads that
        // code back for typing.
        app.until(() -> app.find(R.id.et_newpwd) != null, true);
        app.type(R.id.et_newpwd, "newpass4").type(R.id.et_verify, CloudAccounts.codeSentTo("13900000004"));
        app.tap(R.id.bt_next);
        app.until(() -> app.find(R.id.et_username) != null, true);
        // The server holds the new password before the user logs in with it, and that login shows
        // the nickname.
        assertEquals("newpass4", CloudServer.user("13900000004").password);
        app.type(R.id.et_username, "13900000004").type(R.id.et_password, "newpass4");
        app.tap(R.id.bt_login);
        app.waitFor(BoxListActivity.class, 5000);
        assertTrue(app.texts().contains("Molly"));
    }

    @Test
    public void accountScreenChangesThePasswordAndLogsOut() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000005", "secret5", "Danio", 1);
        CloudServer.addBox(u, "AQA5-BOX", "admin", "pw", "Shrimp tank");
        App app = launchLoggedIn("13900000005", "secret5");
        assertTrue(app.texts().contains("Shrimp tank"));
        app.tap(R.id.rl_header);
        app.waitFor(CountSettingActivity.class, 3000);
        app.tap(R.id.rl_modify_password);
        // The old password plus the new one typed twice. On success both the server record and the
        // stored login hold the new password, so the next start logs in with it.
        app.type(R.id.et_old_password, "secret5").type(R.id.et_new_password, "secret55")
                .type(R.id.et_new_password_sure, "secret55");
        app.tap(R.id.bt_positive);
        app.until(App::toast, app.current().getString(R.string.modify_success));
        assertEquals("secret55", CloudServer.user("13900000005").password);
        assertEquals("secret55", SharedUtil.getInstance().readLoginInfo().getString("password"));

        // Logging out returns to a box list that no longer shows the user's boxes and offers login
        // again.
        app.tap(R.id.bt_log_out);
        app.waitFor(BoxListActivity.class, 3000);
        assertFalse(app.texts().contains("Shrimp tank"));
        assertTrue(app.texts().contains(app.current().getString(R.string.title_login)));
    }

    @Test
    public void changeTheNickname() throws Exception {
        CloudServer.addUser("13900000006", "secret6", "Platy", 1);
        App app = launchLoggedIn("13900000006", "secret6");
        app.tap(R.id.rl_header);
        app.waitFor(CountSettingActivity.class, 3000);
        app.tap(R.id.iv_modify_nick_name);
        app.waitFor(ModifyNickNameActivity.class, 3000);
        app.type(R.id.et_nick_name, "Angelfish");
        // The toolbar's confirm item sends the nickname, and the app returns to the account
        // screen, which shows it.
        app.toolbarMenu(R.id.action_sure);
        app.waitFor(CountSettingActivity.class, 3000);
        assertEquals("Angelfish", CloudServer.user("13900000006").nickname);
        assertTrue(app.texts().contains("Angelfish"));
    }

    @Test
    public void appSettingsShowTheVersionAndOfferANewerOne() throws Exception {
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        app.tap(R.id.rl_app_setting);
        app.waitFor(AppSettingActivity.class, 3000);
        assertTrue(app.texts().contains(app.current().getString(R.string.version_name) + "1.0.0"));
        app.tap(R.id.rl_app_update);
        // At the starting value of appVerCode the app reports that it is the newest version.
        app.until(App::toast, app.current().getString(R.string.this_is_newest_app_version));

        // Raising the server's version code to 2 makes the app offer an update. Confirming it
        // downloads the package, and until passes once AquaUpdates/AQ.apk under external storage
        // holds exactly the bytes the server serves.
        CloudAccounts.appVerCode = 2;
        try {
            app.tap(R.id.rl_app_update);
            app.until(() -> app.find(R.id.bt_positive) != null && app.find(R.id.bt_positive).isShown(), true);
            app.tap(R.id.bt_positive);
            File apk = new File(Environment.getExternalStorageDirectory(), "AquaUpdates/AQ.apk");
            app.until(() -> apk.exists() && Arrays.equals(CloudAccounts.appPackage(), read(apk)), true);
        } finally {
            CloudAccounts.appVerCode = 1;
        }
    }

    // ---- B: box list ----

    @Test
    public void boxListShowsTheBoxesAndTheBanner() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000011", "secret11", "Oscar", 1);
        CloudServer.addBox(u, "AQB1-BOX1", "admin", "pw", "Living room");
        CloudServer.addBox(u, "AQB1-BOX2", "admin", "pw", "Office");
        App app = launchLoggedIn("13900000011", "secret11");
        // Both aliases and every banner title the server returns are listed.
        assertTrue(app.texts().containsAll(Arrays.asList("Living room", "Office")));
        assertTrue(app.texts().containsAll(CloudAccounts.bannerTitles()));
        // The stored banner info is a JSON array. Its first imageUrl is the server base plus the
        // banner path, and the app also requests that image.
        String image = new JSONArray(SharedUtil.getInstance().readBannerInfo()).getJSONObject(0).getString("imageUrl");
        assertEquals(CloudServer.base() + "/AQ/Banner/1.jpg", image);
        app.until(() -> CloudServer.hits("/AQ/Banner/1.jpg") > 0, true);
    }

    @Test
    public void addBoxesByTypedUidByLanSearchAndByQrCode() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000012", "secret12", "Betta", 1);
        App app = launchLoggedIn("13900000012", "secret12");

        // Typed path: alias, uid and password are entered by hand, and the server's first box for
        // the user then has that uid.
        popup(app, R.id.btn_input);
        app.waitFor(BoxModifyActivity.class, 3000);
        app.type(R.id.et_username, "Typed tank").type(R.id.et_boxuid, "AQB2-TYPED").type(R.id.et_boxpassword, "pw");
        app.tap(R.id.bt_add);
        app.waitFor(BoxListActivity.class, 5000);
        assertTrue(app.texts().contains("Typed tank"));
        assertEquals("AQB2-TYPED", CloudServer.boxes(u).get(0).did);

        // LAN search: nothing else on this machine can answer the app's broadcast (see README)
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network reported, the search runs and shows its result dialog
        // within ten seconds. With no box found, the uid field stays empty after confirming.
        popup(app, R.id.btn_lan_search);
        app.waitFor(BoxModifyActivity.class, 3000);
        assertTrue(app.waitForText(app.current().getString(R.string.dialog_title_search_result), 10000));
        app.tap(R.id.bt_positive);
        assertEquals("", ((TextView) app.find(R.id.et_boxuid)).getText().toString());
        app.current().onBackPressed();
        app.waitFor(BoxListActivity.class, 3000);

        // Camera permission is granted up front so that the capture screen can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        popup(app, R.id.btn_qrcode);
        CaptureActivity capture = app.waitFor(CaptureActivity.class, 3000);
        View preview = capture.findViewById(R.id.preview_view);
        // surfaceCreated is called by hand with the preview's holder. After that the activity's
        // private camera field is read by reflection to learn the preview size the frame must
        // match.
        capture.surfaceCreated(((android.view.SurfaceView) preview).getHolder());
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame drawn at that size is passed to the preview callback; decoding it opens the box
        // form with the scanned uid filled in.
        shadowOf(camera).invokePreviewCallback(qrFrame("AQB2-QR", size.width, size.height));
        app.waitFor(BoxModifyActivity.class, 3000);
        assertEquals("AQB2-QR", ((TextView) app.find(R.id.et_boxuid)).getText().toString());
        app.type(R.id.et_username, "Scanned tank").type(R.id.et_boxpassword, "pw");
        app.tap(R.id.bt_add);
        app.waitFor(BoxListActivity.class, 5000);
        assertTrue(app.texts().containsAll(Arrays.asList("Typed tank", "Scanned tank")));
        assertEquals(2, CloudServer.boxes(u).size());
    }

    @Test
    public void editABox() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000013", "secret13", "Loach", 1);
        CloudServer.Box box = CloudServer.addBox(u, "AQB3-BOX", "admin", "pw", "Old name");
        App app = launchLoggedIn("13900000013", "secret13");
        // The list's edit control opens the form for the user's one box.
        app.tap(R.id.edit_text);
        app.waitFor(BoxModifyActivity.class, 3000);
        app.type(R.id.et_username, "New name").type(R.id.et_boxpassword, "pw2");
        app.tap(R.id.bt_add);
        app.waitFor(BoxListActivity.class, 5000);
        assertTrue(app.texts().contains("New name"));
        // These checks read the Box object addBox returned, so the server changed that record in
        // place.
        assertEquals("New name", box.alias);
        assertEquals("pw2", box.password);
    }

    @Test
    public void deleteABox() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000014", "secret14", "Pleco", 1);
        CloudServer.addBox(u, "AQB4-BOX", "admin", "pw", "Doomed tank");
        App app = launchLoggedIn("13900000014", "secret14");
        app.tap(R.id.edit_text);
        app.waitFor(BoxModifyActivity.class, 3000);
        // The toolbar's delete item asks for confirmation, and confirming removes the box from
        // both the list and the server.
        app.toolbarMenu(R.id.action_delete);
        app.tap(R.id.bt_positive);
        app.waitFor(BoxListActivity.class, 5000);
        assertFalse(app.texts().contains("Doomed tank"));
        assertTrue(CloudServer.boxes(u).isEmpty());
    }

    // ---- helpers ----

    /** Starts the app with these credentials stored by an earlier login, so the start logs in. */
    static App launchLoggedIn(String username, String password) throws Exception {
        // The reset comes before the credentials are written, so these are the ones stored when
        // the app starts. The eight-second wait covers the login and the list load.
        App.reset();
        SharedUtil.getInstance().writeLoginInfo(username, password);
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        return app;
    }

    /** From a fresh start, the box list's header opens the login screen. */
    static App openLogin() throws Exception {
        // Unlike launchLoggedIn, this neither resets nor writes credentials.
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
        app.tap(R.id.rl_header);
        app.waitFor(CountActivity.class, 3000);
        return app;
    }

    /** Opens the box list's "add a box" popup and taps one of its buttons. */
    private static void popup(App app, int buttonId) throws Exception {
        app.tap(R.id.rl_addlayout);
        // The button is looked up in the most recent popup window Robolectric recorded and clicked
        // directly; settle then gives the screen it opens time to start.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
        app.settle(3000);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static byte[] read(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    /** A camera preview frame (NV21) showing this text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // NV21 holds width*height luma bytes followed by half that many interleaved chroma bytes,
        // so a 640x480 frame is 307200 + 153600 = 460800 bytes. Filling with 128 leaves the chroma
        // neutral. The loop then writes each luma byte as 0 for a dark QR module and 255 for a
        // light one, and encode scales the code to the full frame.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }
}
