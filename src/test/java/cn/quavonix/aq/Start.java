package cn.quavonix.aq;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
