package cn.quavonix.aq;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

/**
 * The start: launches SplashActivity the way Android does, runs the app until it settles and shows what the screen
 * shows (README: the start command). Not a test; surefire runs it only when asked by name.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // a demo account on the cloud stand-in, owning one box on the gateway stand-in, stored on the phone as after
        // an earlier log-in: the start logs in with it and shows its box list
        App.reset();
        CloudServer.User demo = CloudServer.addUser("13800000000", "demo123", "Demo", SystemConstant.PERSONALMODE);
        CloudServer.addBox(demo, "AQDEMO00000000000001", "admin", "admin", "Living room tank");
        Gateway.Box box = Gateway.addBox("AQDEMO00000000000001", "admin");
        box.addPlace("SN0521_AAAAAAAAAAAAAAAAAAAA", "Living room tank");
        box.addChannel(2, "Temperature", 11, 253, "SN0521_AAAAAAAAAAAAAAAAAAAA");
        box.addChannel(3, "Light", 23, 0, "SN0521_AAAAAAAAAAAAAAAAAAAA");
        SharedUtil.getInstance().writeLoginInfo("13800000000", "demo123");
        App app = App.launch();
        Activity screen = app.current();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("aq.screenshot", "target/start.png");
        app.screenshot(png);
        System.out.println("Picture of the screen: " + png);
    }
}
