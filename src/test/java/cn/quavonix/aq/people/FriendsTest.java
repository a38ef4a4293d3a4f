/*
 * Exercises the friends hub, reached from the box list's message action, with CloudServer and
 * CloudPeople seeded before launch. One test lists friends by group, opens a chat with one friend
 * and deletes another by long press. The other places users at fixed coordinates and checks the
 * nearby list, its distances and adding a friend. The static helpers are shared with
 * EmployeesTest: start stores the credentials and a simulated GPS fix that the app picks up at
 * launch, and openFriends builds on it. row and assertInOrder read what the current screen shows.
 */
package cn.quavonix.aq.people;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.yuntongxun.kitsdk.ui.ECChattingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.BoxListActivity;
import cn.quavonix.aq.view.activity.FriendActivity;
import cn.quavonix.standin.CloudPeople;
import cn.quavonix.standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1 and F2: the friends hub, from the message item of the box list. */
@RunWith(AppRunner.class)
public class FriendsTest {

    @Test
    public void friendsByGroupChatAndRemove() throws Exception {
        CloudServer.User me = CloudServer.addUser("f1_me", "pw1", "F1 Me", 1);
        CloudServer.User anna = CloudServer.addUser("f1_anna", "pw1", "Anna F1", 1);
        CloudServer.User bob = CloudServer.addUser("f1_bob", "pw1", "Bob F1", 1);
        // Anna goes into the group stored as all and Bob into family, so the hub should show two
        // groups.
        CloudPeople.addFriend(me.id, "all", anna.id);
        CloudPeople.addFriend(me.id, "family", bob.id);
        final App app = openFriends("f1_me", "pw1", 31.0, 121.0);
        app.tap(app.find(R.id.rl_friend));
        final ExpandableListView groups = (ExpandableListView) app.find(R.id.lv_friends);
        // The test waits until both groups are loaded before expanding them, since only expanded
        // groups put their members on screen.
        app.until(() -> groups.getExpandableListAdapter().getGroupCount() == 2, true);
        groups.expandGroup(0);
        groups.expandGroup(1);
        app.until(() -> app.texts().contains("Bob F1"), true);
        // Each group header is followed by its member count and then its member, in group order.
        assertInOrder(app.texts(), "所有", "1", "Anna F1", "family", "1", "Bob F1");

        app.tap(row(app, "Anna F1").findViewById(R.id.rl_child));
        app.waitFor(ECChattingActivity.class, 3000);
        // The chat screen is expected to show the caller's id, an arrow and the friend's id.
        assertTrue(app.texts().contains(me.id + " → " + anna.id));
        app.tap(app.find(R.id.btn_left));
        app.waitFor(FriendActivity.class, 3000);

        // A long press on Bob's row asks for confirmation. Confirming removes him, and the family
        // group stays on the server as an empty list.
        row(app, "Bob F1").findViewById(R.id.rl_child).performLongClick();
        app.tap(app.find(R.id.bt_positive));
        app.until(() -> "好友已删除!".equals(App.toast()), true);
        assertFalse(app.texts().contains("Bob F1"));
        assertEquals(Collections.emptyList(), CloudPeople.friends(me.id).get("family"));
    }

    @Test
    public void nearbyWithDistanceAndAddFriend() throws Exception {
        CloudServer.User me = CloudServer.addUser("f2_me", "pw2", "F2 Me", 1);
        // One degree of latitude is about 111 km, so Carol is roughly 3.4 km away and Dave about
        // 0.5 km. The list is expected to show Dave first, labelled 1, then Carol, labelled 3.
        CloudServer.User carol = located(CloudServer.addUser("f2_carol", "pw2", "Carol F2", 1), 10.0306, 20.0);
        located(CloudServer.addUser("f2_dave", "pw2", "Dave F2", 1), 10.0045, 20.0);
        final App app = openFriends("f2_me", "pw2", 10.0, 20.0);
        app.tap(app.find(R.id.rl_nearby));
        app.until(() -> app.texts().contains("Carol F2"), true);
        String km = app.current().getString(R.string.nearby_people_distance);
        assertInOrder(app.texts(), "Dave F2", String.format(km, "1"), "Carol F2", String.format(km, "3"));
        // The signed-in user is left out of the list, yet their own server record ends up marked
        // as located.
        assertFalse(app.texts().contains("F2 Me"));
        assertTrue(me.located);

        app.tap(row(app, "Carol F2").findViewById(R.id.iv_add_friend));
        app.until(() -> "添加好友成功!".equals(App.toast()), true);
        // Adding Carol from her row puts her id alone in the all group.
        assertEquals(Collections.singletonList(carol.id), CloudPeople.friends(me.id).get("all"));
    }

    /**
     * Sets a user's coordinates, marks the user located, and returns the same record so it can be
     * used inline.
     */
    private static CloudServer.User located(CloudServer.User user, double latitude, double longitude) {
        user.latitude = latitude;
        user.longitude = longitude;
        user.located = true;
        return user;
    }

    /** The texts follow one another in this order. */
    static void assertInOrder(List<String> texts, String... expected) {
        // Anchors on the first occurrence of the first expected text, then compares the texts that
        // follow. The slice is clipped at the list end, so a list that is too short fails the
        // equality check instead of throwing.
        int at = texts.indexOf(expected[0]);
        assertTrue(expected[0] + " in " + texts, at >= 0);
        assertEquals(Arrays.asList(expected), texts.subList(at, Math.min(at + expected.length, texts.size())));
    }

    /** Signs in from the start with the phone at this place and opens the friends hub from the box list. */
    static App openFriends(String username, String password, double latitude, double longitude) throws Exception {
        App app = start(username, password, latitude, longitude);
        app.toolbarMenu(R.id.action_message);
        assertNotNull(app.waitFor(FriendActivity.class, 3000));
        return app;
    }

    /** Starts the app with this account stored (it signs in at the start) and the phone at this place. */
    static App start(String username, String password, double latitude, double longitude) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The credentials go into the CountInfo preferences with commit, which writes
        // synchronously, so they are stored before the app launches.
        context.getSharedPreferences("CountInfo", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("password", password).commit();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time and given to the shadow location manager, so
        // location requests see these coordinates.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        App app = App.launch();
        app.waitFor(BoxListActivity.class, 3000);
        return app;
    }

    /** The row of a list on the screen that shows this text. */
    static View row(App app, String text) {
        // Searches the current window for the text, then climbs parents until it reaches the view
        // whose parent is an AdapterView, which is the row. The text must therefore sit inside a
        // list or grid.
        View v = App.findText(app.current().getWindow().getDecorView(), text);
        assertNotNull(text + " in " + app.texts(), v);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
