/*
 * Stand-in for the camera SDK's com.tutk.IOTC.st_LanSearchInfo2 (one camera found by a LAN
 * search); not the maker's code.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
    public byte[] UID;
    public byte[] IP;
    public int port;
}
