/*
 * Drives the account screen as a company account through CloudServer. It seeds a boss with two
 * boxes and one existing employee, signs in through FriendsTest.start, and opens the assignment
 * screen from the header. The test then adds employees through the add dialog, removes one in edit
 * mode and assigns a box. Each step is checked both on screen and in the CloudServer user records
 * it changes. Rows are found by their visible text and steps wait on toasts by resource id, so
 * each action settles before the next one starts.
 */
package cn.quavonix.aq.people;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;

import cn.quavonix.aq.App;
import cn.quavonix.aq.AppRunner;
import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.AssignActivity;
import cn.quavonix.aq.view.activity.CountSettingActivity;
import cn.quavonix.standin.CloudServer;

import static cn.quavonix.aq.people.FriendsTest.row;
import static cn.quavonix.aq.people.FriendsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** F3: a company account's employees, from the account screen. */
@RunWith(AppRunner.class)
public class EmployeesTest {

    @Test
    public void listAddRemoveAndAssignBoxes() throws Exception {
        CloudServer.User boss = CloudServer.addUser("f3_boss", "pw3", "F3 Boss", 2);
        CloudServer.User emma = CloudServer.addUser("f3_emma", "pw3", "Emma F3", 1);
        CloudServer.User finn = CloudServer.addUser("f3_finn", "pw3", "Finn F3", 1);
        // Emma is linked before launch so the list shows her at once, while Finn stays unlinked
        // until the dialog adds him.
        boss.employees.add(emma.id);
        CloudServer.addBox(boss, "F3BOXAAAAAAAAAAAAAA1", "admin", "123456", "Tank F3A");
        CloudServer.Box tankB = CloudServer.addBox(boss, "F3BOXAAAAAAAAAAAAAA2", "admin", "123456", "Tank F3B");
        final App app = start("f3_boss", "pw3", 40.0, 116.0);
        app.tap(app.find(R.id.rl_header));
        assertNotNull(app.waitFor(CountSettingActivity.class, 3000));
        app.tap(app.find(R.id.rl_assign));
        assertNotNull(app.waitFor(AssignActivity.class, 3000));
        assertTrue(app.texts().contains("Emma F3"));

        // Three usernames cover the dialog's outcomes: an unknown account, an account that is
        // already an employee, and a new one. Each call waits for its own toast before the next
        // call starts.
        addEmployee(app, "f3_nobody", R.string.count_is_not_exist);
        addEmployee(app, "f3_emma", R.string.count_had_been_added);
        addEmployee(app, "f3_finn", R.string.add_success);
        assertTrue(app.texts().contains("Finn F3"));
        // Employees are kept in the order they were added, so Finn follows Emma.
        assertEquals(Arrays.asList(emma.id, finn.id), boss.employees);

        // The edit action shows each row's delete control. The same action is used again after the
        // deletion, before rows are clicked for assignment.
        app.toolbarMenu(R.id.action_edit);
        app.tap(row(app, "Emma F3").findViewById(R.id.tv_delete));
        waitToast(app, R.string.delete_success);
        assertFalse(app.texts().contains("Emma F3"));
        assertEquals(Collections.singletonList(finn.id), boss.employees);
        app.toolbarMenu(R.id.action_edit);

        // Finn's row opens his box assignment, which lists both of the boss's boxes.
        openAssignment(app, "Finn F3");
        assertTrue(app.texts().contains("Tank F3A"));
        assigned(app, "Tank F3B").setChecked(true);
        app.toolbarMenu(R.id.action_save);
        waitToast(app, R.string.assign_success);
        // Only the checked box is saved, so Finn's assigned list holds tankB's id and not the
        // first box.
        assertEquals(Collections.singletonList(tankB.id), finn.assigned);
        // the saved assignment comes back checked
        openAssignment(app, "Finn F3");
        // Reopening reloads the saved assignment, so the test waits for the F3B checkbox to become
        // checked instead of reading it at once.
        app.until(() -> assigned(app, "Tank F3B").isChecked(), true);
        assertFalse(assigned(app, "Tank F3A").isChecked());
    }

    private static void openAssignment(App app, String employee) throws Exception {
        ListView employees = (ListView) app.find(R.id.lv_employee);
        View row = row(app, employee);
        employees.performItemClick(row, employees.getPositionForView(row), 0);
        // The wait keys on a box name this test created, so this helper only fits screens that
        // list Tank F3B.
        app.until(() -> app.texts().contains("Tank F3B"), true);
    }

    /**
     * Finds the checkbox inside the list row that shows this box name.
     */
    private static CheckBox assigned(App app, String box) {
        return (CheckBox) row(app, box).findViewById(R.id.cb_assign);
    }

    /** Adds an employee through the add dialog, which ends with this toast. */
    private static void addEmployee(App app, String username, int toast) throws Exception {
        app.toolbarMenu(R.id.action_add);
        app.type(R.id.et_name, username);
        app.tap(app.find(R.id.bt_positive));
        waitToast(app, toast);
    }

    /**
     * Resolves the resource against the current screen and waits until the latest toast text
     * equals it.
     */
    private static void waitToast(App app, int text) throws Exception {
        app.until(() -> app.current().getString(text).equals(App.toast()), true);
    }
}
