package cn.quavonix.aq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as Android would: starts the activities it asks for and runs the main looper. */
public class App {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    /** Points every server address of the app at the servers the runner started on this machine. */
    public static void pointAtLocalServers() throws Exception {
        String cloud = System.getProperty("aq.cloud");
        for (Field f : SystemConstant.class.getDeclaredFields()) {
            if (f.getType() == String.class && Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                String v = (String) f.get(null);
                if (v != null && v.startsWith("http")) {
                    f.set(null, v.replaceFirst("^https?://[^/]+", cloud));
                }
            }
        }
        SystemConstant.gateway_broker_host = System.getProperty("aq.broker");
        SystemConstant.isp_broker_host = System.getProperty("aq.broker");
        SystemConstant.lan_broadcast_address = "127.0.0.1";
    }

    private static final java.util.Map<Field, Object> DEFAULTS = new java.util.HashMap<>();

    /**
     * Robolectric keeps the app's classes loaded from one test to the next, with a new Application each time:
     * put the app's static state back as a fresh install has it.
     */
    public static void reset() throws Exception {
        for (Field f : SystemConstant.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                if (!DEFAULTS.containsKey(f)) {
                    DEFAULTS.put(f, f.get(null));
                }
                Object v = DEFAULTS.get(f);
                f.set(null, v instanceof ArrayList ? new ArrayList<>() : v);
            }
        }
        Object shared = cn.quavonix.aq.util.SharedUtil.getInstance();
        Field context = shared.getClass().getDeclaredField("context");
        context.setAccessible(true);
        context.set(shared, RuntimeEnvironment.getApplication());
    }

    /** Starts the launcher activity and runs the app until it settles. */
    public static App launch() throws Exception {
        reset();
        pointAtLocalServers();
        // a phone has its shared storage mounted (UpdateManager reads its path at start)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        App app = new App();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        app.stack.add(Robolectric.buildActivity(SplashActivity.class, intent).setup());
        app.intents.add(intent);
        app.settle(8000);
        return app;
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs posted work and follows started and finished activities until nothing changes for a while. */
    public Activity settle(long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean changed = step();
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2500) {
                break;
            }
            Thread.sleep(50);
        }
        return current();
    }

    /** Waits until an activity of the given class is on top. */
    public <T extends Activity> T waitFor(Class<T> cls, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end && !cls.isInstance(current())) {
            step();
            Thread.sleep(50);
        }
        return cls.cast(current());
    }

    /** until(probe, expected, 8000). */
    public <T> void until(Callable<T> probe, T expected) throws Exception {
        until(probe, expected, 8000);
    }

    /**
     * Runs the app until the probe gives the expected value (a probe that throws has not got there yet), for at most
     * maxMillis, then asserts that it does; e.g. until(() -> list.getCount() > 0, true) or until(App::toast, "Saved").
     */
    public <T> void until(Callable<T> probe, T expected, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            try {
                if (expected.equals(probe.call())) {
                    return;
                }
            } catch (Exception notYet) {
                // e.g. the screen is not built yet
            }
            step();
            Thread.sleep(50);
        }
        assertEquals("on " + current() + " showing " + texts() + ", toast " + toast(), expected, probe.call());
    }

    @SuppressWarnings("unchecked")
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, next).setup());
            intents.add(next);
            changed = true;
        }
        // an activity that finished under the top one (e.g. after starting another) is destroyed, as Android does
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                intents.remove(i);
                changed = true;
            }
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (top.get().isFinishing() && stack.size() > 1) {
            top.pause().stop().destroy();
            stack.remove(stack.size() - 1);
            Intent started = intents.remove(intents.size() - 1);
            Activity below = current();
            // hand the result back to the activity that asked for it, as Android does
            try {
                shadowOf(below).receiveResult(started, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // it was started without a request for a result
            }
            stack.get(stack.size() - 1).restart().resume();
            changed = true;
        } else if (top.get().isFinishing()) {
            top.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return changed;
    }

    /** Clicks the view with this id on the current screen (or in the latest dialog), then settles. */
    public App click(int id) throws Exception {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceName(id) + " on " + current());
        }
        v.performClick();
        settle(3000);
        return this;
    }

    /** Clicks the shown view whose text is this, then settles. */
    public App clickText(String text) throws Exception {
        View v = findText(current().getWindow().getDecorView(), text);
        Dialog d = ShadowDialog.getLatestDialog();
        if (v == null && d != null && d.isShowing()) {
            v = findText(d.getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no text \"" + text + "\" on " + current() + ": " + texts());
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(3000);
        return this;
    }

    /** Clicks a view and runs what it posts for a moment, without waiting for a quiet screen. */
    public App tap(View v) throws Exception {
        v.performClick();
        settle(300);
        return this;
    }

    /** Clicks the view with this id (in the latest dialog, else on the screen) as tap(View) does. */
    public App tap(int id) throws Exception {
        View v = find(id);
        if (v == null) {
            throw new AssertionError("no view " + current().getResources().getResourceName(id) + " on " + current());
        }
        return tap(v);
    }

    /** Chooses an item of the screen's toolbar menu as a tap on it does: most screens listen on their Toolbar. */
    public App toolbarMenu(int itemId) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        if (!((android.support.v7.widget.Toolbar) current().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0)) {
            throw new AssertionError("no toolbar item " + current().getResources().getResourceName(itemId) + " on " + current());
        }
        settle(400);
        return this;
    }

    /** Types into the text field with this id. */
    public App type(int id, String text) {
        ((TextView) find(id)).setText(text);
        return this;
    }

    /** Chooses an item of the current screen's options menu, then settles. */
    public App menu(int itemId) throws Exception {
        shadowOf(current()).clickMenuItem(itemId);
        settle(3000);
        return this;
    }

    /** The view with this id in the latest showing dialog, else on the current screen. */
    public View find(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(id) != null) {
            return d.findViewById(id);
        }
        return current().findViewById(id);
    }

    /** Waits until the screen (or the latest dialog) shows this text. */
    public boolean waitForText(String text, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            step();
            if (texts().contains(text)) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The latest toast's text. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first shown text view under v whose text is this, or null. */
    public static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows, in view order, then those of a showing dialog. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen as the display does (Robolectric draws nothing by itself); returns the picture. */
    public Bitmap draw() {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the screen into a PNG file. */
    public void screenshot(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            draw().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
