/*
 * Audio focus listener that receives every focus change and takes no action on it.
 */
package app.audio;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Intentionally ignored.
    }
}
