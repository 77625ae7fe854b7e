/*
 * Lazy singleton that plays the tone generator's ringtone on the ring stream. Every method is
 * synchronized on the single instance, so play and stop never interleave.
 */
package cn.daltara.office.chat.avchat;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 音视频铃声：来电时响铃，直到stop()
 */
public class AVChatSoundPlayer {

    public enum RingerTypeEnum {
        RING
    }

    private static AVChatSoundPlayer instance;
    private ToneGenerator toneGenerator;

    public static synchronized AVChatSoundPlayer instance() {
        if (instance == null) {
            instance = new AVChatSoundPlayer();
        }
        return instance;
    }

    public synchronized void play(RingerTypeEnum type) {
        // Stopping first releases any tone already playing, so repeated play calls keep at most
        // one generator.
        stop();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, ToneGenerator.MAX_VOLUME);
        toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    public synchronized void stop() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
