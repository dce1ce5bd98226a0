/*
 * Handles audio broadcasts for MediaService by calling the playlist manager's invokePausePlay. A
 * becoming-noisy broadcast pauses a playing item unconditionally. A headset unplug pauses and a
 * plug-in resumes, but only when the matching preference is true. Each action needs an audio API
 * and a current item, and every exception is swallowed.
 */
package ru.calvinix.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class NoisyHeadsetReceiver extends BroadcastReceiver {

    private final MediaService mediaService;

    NoisyHeadsetReceiver(MediaService service) {
        super();

        mediaService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The noisy check runs before the sticky-broadcast test, so it is never skipped by it.
        if (intent != null && intent.getAction() != null &&
                AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {

            try {
                if (mediaService.getPlaylistManager().getAudioApi() != null &&
                        mediaService.getPlaylistManager().getCurrentItem() != null &&
                        mediaService.getPlaylistManager().getAudioApi().isPlaying()) {

                    mediaService.getPlaylistManager().invokePausePlay();

                }
            } catch (Exception e) {
                // not handled
            }

        }

        // ACTION_HEADSET_PLUG is sticky, so registering the receiver delivers the last stored plug
        // state at once. Returning here keeps registration itself from pausing or resuming
        // playback.
        if (isInitialStickyBroadcast())
            return;

        if (intent != null && intent.getAction() != null &&
                Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) &&
                intent.hasExtra("state")) {

            // The state extra is 0 when unplugged and 1 when plugged in. Any other value does
            // nothing.
            if (intent.getIntExtra("state", 0) == 0) {

                // A missing key counts as off, because of both the contains check and the false
                // default.
                if (mediaService.mSettings != null &&
                        mediaService.mSettings.contains("pref_headset_disconnect") &&
                        mediaService.mSettings.getBoolean("pref_headset_disconnect", false)) {

                    try {
                        // The same invokePausePlay call is used to resume below, so the isPlaying
                        // check is what makes this call only pause.
                        if (mediaService.getPlaylistManager().getAudioApi() != null &&
                                mediaService.getPlaylistManager().getCurrentItem() != null &&
                                mediaService.getPlaylistManager().getAudioApi().isPlaying()) {

                            mediaService.getPlaylistManager().invokePausePlay();

                        }
                    } catch (Exception e) {
                        // not handled
                    }

                }

            } else if (intent.getIntExtra("state", 0) == 1) {

                // Plugging in resumes a paused book; a playing one keeps playing.
                if (mediaService.mSettings != null &&
                        mediaService.mSettings.contains("pref_headset_connect") &&
                        mediaService.mSettings.getBoolean("pref_headset_connect", false)) {

                    try {
                        if (mediaService.getPlaylistManager().getAudioApi() != null &&
                                mediaService.getPlaylistManager().getCurrentItem() != null &&
                                !mediaService.getPlaylistManager().getAudioApi().isPlaying()) {
                            mediaService.getPlaylistManager().invokePausePlay();
                        }

                    } catch (Exception e) {
                        // not handled
                    }

                }

            }

        }

    }

}
