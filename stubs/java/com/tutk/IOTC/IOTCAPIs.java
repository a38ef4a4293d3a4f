/*
 * Stand-in for the camera SDK's com.tutk.IOTC.IOTCAPIs; not the maker's code. A LAN search
 * finds the simulated cameras held in memory (SimulatedCamera).
 */
package com.tutk.IOTC;

import java.util.List;

public class IOTCAPIs {
    /** 0 for a session id a Camera was given (they start at 1), -1 for none. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        return sid > 0 ? 0 : -1;
    }

    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] errOut, int timeoutMs) {
        List<SimulatedCamera> cameras = SimulatedCamera.all();
        st_LanSearchInfo2[] found = new st_LanSearchInfo2[cameras.size()];
        for (int i = 0; i < found.length; i++) {
            found[i] = new st_LanSearchInfo2();
            found[i].UID = cameras.get(i).uid.getBytes();
            found[i].IP = cameras.get(i).ip.getBytes();
            found[i].port = cameras.get(i).port;
        }
        errOut[0] = 0;
        return found;
    }
}
