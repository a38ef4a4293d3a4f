/*
 * Stand-in for the camera SDK's com.tutk.IOTC.Packet (byte order helpers); not the maker's code.
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet {
    /** The first four bytes as a little-endian int. */
    public static int byteArrayToInt_Little(byte[] b) {
        return ByteBuffer.wrap(b, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
