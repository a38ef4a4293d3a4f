/*
 * Part of the stand-in for the camera SDK (com.tutk.IOTC); not the maker's code and not an SDK
 * class. The cameras a stand-in Camera can connect to, kept in memory by UID, each with its
 * password, video quality (1 best to 5), flip mode (0 to 3), the Wi-Fi networks it sees and the
 * one it uses. Each ioctrl request is answered from that state, in the AVIOCTRLDEFs layouts; a
 * shown channel gets a plain generated frame.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimulatedCamera {
    private static final Map<String, SimulatedCamera> CAMERAS = new LinkedHashMap<>();

    public final String uid;
    public String password;
    public String ip = InetAddress.getLoopbackAddress().getHostAddress();
    public int port;
    public int quality = 3;
    public int videoMode;
    public final List<Network> networks = new ArrayList<>();
    /** SSID of the network in use, or null. */
    public String currentSsid;

    public static class Network {
        public final String ssid;
        public final String password;
        public final byte mode;
        public final byte enctype;
        public final byte signal;

        public Network(String ssid, String password, int mode, int enctype, int signal) {
            this.ssid = ssid;
            this.password = password;
            this.mode = (byte) mode;
            this.enctype = (byte) enctype;
            this.signal = (byte) signal;
        }
    }

    private SimulatedCamera(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    /** Puts a camera on the (simulated) network, replacing one with the same UID. */
    public static synchronized SimulatedCamera add(String uid, String password) {
        SimulatedCamera camera = new SimulatedCamera(uid, password);
        CAMERAS.put(uid, camera);
        return camera;
    }

    public static synchronized void clear() {
        CAMERAS.clear();
    }

    /** A plain frame, 640x360 in one colour per camera. */
    Bitmap frame() {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff000000 | uid.hashCode());
        return frame;
    }

    static synchronized SimulatedCamera find(String uid) {
        return CAMERAS.get(uid);
    }

    static synchronized List<SimulatedCamera> all() {
        return new ArrayList<>(CAMERAS.values());
    }

    synchronized void answer(Camera camera, int avChannel, int ioType, byte[] req) {
        switch (ioType) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ: {
                boolean ok = password.equals(AVIOCTRLDEFs.getString(req, 0));
                if (ok) {
                    password = AVIOCTRLDEFs.getString(req, 32);
                }
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_RESP, littleInt(ok ? 0 : -1));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP,
                        AVIOCTRLDEFs.channelAndValue(avChannel, (byte) quality));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
                quality = req[4];
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ:
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP,
                        AVIOCTRLDEFs.channelAndValue(avChannel, (byte) videoMode));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
                videoMode = req[4];
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ: {
                ByteBuffer resp = ByteBuffer.allocate(4 + 36 * networks.size()).order(ByteOrder.LITTLE_ENDIAN);
                resp.putInt(networks.size());
                for (Network network : networks) {
                    byte[] ap = new byte[36];
                    AVIOCTRLDEFs.putString(ap, 0, network.ssid.getBytes());
                    ap[32] = network.mode;
                    ap[33] = network.enctype;
                    ap[34] = network.signal;
                    ap[35] = (byte) (network.ssid.equals(currentSsid) ? 1 : 0);
                    resp.put(ap);
                }
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP, resp.array());
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ: {
                // 0 when the camera sees the network and the password is its password.
                String ssid = AVIOCTRLDEFs.getString(req, 0);
                int result = 1;
                for (Network network : networks) {
                    if (network.ssid.equals(ssid) && network.password.equals(AVIOCTRLDEFs.getString(req, 32))) {
                        currentSsid = ssid;
                        result = 0;
                    }
                }
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, littleInt(result));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ:
                // One stream, on channel 0.
                camera.receiveIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP,
                        ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array());
                break;
            default:
                // Device info, audio format and time zone: the app reads no reply to these.
                break;
        }
    }

    private static byte[] littleInt(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
