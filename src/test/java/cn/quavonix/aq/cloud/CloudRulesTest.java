/*
 * Checks the smaller rules the account and box-list journeys rely on. These are the return values
 * of EditTextCheckUtil, the toasts for login and verification-code errors, how GatewayListUtil
 * parses a stored box list, and what a login leaves in SharedUtil. The UI checks reuse
 * CloudJobsTest.openLogin and launchLoggedIn and seed accounts in CloudServer.
 */
package cn.quavonix.aq.cloud;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.GatewayListUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.CountActivity;
import cn.quavonix.standin.CloudAccounts;
import cn.quavonix.standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the account and box-list jobs rest on: form checks, failure paths, the stored box list and login. */
@RunWith(AppRunner.class)
public class CloudRulesTest {

    @Test
    public void formChecks() {
        // Phone numbers pass from 6 to 15 digits and fail at 5 and 16. +8613900000000 fails
        // despite its 14 characters because of the plus sign.
        assertTrue(EditTextCheckUtil.checkTelNo("123456"));
        assertTrue(EditTextCheckUtil.checkTelNo("123456789012345"));
        assertFalse(EditTextCheckUtil.checkTelNo("12345"));
        assertFalse(EditTextCheckUtil.checkTelNo("1234567890123456"));
        assertFalse(EditTextCheckUtil.checkTelNo("+8613900000000"));
        assertTrue(EditTextCheckUtil.checkUsername(""));
        assertFalse(EditTextCheckUtil.checkUsername("a"));
        assertTrue(EditTextCheckUtil.checkNickName(""));
        // Nicknames pass up to 10 characters and fail at 11.
        assertTrue(EditTextCheckUtil.checkNickNameLength("0123456789"));
        assertFalse(EditTextCheckUtil.checkNickNameLength("0123456789A"));
        // checkPassword returns -11 for empty, -12 for fewer than six characters and 0 from six
        // on.
        assertEquals(-11, EditTextCheckUtil.checkPassword(""));
        assertEquals(-12, EditTextCheckUtil.checkPassword("12345"));
        assertEquals(0, EditTextCheckUtil.checkPassword("123456"));
    }

    @Test
    public void loginFailures() throws Exception {
        App app = CloudJobsTest.openLogin();
        // The empty-field toasts are asserted straight after the tap, with no wait for a reply.
        app.type(R.id.et_username, "").type(R.id.et_password, "x");
        app.tap(R.id.bt_login);
        assertEquals(app.current().getString(R.string.username_can_not_empty), App.toast());
        app.type(R.id.et_username, "13900000021").type(R.id.et_password, "");
        app.tap(R.id.bt_login);
        assertEquals(app.current().getString(R.string.password_can_not_empty), App.toast());
        // an unknown account gets the server's message
        app.type(R.id.et_password, "secret21");
        app.tap(R.id.bt_login);
        app.until(App::toast, "Wrong username or password");
        // an unanswered request gets the app's network error
        CloudServer.addUser("13900000021", "secret21", "Discus", 1);
        CloudServer.down = true;
        try {
            app.tap(R.id.bt_login);
            app.until(App::toast, app.current().getString(R.string.network_error));
        } finally {
            CloudServer.down = false;
        }
        // Neither failure leaves the login screen.
        assertTrue(app.current() instanceof CountActivity);
    }

