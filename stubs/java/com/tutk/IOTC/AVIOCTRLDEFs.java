/*
 * Stand-in for the camera SDK's com.tutk.IOTC.AVIOCTRLDEFs (the ioctrl request and reply types
 * and their byte layouts); not the maker's code. Only the types the app sends or reads. Numbers
 * and layouts are this stand-in's own; SimulatedCamera answers in the same layouts.
 * Ints are little-endian; strings are NUL-padded to 32 bytes.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0310;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0312;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x0313;
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 0x0314;
    public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x0315;
    public static final int IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ = 0x0316;
    public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x0318;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x031A;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x031B;
    public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x031C;
    public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP = 0x031D;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x031E;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x031F;
    public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x0320;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x0322;
    public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP = 0x0323;
    public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x0324;

    /** int channel, then the value at byte 4. */
    static byte[] channelAndValue(int channel, byte value) {
        byte[] result = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(channel).array();
        result[4] = value;
        return result;
    }

    static void putString(byte[] dest, int offset, byte[] src) {
        System.arraycopy(src, 0, dest, offset, Math.min(src.length, 32));
    }

    /** The NUL-padded string of 32 bytes at offset. */
    static String getString(byte[] src, int offset) {
        int end = offset;
        while (end < offset + 32 && src[end] != 0) {
            end++;
        }
        return new String(src, offset, end - offset);
    }

    /** Old password, then new password. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            byte[] result = new byte[64];
            putString(result, 0, oldPwd.getBytes());
            putString(result, 32, newPwd.getBytes());
            return result;
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return channelAndValue(channel, (byte) 0);
        }
    }

    /** quality: 1 (best) to 5. */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            return channelAndValue(channel, quality);
        }
    }

    public static class SMsgAVIoctrlGetVideoModeReq {
        public static byte[] parseContent(int channel) {
            return channelAndValue(channel, (byte) 0);
        }
    }

    /** mode: 0 normal, 1 vertical flip, 2 mirror, 3 flip and mirror. */
    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            return channelAndValue(channel, mode);
        }
    }

    public static class SMsgAVIoctrlGetWifiReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** SSID, password, then mode and encryption type at bytes 64 and 65. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] result = new byte[68];
            putString(result, 0, ssid);
            putString(result, 32, password);
            result[64] = mode;
            result[65] = enctype;
            return result;
        }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /**
     * One network a camera sees, 36 bytes: SSID, then mode, encryption type, signal and status
     * (1 for the network the camera uses) at bytes 32 to 35.
     */
    public static class SWifiAp {
        public byte[] ssid = new byte[32];
        public byte mode;
        public byte enctype;
        public byte status;
        /** The SSID as text. */
        public String name;

        public SWifiAp(byte[] data) {
            System.arraycopy(data, 0, ssid, 0, 32);
            mode = data[32];
            enctype = data[33];
            status = data[35];
            name = getString(data, 0);
        }
    }
}
