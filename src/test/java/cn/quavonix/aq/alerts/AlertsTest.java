package cn.quavonix.aq.alerts;

import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CompoundButton;

import com.tencent.android.tpush.XGPushConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.PushMessageSettingAcitivity;
import cn.quavonix.aq.view.activity.SmsPushMessageActivity;
import cn.quavonix.aq.view.activity.TelPushMessageActivity;
import cn.quavonix.standin.AlertService;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Alert jobs E1-E2 from SplashActivity (a seeded account and box, the box's drawer), then the address ISPTool builds in the other region. */
@RunWith(AppRunner.class)
public class AlertsTest {

    private static final String PLACE = "SN0521_AAAAAAAAAAAAAAAAAAAA";
    private App app;

    /** Seeds an account holding these boxes (alias "Tank <uid>") and logs in to the box list. */
    private void logIn(String user, String... uids) throws Exception {
        CloudServer.User owner = CloudServer.addUser(user, "pw123456", user, 1);
        for (String uid : uids) {
            CloudServer.addBox(owner, uid, "admin", "secret", "Tank " + uid);
            Gateway.addBox(uid, "secret").addPlace(PLACE, "Tank");
        }
        App.reset();
        SharedUtil.getInstance().writeLoginInfo(user, "pw123456");
        app = App.launch();
        app.waitFor(BoxListActivity.class, 8000);
    }

    /** Opens the box from the box list, then its drawer's push item. */
    private void openPushSettings(String uid) throws Exception {
        tapText("Tank " + uid);
        app.waitFor(BoxDetailActivity.class, 8000);
        ((DrawerLayout) app.find(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        String push = app.current().getString(R.string.boxdetail_leftmenu_push);
        assertTrue(app.texts().toString(), app.waitForText(push, 8000));
        tapText(push);
        app.waitFor(PushMessageSettingAcitivity.class, 5000);
        app.settle(3000); // ISPTool sends the lists' and the box's events on the client it subscribes with: let them end
    }

    /** Taps the shown row holding this text (like App.clickText, but leaves the waiting to the caller's waitFor). */
    private void tapText(String text) {
        View v = App.findText(app.current().getWindow().getDecorView(), text);
        assertTrue(text + " not in " + app.texts(), v != null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Leaves the push settings and the box (its drawer closed first) for the box list. */
    private void backToBoxList() throws Exception {
        app.current().onBackPressed();
        app.waitFor(BoxDetailActivity.class, 3000);
        ((DrawerLayout) app.find(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        app.current().onBackPressed();
        app.waitFor(BoxListActivity.class, 5000);
    }

    private boolean checked(int id) {
        return ((CompoundButton) app.find(id)).isChecked();
    }

    /** Waits until the alert service holds exactly these targets of this type for the box. */
    private static Set<String> awaitSubscribed(String uid, String type, Set<String> expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!AlertService.subscribed(uid, type).equals(expected) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return AlertService.subscribed(uid, type);
    }

    @Test
    public void e1PushAlertsOnAndOffPerBox() throws Exception {
        logIn("alerts_e1", "ALERTS_E1A", "ALERTS_E1B");
        openPushSettings("ALERTS_E1A");
        Set<String> token = Collections.singleton(XGPushConfig.getToken(RuntimeEnvironment.getApplication()));
        assertFalse(checked(R.id.tb_switch_xinge));
        app.click(R.id.tb_switch_xinge);
        app.until(App::toast, app.current().getString(R.string.subscribe_success), 5000);
        assertEquals(token, awaitSubscribed("ALERTS_E1A", "xinge", token));

        // the other box keeps its own state; switching it off leaves the first one on
        backToBoxList();
        openPushSettings("ALERTS_E1B");
        assertFalse(checked(R.id.tb_switch_xinge));
        app.click(R.id.tb_switch_xinge);
        app.until(App::toast, app.current().getString(R.string.subscribe_success), 5000);
        assertEquals(token, awaitSubscribed("ALERTS_E1B", "xinge", token));
        app.click(R.id.tb_switch_xinge);
        app.until(App::toast, app.current().getString(R.string.unsubscribe_success), 5000);
        assertEquals(Collections.emptySet(), awaitSubscribed("ALERTS_E1B", "xinge", Collections.emptySet()));
        backToBoxList();
        openPushSettings("ALERTS_E1A");
        assertTrue(checked(R.id.tb_switch_xinge));
        assertEquals(token, AlertService.subscribed("ALERTS_E1A", "xinge"));
    }

    @Test
    public void e2PhoneCallAlertsWithANumber() throws Exception {
        logIn("alerts_e2tel", "ALERTS_E2TEL");
        openPushSettings("ALERTS_E2TEL");
        app.find(R.id.rl_tel).performClick();
        app.waitFor(TelPushMessageActivity.class, 5000);
        numberAlertsOnAndOff("ALERTS_E2TEL", "tel", "138-0013", "13800138000");
    }

    @Test
    public void e2SmsAlertsWithANumber() throws Exception {
        logIn("alerts_e2sms", "ALERTS_E2SMS");
        openPushSettings("ALERTS_E2SMS");
        app.find(R.id.rl_sms).performClick();
        app.waitFor(SmsPushMessageActivity.class, 5000);
        assertTrue(app.texts().contains(app.current().getString(R.string.activity_sms_title)));
        numberAlertsOnAndOff("ALERTS_E2SMS", "sms", "", "0912345678");
        assertTrue(AlertService.subscribed("ALERTS_E2SMS", "tel").isEmpty());
    }

    /** On a number screen: the bad number is refused; the good one is subscribed (+086) and locked, then unsubscribed. */
    private void numberAlertsOnAndOff(String uid, String type, String bad, String good) throws Exception {
        app.type(R.id.et_tel, bad);
        app.click(R.id.tb_switch_tel);
        app.until(App::toast, app.current().getString(R.string.input_telno_wrong), 5000);
        assertFalse(checked(R.id.tb_switch_tel));
        assertTrue(AlertService.subscribed(uid, type).isEmpty());

        app.type(R.id.et_tel, good);
        app.click(R.id.tb_switch_tel);
        app.until(App::toast, app.current().getString(R.string.subscribe_success), 5000);
        Set<String> number = Collections.singleton("+086" + good);
        assertEquals(number, awaitSubscribed(uid, type, number));
        assertFalse(app.find(R.id.et_tel).isEnabled());

        app.click(R.id.tb_switch_tel);
        app.until(App::toast, app.current().getString(R.string.unsubscribe_success), 5000);
        assertEquals(Collections.emptySet(), awaitSubscribed(uid, type, Collections.emptySet()));
        assertTrue(app.find(R.id.et_tel).isEnabled());
    }

    /** The address ISPTool sends in the other region (LOCAL_MODE 2, +886): prefix, number, phone, box, user. */
    @Test
    public void subscriptionAddressInTheOtherRegion() throws Exception {
        logIn("alerts_addr", "ALERTS_ADDR");
        tapText("Tank ALERTS_ADDR");
        app.waitFor(BoxDetailActivity.class, 8000);
        app.settle(3000);
        String address = "sms:aq_cn:ios:+886912345678:" + Build.MODEL + ":ALERTS_ADDR:alerts_addr:zh_cn";
        int mode = SystemConstant.LOCAL_MODE;
        SystemConstant.LOCAL_MODE = 2;
        try {
            assertEquals("success 1", update("sms", "yes", "912345678"));
            assertEquals(address, awaitAddress(address));
        } finally {
            SystemConstant.LOCAL_MODE = mode;
        }
    }

    private static String awaitAddress(String expected) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !expected.equals(AlertService.lastAddress("ALERTS_ADDR"))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        return AlertService.lastAddress("ALERTS_ADDR");
    }

    /** Sends one update through ISPTool and returns how its callback answered, once ISPTool's worker has ended. */
    private static String update(String type, String yes, String addr) throws Exception {
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        final Thread[] worker = new Thread[1];
        ISPTool.getInstance().updateISP(type, "ALERTS_ADDR", yes, addr, new ISPTool.onISPCallBack() {
            public void onSuccess(int code, int status) {
                worker[0] = Thread.currentThread();
                answer.add("success " + status);
            }

            public void onFailed(int code, int status) {
                worker[0] = Thread.currentThread();
                answer.add("failed " + code);
            }
        });
        String result = answer.poll(10, TimeUnit.SECONDS);
        worker[0].join(10000);
        return result;
    }
}
