package cn.quavonix.standin;

import io.moquette.broker.Server;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The MQTT broker the app, the gateway stand-in and the alert-service stand-in meet on: the served Moquette,
 * in-process on a free loopback port.
 */
public class Broker {

    /** Starts the broker and returns its address, e.g. tcp://127.0.0.1:40123. */
    public static String start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("data_path", Files.createTempDirectory("aq-broker").toString());
        new Server().startServer(p);
        return "tcp://127.0.0.1:" + port;
    }
}
