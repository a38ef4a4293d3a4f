/*
 * Works on the AudioRecorder's fields directly: it reads audioRecord, buffer, dataCallback and
 * sampleBits and writes maxAmplitude. The recorder's buffer must therefore exist before any
 * notification arrives.
 */
package com.yuntongxun.ecsdk.core.audio;

import android.media.AudioRecord;

import com.yuntongxun.ecsdk.log.LogUtil;

/**
 * Reads recorded audio on each periodic notification, hands it on and tracks the peak amplitude.
 */
final class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {
    final AudioRecorder recorder;

    RecordPositionListener(AudioRecorder r) {
        recorder = r;
    }

    @Override
    public final void onMarkerReached(AudioRecord audiorecord) {
    }

    @Override
    public final void onPeriodicNotification(AudioRecord audiorecord) {
        // Reads at most buffer.length bytes. A zero or negative result, meaning no data or an
        // error code, skips all the work below.
        int i = recorder.audioRecord.read(recorder.buffer, 0, recorder.buffer.length);
        LogUtil.d("ECSDK.CCPAudioRecorder", "OnRecordPositionUpdateListener on thread: " + Thread.currentThread().getName());
        LogUtil.e("ECSDK.CCPAudioRecorder", "read len :" + i);
        if (i > 0 && (recorder.dataCallback != null)) {
            recorder.dataCallback.onAudioData(recorder.buffer, i);
            // i bytes hold i/2 samples, and an odd last byte is dropped. For example i=6 gives
            // samples from bytes 0-1, 2-3 and 4-5.
            if (recorder.sampleBits == 16) {
                // 16-bit samples: combine each byte pair into one sample
                for (int j = 0; j < i / 2; j++) {
                    short sample = AudioRecorder.bytesToShort(recorder.buffer[j * 2], recorder.buffer[j * 2 + 1]);
                    // maxAmplitude only ever grows here; nothing in this listener resets it.
                    if (sample > recorder.maxAmplitude)
                        recorder.maxAmplitude = sample;
                }

            } else {
                // Any other sample size is treated as 8-bit. Each signed byte is compared as it
                // is, so the peak can reach at most 127.
                for (int k = 0; k < i; k++)
                    if (recorder.buffer[k] > recorder.maxAmplitude)
                        recorder.maxAmplitude = recorder.buffer[k];

            }
        }
    }
}
