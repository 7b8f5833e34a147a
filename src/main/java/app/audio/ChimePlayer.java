/*
 * Holds chime playback state (audio track, audio manager, a main-looper handler, volume and an
 * enabled flag) and synthesizes 16-bit PCM tones. synthesize reads the player's volume at every
 * sample, and volume and enabled are volatile, so a write from another thread is seen while a tone
 * is being built.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

/** Synthesizes chime tones. */
public final class ChimePlayer {
    public AudioTrack track;
    public AudioManager audioManager;
    public long lastCueMs;
    public final Context context;
    public final Handler handler;
    public volatile float volume;
    public volatile boolean enabled;

    public ChimePlayer(Context context) {
        this.context = context;
        // Work posted to this handler runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // Default volume; it scales every synthesized sample.
        volume = 0.15F;
        enabled = true;
    }

    /**
     * Builds a 48 kHz mono tone from five decaying partials, with a short attack ramp,
     * scaled by the gain and the player's volume.
     */
    public static final short[] synthesize(ChimePlayer player, double frequencyHz, int durationMs, double decay,
            double gain) {
        // At 48000 samples per second, 500 ms gives 24000 samples; durationMs must stay below
        // about 44,739 or the int product 48000 * durationMs overflows.
        int sampleCount = 48000 * durationMs / 1000;
        short[] samples = new short[sampleCount];
        double[] partialRatios = {1.0, 2.02, 3.04, 4.09, 5.42};
        double[] partialGains = {1.0, 0.42, 0.22, 0.1, 0.05};
        double[] phases = new double[5];
        double[] phaseSteps = new double[5];
        for (int partial = 0; partial < 5; partial++) {
            // Per-sample phase advance is 2π·f·ratio/48000; a 440 Hz fundamental advances about
            // 0.0576 rad per sample.
            phaseSteps[partial] = 6.283185307179586 * frequencyHz * partialRatios[partial] / 48000;
        }
        for (int index = 0; index < sampleCount; index++) {
            double position = index;
            double seconds = position / 48000;
            double sum = 0.0;
            for (int partial = 0; partial < 5; partial++) {
                double wave = Math.sin(phases[partial] += phaseSteps[partial]) * partialGains[partial];
                // Partial k decays as exp(-t·(1 + 1.15k)·decay), so higher partials fade faster;
                // the fifth partial decays 5.6 times as fast as the fundamental.
                sum += Math.exp(-seconds * ((partial * 1.15 + 1.0) * decay)) * wave;
            }
            // min(1, index/288) ramps the attack up linearly over the first 288 samples (6 ms).
            // The sum is then scaled by 0.62, gain and volume into the 16-bit range, and the cast
            // truncates toward zero without clamping.
            samples[index] = (short) (int) (32767
                    * (sum * 0.62 * Math.min(1.0, position / 288) * gain * player.volume));
        }
        return samples;
    }
}
