/*
 * Holds one replaceable ResponseCallback, which gets the ConnectionEntity and its response text.
 */
package com.tutk.p2p;

public class ResponseHandler {
    private String mRspMessage = null;
    private ResponseCallback mCallback = null;

    /**
     * Replaces any earlier callback; passing null clears it.
     */
    public void setCallback(ResponseCallback cb) {
        mCallback = cb;
    }

    public ResponseCallback getCallback() {
        return mCallback;
    }

    public static interface ResponseCallback {
        public void onResponseCallback(ConnectionEntity connectEntity, String rspStr);
    }
}
