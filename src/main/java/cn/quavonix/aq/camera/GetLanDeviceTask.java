/*
 * Searches the local network through the IOTC library on a background thread and turns each
 * response into a result holding the device's UID, IP and port. A missing or empty response gives
 * an empty list.
 */
package cn.quavonix.aq.camera;

import android.os.AsyncTask;
import android.util.Log;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.List;

public class GetLanDeviceTask extends AsyncTask<Void, Void, List<GetLanDeviceTask.LANSearchResult>> {
    @Override
    public List<LANSearchResult> doInBackground(Void... params) {
        Log.d("kukuri2", "GetLanDevice doInBackground called");
        ArrayList<LANSearchResult> results = new ArrayList<>();
        st_LanSearchInfo2[] arrResp = IOTCAPIs.IOTC_Lan_Search2(new int[1], 1000);


        if (arrResp != null && arrResp.length > 0) {
            for (st_LanSearchInfo2 resp : arrResp) {
                results.add(new LANSearchResult(resp));
            }
        }
        return results;
    }

    public class LANSearchResult {
        public String uid;
        public String ip;
        public int port;

        public LANSearchResult(st_LanSearchInfo2 resp) {
            this.uid = cString(resp.UID);
            this.ip = cString(resp.IP);
            this.port = resp.port;
        }

        /**
         * Reads bytes up to the first zero byte, or the whole array if there is none, so
         * {'a','b',0,'c'} gives "ab". The bytes are decoded with the platform's default charset.
         */
        private String cString(byte[] b) {
            int n = 0;
            while (n < b.length && b[n] != 0) n++;
            return new String(b, 0, n);
        }
    }
}
