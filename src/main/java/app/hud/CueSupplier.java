/*
 * Builds one of three results from a single invoke() call, chosen by the kind given at
 * construction and applied to an untyped target whose runtime type must match that kind. Kinds 0
 * and 1 need a MainActivity target, and any other kind needs a ChimePlayer, whose track, handler
 * and volume fields it uses. The cue path first assembles the whole sample buffer. It then reuses
 * or lazily creates the player's shared AudioTrack, writes the buffer and posts a DelayedAction on
 * the player's handler to stop the track after the cue ends.
 */
package app.hud;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.cymezo.pptremote.MainActivity;

import app.audio.ChimePlayer;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/** Creates the activity's chime player or preferences, or plays the doorbell cue, depending on kind. */
public final class CueSupplier implements Function0 {
    /**
     * Selects the branch in invoke(): 0 and 1 are fixed, and every other value falls through to
     * the cue branch.
     */
    public final int kind;
    public final Object target;

    public CueSupplier(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0: {
                return new ChimePlayer(((MainActivity) target).getApplicationContext());
            }
            case 1: {
                // Private mode, so only the calling app can read or write this preferences file.
                return ((MainActivity) target).getSharedPreferences("optical-display", android.content.Context.MODE_PRIVATE);
            }
            default: {
                    // Two tones ("ding-dong") separated by a short pause, played on a 48 kHz mono track.
                    ChimePlayer self = (ChimePlayer) target;
                    short[] pre = ChimePlayer.synthesize(self, 659.25, 480, 6.0, 0.92);
                    short[] gap = new short[7200];                           // 150ms silence
                    short[] tail = ChimePlayer.synthesize(self, 523.25, 600, 5.2, 0.86);
                    // Joining the parts into one array lets a single write() queue the whole cue.
                    // The offsets are running sums, so the tail starts at pre.length + 7200.
                    short[] d = new short[pre.length + gap.length + tail.length];
                    System.arraycopy(pre, 0, d, 0, pre.length);
                    System.arraycopy(gap, 0, d, pre.length, gap.length);
                    System.arraycopy(tail, 0, d, pre.length + gap.length, tail.length);
                    AudioTrack playback = self.track;
                    // The player's cached track is reused only when it initialized; a missing or
                    // uninitialized track is replaced with a new one.
                    if (playback == null || playback.getState() != AudioTrack.STATE_INITIALIZED) {
                        try {
                            AudioAttributes attrs = new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build();
                            int minimum = AudioTrack.getMinBufferSize(48000,
                                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            // The minimum here is 12000 frames. Each mono 16-bit frame is two
                            // bytes, so the builder gets at least 24000 bytes, about 250 ms of
                            // audio at 48 kHz.
                            int buffer = Math.max(minimum, 12000);
                            AudioTrack created = new AudioTrack.Builder()
                                    .setAudioAttributes(attrs)
                                    .setAudioFormat(new AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(48000)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                                    .build())
                                    .setTransferMode(AudioTrack.MODE_STREAM)
                                    .setBufferSizeInBytes(buffer * 2)
                                    .build();
                            // Cached on the player so later cues skip the builder.
                            self.track = created;
                            playback = created;
                        } catch (Throwable e) {
                            // If building fails, playback stays null and the cue is skipped
                            // without sound, but invoke() still returns Unit.
                            playback = null;
                        }
                    }
                    AudioTrack at = playback;
                    if (at != null) {
                        Throwable failure = null;
                        try {
                            // stop() then play() restarts the shared streaming track before this
                            // cue's samples are queued.
                            at.stop();
                            at.play();
                            at.write(d, 0, d.length);
                            // This is the cue's length in milliseconds plus a 60 ms margin. For
                            // example, 57600 samples give 57600 * 1000 / 48000 + 60 = 1260 ms
                            // before the stop runs. The 1000L keeps the product in long
                            // arithmetic.
                            long lifetimeMs = d.length * 1000L / 48000 + 60;
                            self.handler.postDelayed(new DelayedAction(self, at), lifetimeMs);
                        } catch (Throwable e) {
                            failure = e;
                        }
                        if (failure != null) Log.w("DeckHud", "cue doorbell failed: " + failure);
                        // Logged whether or not playback threw.
                        Log.i("DeckHud", "cue doorbell ding-dong gain=" + self.volume);
                    }
                    return Unit.INSTANCE;
            }
        }
    }
}
