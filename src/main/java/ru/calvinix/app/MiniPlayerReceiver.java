/*
 * Turns player status broadcasts into updates of the main activity's mini-player views. onReceive
 * maps the "status" extra to a state number. For play and pause it then reads the current item and
 * audio API from the activity's playlistManager, writes the title, chapter line and artwork, and
 * sets the button and the bar's visibility. It shares mutable state with the activity: urlimag
 * remembers the last artwork URL so loads are not repeated, and currentplay decides whether the
 * bar may be made visible.
 */
package ru.calvinix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Mirrors player status broadcasts in the mini-player bar: title, chapter line, artwork and the
 * play/pause button.
 */
public class MiniPlayerReceiver extends BroadcastReceiver {
    /**
     * Activity whose public fields this receiver reads and writes directly: relativeLayout, the
     * text and image views, imageButton, playlistManager, urlimag and currentplay.
     */
    public final MainActivity activity;

    public MiniPlayerReceiver(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Most playlist reads and view writes sit in their own try with an empty catch, so a failing
     * step is skipped and the steps after it still run.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a "status" extra are ignored. So are values other than play, pause
        // and stop, which leave state at -1.
        String action = intent.getStringExtra("status");
        // Example: status "pause" gives state 1 and runs the pause branch. Status "resume" keeps
        // state -1 and reaches the empty default of the second switch.
        if (action != null) {
            // 0 = play, 1 = pause, 2 = stop
            int state = -1;
            // The hashCode switch only narrows the candidates. The equals check inside each case
            // decides, so a colliding string still falls through to state -1.
            switch (action.hashCode()) {
                // These constants are the String.hashCode values of the strings tested by equals
                // in each case. A constant and its string must change together, or that status
                // stops matching.
                case 3443508:
                    if (action.equals("play")) {
                        state = 0;
                    }
                    break;
                case 3540994:
                    if (action.equals("stop")) {
                        state = 2;
                    }
                    break;
                case 106440182:
                    if (action.equals("pause")) {
                        state = 1;
                    }
                    break;
                default:
                    break;
            }
            // Used by both the play and pause branches. It stays empty unless the current item
            // supplies an artwork URL, and an empty value never replaces urlimag.
            String currentArtwork = "";
            // Only states 0, 1 and 2 do any work, and every branch returns, so nothing runs after
            // this switch.
            switch (state) {
                case 0:
                    // Nothing is touched while relativeLayout is null.
                    if (this.activity.relativeLayout != null) {
                        // A play status is trusted only when the audio API reports playing.
                        // Otherwise the bar is hidden below.
                        if (this.activity.playlistManager != null && this.activity.playlistManager.getAudioApi() != null && this.activity.playlistManager.getAudioApi().isPlaying()) {
                            // The title view is written only for a non-empty title, so an item
                            // without one leaves the previous title on screen.
                            if (!(this.activity.playlistManager.getCurrentItem() == null || TextUtils.isEmpty(this.activity.playlistManager.getCurrentItem().getTitle()))) {
                                try {
                                    this.activity.textView.setText(this.activity.playlistManager.getCurrentItem().getTitle());
                                } catch (Exception e) {
                                }
                            }
                            // Album is only the fallback for the chapter line. A throwing getAlbum
                            // resets it to empty, and the fallback is then skipped.
                            String currentAlbum = "";
                            if (this.activity.playlistManager.getCurrentItem() != null) {
                                try {
                                    currentAlbum = this.activity.playlistManager.getCurrentItem().getAlbum();
                                } catch (Exception e) {
                                    currentAlbum = "";
                                }
                            }
                            // With no audio API, or when getTit throws, the title stays empty and
                            // the album is tried instead.
                            String currentTitle = "";
                            if (this.activity.playlistManager.getAudioApi() != null) {
                                try {
                                    currentTitle = this.activity.playlistManager.getAudioApi().getTit();
                                } catch (Exception e) {
                                    currentTitle = "";
                                }
                            }
                            // The chapter line prefers getTit() and falls back to the album. When
                            // both are empty, the previous text stays.
                            if (TextUtils.isEmpty(currentTitle)) {
                                if (!TextUtils.isEmpty(currentAlbum)) {
                                    try {
                                        this.activity.textViewGlava.setText(currentAlbum);
                                    } catch (Exception e2) {
                                    }
                                }
                            } else {
                                try {
                                    this.activity.textViewGlava.setText(currentTitle);
                                } catch (Exception e3) {
                                }
                            }
                            // The first artwork comes from the current item. Later broadcasts
                            // reload only when the URL differs, so repeated status broadcasts
                            // don't restart the load and crossfade.
                            if (TextUtils.isEmpty(this.activity.urlimag)) {
                                // urlimag takes the item's value even when that value is empty.
                                // The empty-URL path then runs again on the next broadcast.
                                if (this.activity.playlistManager.getCurrentItem() != null) {
                                    try {
                                        this.activity.urlimag = this.activity.playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception e4) {
                                    }
                                }
                                // Example: urlimag is empty and the item gives a URL, so the URL
                                // is stored and loaded. The next broadcast with the same URL takes
                                // the else branch and loads nothing.
                                if (!TextUtils.isEmpty(this.activity.urlimag)) {
                                    try {
                                        // Decoded at 132x132 px. A failed load shows the
                                        // music-note icon.
                                        Glide.with(this.activity).asBitmap().load(this.activity.urlimag).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.ic_music_note_white_48dp)).into(this.activity.imageViewStation);
                                    } catch (Exception e5) {
                                    }
                                }
                            } else {
                                // currentArtwork starts empty on every broadcast, so a missing
                                // item keeps it empty and skips the reload.
                                if (this.activity.playlistManager.getCurrentItem() != null) {
                                    try {
                                        currentArtwork = this.activity.playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception e7) {
                                    }
                                }
                                // An empty new URL never clears urlimag, so the old artwork stays
                                // when the item has none.
                                if (!(TextUtils.isEmpty(currentArtwork) || TextUtils.equals(currentArtwork, this.activity.urlimag))) {
                                    // urlimag is updated before the load, so a load that fails is
                                    // not retried on later broadcasts with the same URL.
                                    this.activity.urlimag = currentArtwork;
                                    try {
                                        Glide.with(this.activity).asBitmap().load(this.activity.urlimag).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.ic_music_note_white_48dp)).into(this.activity.imageViewStation);
                                    } catch (Exception e8) {
                                    }
                                }
                            }
                            // While playing, the button shows the pause icon and label.
                            this.activity.imageButton.setContentDescription("Пауза");
                            this.activity.imageButton.setImageResource(R.drawable.ic_pause_circle_filled_white_48dp);
                            // The bar is made visible only while currentplay is false. When it is
                            // true, visibility is left as it was.
                            if (!this.activity.currentplay) {
                                this.activity.relativeLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                            return;
                        }
                        this.activity.relativeLayout.setVisibility(View.GONE);
                        return;
                    }
                    return;
                // Pause differs from play only in the checks above the shared steps and in the
                // button it sets.
                case 1:
                    if (this.activity.relativeLayout != null) {
                        // Unlike play, pause does not check isPlaying. A playlist manager is
                        // enough.
                        if (this.activity.playlistManager != null) {
                            // The title, chapter and artwork steps repeat the play branch line for
                            // line. Keep both branches in step when changing either one.
                            if (!(this.activity.playlistManager.getCurrentItem() == null || TextUtils.isEmpty(this.activity.playlistManager.getCurrentItem().getTitle()))) {
                                try {
                                    this.activity.textView.setText(this.activity.playlistManager.getCurrentItem().getTitle());
                                } catch (Exception e) {
                                }
                            }
                            String currentAlbum = "";
                            if (this.activity.playlistManager.getCurrentItem() != null) {
                                try {
                                    currentAlbum = this.activity.playlistManager.getCurrentItem().getAlbum();
                                } catch (Exception e) {
                                    currentAlbum = "";
                                }
                            }
                            String currentTitle = "";
                            if (this.activity.playlistManager.getAudioApi() != null) {
                                try {
                                    currentTitle = this.activity.playlistManager.getAudioApi().getTit();
                                } catch (Exception e) {
                                    currentTitle = "";
                                }
                            }
                            if (TextUtils.isEmpty(currentTitle)) {
                                if (!TextUtils.isEmpty(currentAlbum)) {
                                    try {
                                        this.activity.textViewGlava.setText(currentAlbum);
                                    } catch (Exception e2) {
                                    }
                                }
                            } else {
                                try {
                                    this.activity.textViewGlava.setText(currentTitle);
                                } catch (Exception e3) {
                                }
                            }
                            // Same artwork rule as for play: take the URL once, then reload only
                            // on change.
                            if (TextUtils.isEmpty(this.activity.urlimag)) {
                                if (this.activity.playlistManager.getCurrentItem() != null) {
                                    try {
                                        this.activity.urlimag = this.activity.playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception e4) {
                                    }
                                }
                                if (!TextUtils.isEmpty(this.activity.urlimag)) {
                                    try {
                                        Glide.with(this.activity).asBitmap().load(this.activity.urlimag).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.ic_music_note_white_48dp)).into(this.activity.imageViewStation);
                                    } catch (Exception e5) {
                                    }
                                }
                            } else {
                                if (this.activity.playlistManager.getCurrentItem() != null) {
                                    try {
                                        currentArtwork = this.activity.playlistManager.getCurrentItem().getArtworkUrl();
                                    } catch (Exception e7) {
                                    }
                                }
                                if (!(TextUtils.isEmpty(currentArtwork) || TextUtils.equals(currentArtwork, this.activity.urlimag))) {
                                    this.activity.urlimag = currentArtwork;
                                    try {
                                        Glide.with(this.activity).asBitmap().load(this.activity.urlimag).transition(BitmapTransitionOptions.withCrossFade()).apply(new RequestOptions().override(132, 132).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.ic_music_note_white_48dp)).into(this.activity.imageViewStation);
                                    } catch (Exception e8) {
                                    }
                                }
                            }
                            // Same currentplay rule as for play.
                            if (!this.activity.currentplay) {
                                // The bar is set here before the button, the reverse of the play
                                // branch. Both steps always run, so the order does not change the
                                // result.
                                this.activity.relativeLayout.setVisibility(View.VISIBLE);
                            }
                            // While paused, the button shows the play icon and label.
                            this.activity.imageButton.setContentDescription("Плей");
                            // The icon and label change only when a playlist manager exists.
                            // Otherwise the bar is hidden and the button keeps its last state.
                            this.activity.imageButton.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);
                            return;
                        }
                        // A pause with no playlist manager hides the bar and changes nothing else.
                        this.activity.relativeLayout.setVisibility(View.GONE);
                        return;
                    }
                    return;
                // Stop neither clears urlimag nor resets the button. The next play or pause keeps
                // the last artwork and reloads only when the item's URL differs.
                case 2:
                    // Stop always hides the bar, whatever the playlist state.
                    if (this.activity.relativeLayout != null) {
                        this.activity.relativeLayout.setVisibility(View.GONE);
                        return;
                    }
                    return;
                // State -1 lands here and changes nothing.
                default:
                    return;
            }
        }
    }
}
