package cn.quavonix.standin;

/**
 * Plain stand-in for the gateway device (box): an MQTT client on the broker that answers the app's requests
 * from the state it keeps and sends the events the app listens for.
 */
public class Gateway {

    public static void start(String broker) throws Exception {
    }
}