    @Test
    public void verificationFailures() throws Exception {
        CloudServer.addUser("13900000022", "secret22", "Gourami", 1);
        App app = CloudJobsTest.openLogin();
        app.tap(R.id.tv_register);
        // A 5-digit number fails the phone check, so no code is ever sent for it.
        app.type(R.id.et_num, "12345");
        app.tap(R.id.bt_next);
        assertNull(CloudAccounts.codeSentTo("12345"));
        app.type(R.id.et_num, "13900000022");
        app.tap(R.id.bt_next);
        app.until(App::toast, "This phone number is already registered");

        // Back then settle returns to the login screen before the forgotten-password path starts.
        app.current().onBackPressed();
        app.settle(300);
        app.tap(R.id.tv_findpassword);
        app.type(R.id.et_num, "13900000023");
        app.tap(R.id.bt_next);
        app.until(App::toast, "This phone number is not registered");
        app.type(R.id.et_num, "13900000022");
        app.tap(R.id.bt_next);
        app.until(() -> app.find(R.id.et_newpwd) != null, true);
        // a wrong code is refused on the phone, before anything is sent
        String code = CloudAccounts.codeSentTo("13900000022");
        // The wrong code is the real one plus one, wrapped at a million so it stays within six
        // digits: 123456 becomes 123457, and 999999 becomes 0.
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 1000000);
        app.type(R.id.et_newpwd, "newpass22").type(R.id.et_verify, wrong);
        app.tap(R.id.bt_next);
        assertEquals(app.current().getString(R.string.verifycode_wrong), App.toast());
        app.type(R.id.et_newpwd, "12345").type(R.id.et_verify, code);
        app.tap(R.id.bt_next);
        // A short password is refused the same way, and the server keeps the old password.
        assertEquals(app.current().getString(R.string.password_length_can_not_below_six), App.toast());
        assertEquals("secret22", CloudServer.user("13900000022").password);
        // asked again within the minute: the server sends none (code 2) and the form opens for the code already sent
        app.current().onBackPressed();
        app.settle(300);
        app.tap(R.id.bt_next);
        app.until(() -> app.find(R.id.et_newpwd) != null, true);
        assertEquals(code, CloudAccounts.codeSentTo("13900000022"));
    }

    @Test
    public void storedBoxListIsReadUpToTheFirstIncompleteEntry() {
        String one = "{\"did\":\"U1\",\"username\":\"admin\",\"password\":\"p1\",\"alias\":\"One\",\"id\":\"7\",\"owner\":\"3\"}";
        String two = "{\"did\":\"U2\",\"username\":\"admin\",\"password\":\"p2\",\"alias\":\"Two\",\"id\":\"8\"}";
        // The second entry lacks owner, so parsing stops there and never reads the third entry, a
        // copy of the first; only one box results.
        ArrayList<BoxBean> boxes = GatewayListUtil.getInstance().analyseGatewayInfo("[" + one + "," + two + "," + one + "]");
        assertEquals(1, boxes.size());
        BoxBean b = boxes.get(0);
        // hubId comes from id and owner from owner, and an entry read from storage is marked
        // synced.
        assertEquals("U1 admin p1 One 7 3 true", b.getUid() + " " + b.getUsername() + " " + b.getPassword() + " "
                + b.getTitle() + " " + b.getHubId() + " " + b.getOwner() + " " + b.isSynced());
        // Text that is not JSON gives an empty list.
        assertTrue(GatewayListUtil.getInstance().analyseGatewayInfo("not json").isEmpty());
    }

    @Test
    public void loginKeepsWhatTheNextStartAndOtherScreensRead() throws Exception {
        CloudServer.User u = CloudServer.addUser("13900000024", "secret24", "Killi", 2);
        CloudServer.addBox(u, "AQR-BOX", "admin", "pw", "Lab tank");
        CloudJobsTest.launchLoggedIn("13900000024", "secret24");
        SharedUtil shared = SharedUtil.getInstance();
        // Login stores the user id and API key, and the cached gateway list names the user as
        // owner of the box it returned.
        assertEquals(u.id, shared.readUserId());
        assertEquals(u.apikey, shared.readApiKey());
        ArrayList<BoxBean> cached = GatewayListUtil.getInstance().analyseGatewayInfo(shared.readGatewayInfo());
        assertEquals("AQR-BOX", cached.get(0).getUid());
        assertEquals(u.id, cached.get(0).getOwner());
        // The user was created with 2 as its last argument, and MODE is expected to read 2 after
        // the login.
        assertEquals(2, cn.quavonix.aq.util.SystemConstant.MODE);
    }
}
