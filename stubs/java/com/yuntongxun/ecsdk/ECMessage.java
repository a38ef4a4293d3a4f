// Stand-in for the IM SDK's com.yuntongxun.ecsdk.ECMessage (the message types the notifications tell apart);
// not the maker's code.
package com.yuntongxun.ecsdk;

public class ECMessage {

    public enum Type {
        TXT, IMAGE, VOICE, FILE
    }
}
