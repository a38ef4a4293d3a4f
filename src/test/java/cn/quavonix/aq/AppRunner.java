package cn.quavonix.aq;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import cn.quavonix.standin.Broker;
import cn.quavonix.standin.CloudServer;
import cn.quavonix.standin.Gateway;

/**
 * Runs the app's screens in Robolectric. JUnit builds this runner outside Robolectric's sandbox, so the servers
 * the app talks to (the cloud stand-in, the MQTT broker and the gateway stand-in) are started here, once per JVM,
 * and handed to the app through system properties (see App). The stand-ins' classes are shared with the sandbox,
 * so a test can read and set their state.
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        synchronized (AppRunner.class) {
            if (System.getProperty("aq.cloud") == null) {
                try {
                    String broker = Broker.start();
                    System.setProperty("aq.broker", broker);
                    System.setProperty("aq.cloud", CloudServer.start());
                    Gateway.start(broker);
                } catch (Exception e) {
                    throw new InitializationError(e);
                }
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("cn.quavonix.standin")
                .build();
    }
}
