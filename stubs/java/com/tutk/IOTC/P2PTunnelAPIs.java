/*
 * Stand-in for the camera SDK's com.tutk.IOTC.P2PTunnelAPIs; not the maker's code.
 */
package com.tutk.IOTC;

public class P2PTunnelAPIs {
    /** Version of this stand-in, one byte a part: 1.0.0.0. */
    public static int P2PTunnel_Version() {
        return 1 << 24;
    }
}
