// Stand-in for the IM SDK's com.yuntongxun.ecsdk.core.audio.AudioRecorder: only the state that the
// project's RecordPositionListener reads and writes; not the maker's code.
package com.yuntongxun.ecsdk.core.audio;

import android.media.AudioRecord;

class AudioRecorder {

    interface DataCallback {
        void onAudioData(byte[] data, int length);
    }

    AudioRecord audioRecord;
    byte[] buffer;
    DataCallback dataCallback;
    int sampleBits;
    int maxAmplitude;

    /**
     * One 16-bit PCM sample from two bytes, low byte first (Android records little-endian).
     */
    static short bytesToShort(byte low, byte high) {
        return (short) ((high << 8) | (low & 0xff));
    }
}
