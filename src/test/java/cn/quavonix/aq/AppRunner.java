package cn.quavonix.aq;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's screens in Robolectric. JUnit builds this runner outside Robolectric's sandbox, so the servers
 * the app talks to are started here, once per JVM, and handed to the app through system properties (see App).
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppRunner.class) {
            if (System.getProperty("aq.cloud") == null) {
                // nothing listens on the discard port of the loopback address: the app runs offline
                System.setProperty("aq.cloud", "http://127.0.0.1:9");
                System.setProperty("aq.broker", "tcp://127.0.0.1:9");
            }
        }
    }
}
