/*
 * Turns status broadcasts from playback into updates on the AudioPlayerTestNew fragment it holds:
 * the subtitle and artwork, the volume bar, play/pause flags, the loading state through
 * doneLoading, and a restored resume position. Most branches act only while fragment.oldTitle
 * equals fragment.newTitle. On pause, stop and error, the current item's title, position, duration
 * and playlist index go to shared preferences under keys built from its book folder. On finish,
 * the book is marked finished and the next one is located in arrayHrev or arrayTitle, then opened
 * at once, or left for later through loadnex and loadpage when the fragment is hidden. Exceptions
 * from most player and view calls are swallowed, so one failed call does not stop the rest of a
 * branch.
 */
package ru.calvinix.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;

import ru.calvinix.app.R;
import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.playlistcore.data.PlaylistItemChange;

/**
 * Has no state of its own; it reads and writes the fragment's public fields directly, so those
 * fields must be set up before the receiver is registered. oldTitle in particular must be
 * non-null, because equals is called on it outside any try.
 */
public class PlayerStatusReceiver extends BroadcastReceiver {
    /**
     * Fragment whose fields every branch reads and changes.
     */
    public final AudioPlayerTestNew fragment;
    public PlayerStatusReceiver(AudioPlayerTestNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a "status" extra, or with a status no case names, is ignored.
        String s = intent.getStringExtra("status");
        if (s != null) {
            switch (s) {
                case "metachange":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        if (fragment.playlistManager != null && fragment.playlistManager.getAudioApi() != null) {
                            // Starts empty so that a failed read skips the subtitle update below
                            // instead of writing a partial string.
                            String tit = "";
                            try {
                                tit = fragment.playlistManager.getAudioApi().getTit();
                            } catch (Exception ignored) {
                            }
                            Bitmap bit = null;
                            try {
                                bit = fragment.playlistManager.getAudioApi().getBit();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(tit) && fragment.songList != null && fragment.songList.size() > 0) {
                                if (fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                                    try {
                                        // The counter is whatever getId returns for the current
                                        // item, followed by the list size, e.g. id 3 with 12 songs
                                        // gives "Title (3 из 12)".
                                        fragment.subtitleTextView.setText(tit + " (" + fragment.playlistManager.getCurrentItem().getId() + " из " + fragment.songList.size() + ")");
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    try {
                                        // Without a current item the counter comes from
                                        // selectedPosition, which is 0-based: selectedPosition 2
                                        // with 12 songs shows "(3 из 12)".
                                        fragment.subtitleTextView.setText(tit + " (" + (fragment.selectedPosition + 1) + " из " + fragment.songList.size() + ")");
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // This is a reference comparison, so artwork is reloaded only when a
                            // different Bitmap object arrives. bitmapOld is updated before the
                            // load, so a load that fails is not retried for the same bitmap.
                            if (bit != null && fragment.bitmapOld != bit) {
                                fragment.bitmapOld = bit;
                                try {
                                    fragment.glide.load(bit).error(R.drawable.light_noimage).into(fragment.artworkView);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    break;
                case "reward":
                    fragment.revard = true;
                    break;
                case "changevolume":
                    if (fragment.seekBarVolume != null && fragment.audioManager != null) {
                        try {
                            // The max is set before the progress because a SeekBar clamps progress
                            // to its current max.
                            fragment.seekBarVolume.setMax(fragment.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                            fragment.seekBarVolume.setProgress(fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case "play":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        // starter marks the first play; it is cleared right away, so this branch
                        // runs once until something sets starter again. It restores saveprogres,
                        // while the other branch restores currentprogres.
                        if (fragment.starter) {
                            // Rewind amount in milliseconds, used only when the playback
                            // preference turns addsec on.
                            int sec = 10000;
                            boolean addsec = false;
                            fragment.starter = false;
                            // The saved speed is applied only while oneclickspeed is 0. It is then
                            // set to 1 even if chnageSpeed threw, so later play events never
                            // reapply it.
                            if (fragment.savespeed && fragment.oneclickspeed == 0) {
                                try {
                                    fragment.playlistManager.getAudioApi().chnageSpeed(fragment.speed, fragment.bookFolder);
                                } catch (Exception e) {
                                }
                                fragment.oneclickspeed = 1;
                            }
                            if (fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                                fragment.doneLoading(true);
                            }
                            // Restore only when onsaveProg is 1, a positive saved position exists
                            // and clickbutton is set. onsaveProg becomes 2 afterwards, so the seek
                            // happens once.
                            if (fragment.onsaveProg == 1 && fragment.saveprogres > 0 && fragment.clickbutton) {
                                fragment.clickbutton = false;
                                // Optional rewind on resume: stored in seconds, the default is already in milliseconds
                                if (fragment.sPref != null && fragment.sPref.getBoolean("playback", false)) {
                                    sec = fragment.sPref.getInt("backsec", 10000);
                                    // backsec 15 becomes 15000 ms. A stored or default 10000 is
                                    // kept as milliseconds, and values of 0 or below are left as
                                    // they are.
                                    if (sec != 10000 && sec > 0) {
                                        sec = sec * 1000;
                                    }
                                    addsec = true;
                                }
                                // saveprogres 95000 with sec 15000 seeks to 80000, and saveprogres
                                // 5000 seeks to 0. A value exactly equal to sec matches neither
                                // test and is left unchanged.
                                if (addsec && fragment.saveprogres > sec) {
                                    fragment.saveprogres = fragment.saveprogres - sec;
                                } else if (addsec && fragment.saveprogres < sec) {
                                    fragment.saveprogres = 0;
                                }
                                if (fragment.playlistManager != null)
                                    fragment.playlistManager.invokeSeekEnded(fragment.saveprogres);
                                fragment.onsaveProg = 2;
                            }
                            // PlayorPause true records the playing state, which pause, stop and
                            // finish set back to false.
                            fragment.PlayorPause = true;
                        } else {
                            // Later play events: starter is not touched, and the restore uses
                            // currentprogres.
                            int sec = 10000;
                            boolean addsec = false;
                            if (fragment.savespeed && fragment.oneclickspeed == 0) {
                                try {
                                    fragment.playlistManager.getAudioApi().chnageSpeed(fragment.speed, fragment.bookFolder);
                                } catch (Exception e) {
                                }
                                fragment.oneclickspeed = 1;
                            }
                            if (fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                                fragment.doneLoading(true);
                            }
                            // Unlike the first branch, this one has no positive-progress check, so
                            // a currentprogres of 0 still seeks to 0 and moves onsaveProg to 2.
                            if (fragment.onsaveProg == 1 && fragment.clickbutton) {
                                fragment.clickbutton = false;
                                if (fragment.sPref != null && fragment.sPref.getBoolean("playback", false)) {
                                    sec = fragment.sPref.getInt("backsec", 10000);
                                    if (sec != 10000 && sec > 0) {
                                        sec = sec * 1000;
                                    }
                                    addsec = true;
                                }
                                if (addsec && fragment.currentprogres > sec) {
                                    fragment.currentprogres = fragment.currentprogres - sec;
                                } else if (addsec && fragment.currentprogres < sec) {
                                    fragment.currentprogres = 0;
                                }
                                if (fragment.playlistManager != null)
                                    fragment.playlistManager.invokeSeekEnded(fragment.currentprogres);
                                fragment.onsaveProg = 2;
                            }

                            fragment.PlayorPause = true;
                        }
                        // Cleared whether or not a restore happened, so a later play event does
                        // not seek again.
                        fragment.clickbutton = false;
                    }
                    break;
                case "seeking":
                case "retrieving":
                case "preparing":
                    // These three statuses all show the loading state through restartLoading.
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        fragment.restartLoading();
                    }
                    break;
                case "pause":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        fragment.PlayorPause = false;
                        if (fragment.sPref != null) {
                            String bookfold = "";
                            try {
                                // The whole chain is in a try, so a missing manager or item leaves
                                // bookfold empty and nothing is saved.
                                bookfold = fragment.playlistManager.getCurrentItem().getBookFolder();
                            } catch (Exception ignored) {
                            }
                            // Keys share the folder prefix, e.g. folder "abc" gives
                            // "abc_songPosit", "abc_songDur" and "abc_songList". "saved_text" has
                            // no prefix, so only the last title saved from any book is kept.
                            if (bookfold != null && !bookfold.isEmpty()) {
                                MediaItem itein = null;
                                try {
                                    itein = fragment.playlistManager.getCurrentItem();
                                } catch (Exception ignored) {
                                }
                                if (itein != null) {
                                    try {
                                        fragment.sPref.edit().putString("saved_text", itein.getTitle()).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                                long savposit = 0;
                                try {
                                    savposit = fragment.playlistManager.getCurrentProgress().getPosition();
                                } catch (Exception ignored) {
                                }
                                // Only a positive position is written, so a 0 read after a failure
                                // does not overwrite the stored one. The int cast holds values up
                                // to Integer.MAX_VALUE ms, about 24.8 days.
                                if (savposit > 0) {
                                    try {
                                        // Each value is written through its own editor and apply,
                                        // so one failing put does not stop the others.
                                        fragment.sPref.edit().putInt(bookfold + "_songPosit", (int) savposit).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                                long savdur = 0;
                                try {
                                    savdur = fragment.playlistManager.getCurrentProgress().getDuration();
                                } catch (Exception ignored) {
                                }
                                if (savdur > 0) {
                                    try {
                                        fragment.sPref.edit().putInt(bookfold + "_songDur", (int) savdur).apply();
                                    } catch (Exception ignored) {
                                    }
                                }

                                try {
                                    // The playlist index is written even when it is 0; if reading
                                    // it throws, nothing is written.
                                    fragment.sPref.edit().putInt(bookfold + "_songList", fragment.playlistManager.getCurrentPosition()).apply();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Here the loading state is cleared only when a current item exists,
                        // whereas stop calls doneLoading(false) unconditionally.
                        if (fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                            fragment.doneLoading(false);
                        }
                    }
                    break;
                case "stop":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        fragment.PlayorPause = false;
                        // The null checks in this condition let getBookFolder be called outside a
                        // try.
                        if (fragment.sPref != null && fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                            String bookfold = fragment.playlistManager.getCurrentItem().getBookFolder();
                            if (bookfold != null && !bookfold.isEmpty()) {
                                MediaItem itein = null;
                                try {
                                    itein = fragment.playlistManager.getCurrentItem();
                                } catch (Exception ignored) {
                                }
                                if (itein != null) {
                                    try {
                                        fragment.sPref.edit().putString("saved_text", itein.getTitle()).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                                long savposit = 0;
                                try {
                                    savposit = fragment.playlistManager.getCurrentProgress().getPosition();
                                } catch (Exception ignored) {
                                }
                                if (savposit > 0) {
                                    try {
                                        fragment.sPref.edit().putInt(bookfold + "_songPosit", (int) savposit).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                                long savdur = 0;
                                try {
                                    savdur = fragment.playlistManager.getCurrentProgress().getDuration();
                                } catch (Exception ignored) {
                                }
                                if (savdur > 0) {
                                    try {
                                        fragment.sPref.edit().putInt(bookfold + "_songDur", (int) savdur).apply();
                                    } catch (Exception ignored) {
                                    }
                                }
                                try {
                                    fragment.sPref.edit().putInt(bookfold + "_songList", fragment.playlistManager.getCurrentPosition()).apply();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Unlike pause, this call has no item guard.
                        fragment.doneLoading(false);
                    }
                    break;
                case "error":
                    // Saves the same values as stop, but without the title guard and without
                    // changing PlayorPause or the loading state.
                    if (fragment.sPref != null && fragment.playlistManager != null && fragment.playlistManager.getCurrentItem() != null) {
                        String bookfold = fragment.playlistManager.getCurrentItem().getBookFolder();
                        if (bookfold != null && !bookfold.isEmpty()) {
                            MediaItem itein = null;
                            try {
                                itein = fragment.playlistManager.getCurrentItem();
                            } catch (Exception ignored) {
                            }
                            if (itein != null) {
                                try {
                                    fragment.sPref.edit().putString("saved_text", itein.getTitle()).apply();
                                } catch (Exception ignored) {
                                }
                            }
                            long savposit = 0;
                            try {
                                savposit = fragment.playlistManager.getCurrentProgress().getPosition();
                            } catch (Exception ignored) {
                            }
                            if (savposit > 0) {
                                try {
                                    fragment.sPref.edit().putInt(bookfold + "_songPosit", (int) savposit).apply();
                                } catch (Exception ignored) {
                                }
                            }
                            long savdur = 0;
                            try {
                                savdur = fragment.playlistManager.getCurrentProgress().getDuration();
                            } catch (Exception ignored) {
                            }
                            if (savdur > 0) {
                                try {
                                    fragment.sPref.edit().putInt(bookfold + "_songDur", (int) savdur).apply();
                                } catch (Exception ignored) {
                                }
                            }
                            try {
                                fragment.sPref.edit().putInt(bookfold + "_songList", fragment.playlistManager.getCurrentPosition()).apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                case "finish":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        // The finished marker uses fragment.bookFolder, not the current item's
                        // folder.
                        if (fragment.sPref != null && !TextUtils.isEmpty(fragment.bookFolder)) {
                            try {
                                fragment.sPref.edit().putString(fragment.bookFolder + "_finish", "ok").apply();
                            } catch (Exception ignored) {
                            }
                        }
                        fragment.finish = true;
                        fragment.PlayorPause = false;
                        fragment.doneLoading(false);
                        // Auto-advance needs a URL and a title, plus at least one non-empty lookup
                        // list.
                        if (!TextUtils.isEmpty(fragment.http) && !TextUtils.isEmpty(fragment.title) && (!fragment.arrayHrev.isEmpty() || !fragment.arrayTitle.isEmpty())) {
                            int index = 0;
                            boolean find = false;
                            // Linear search for the current URL: index ends at the matching entry,
                            // or at arrayHrev.size() when nothing matches.
                            for (String s1 : fragment.arrayHrev) {
                                if (s1.equals(fragment.http)) {
                                    find = true;
                                    break;
                                }
                                index = index + 1;
                            }
                            int pos = -1;

                            int index2 = 0;
                            if (find) {
                                pos = index;
                            }
                            // Strip the narrator suffix and up to two short numbering prefixes before searching by title
                            String titlesearch = fragment.title;
                            if (!TextUtils.isEmpty(fragment.deklamator)) {
                                try {
                                    titlesearch = titlesearch.replace("(читает " + fragment.deklamator + ")", "").trim();
                                } catch (Exception ignored) {
                                }
                            }
                            // Any failure here leaves t_pos at 0, which the check below then
                            // treats as a prefix ending at index 0.
                            int t_pos = 0;
                            try {
                                t_pos = titlesearch.indexOf(".");
                            } catch (Exception ignored) {
                            }
                            try {


                                // A dot in the first three characters counts as a prefix, and
                                // substring skips the dot plus one more character: "1. Name" has
                                // its dot at 1 and becomes "Name". A title like "Dr. X" is cut to
                                // "X". If the string is too short, substring throws and the title
                                // is kept.
                                if (t_pos >= 0 && t_pos < 3) {

                                    titlesearch = titlesearch.substring(t_pos + 2);
                                }
                            } catch (Exception ignored) {
                            }
                            // The second pass removes a second prefix, e.g. "1. 2. Name" becomes
                            // "Name".
                            try {
                                t_pos = 0;
                                try {
                                    t_pos = titlesearch.indexOf(".");
                                } catch (Exception ignored) {
                                }
                                if (t_pos >= 0 && t_pos < 3) {
                                    titlesearch = titlesearch.substring(t_pos + 2);
                                }
                            } catch (Exception ignored) {
                            }
                            // If stripping emptied the title, the search uses the full title
                            // instead.
                            if (TextUtils.isEmpty(titlesearch)) {
                                titlesearch = fragment.title;
                            } else {
                                titlesearch = titlesearch.trim();
                            }
                            // Title search runs only when the URL was not found.
                            if (pos == -1) {
                                boolean partial = false;
                                for (String s1 : fragment.arrayTitle) {
                                    if (s1.equals(titlesearch)) {
                                        pos = index2;
                                        break;
                                    }
                                    // A partial match without either marker word gives the
                                    // matching entry's own index. A partial match that contains
                                    // the narrator word increments first, so a match at 4 gives 5.
                                    // Entries containing "Серия" but not the narrator word are
                                    // passed over.
                                    if (s1.contains(titlesearch) && !s1.contains("Серия") && !s1.contains("читает")) {
                                        partial = true;
                                        break;
                                    }
                                    if (s1.contains(titlesearch) && s1.contains("читает")) {
                                        index2 = index2 + 1;
                                        partial = true;
                                        break;
                                    }
                                    index2 = index2 + 1;
                                }
                                // When the loop ends without any match, partial stays false and
                                // pos stays -1.
                                if (pos == -1 && partial) {
                                    pos = index2;
                                }
                            }
                            // The next index is checked against arrayHrev even when pos came from
                            // arrayTitle: pos 3 with 5 entries opens 4, while pos 4 does nothing.
                            if (pos != -1 && pos + 1 < fragment.arrayHrev.size()) {
                                if (fragment.isVisible()) {
                                    fragment.OpenNext(pos + 1);
                                } else {
                                    // When hidden, loadpage stores pos itself, not pos + 1.
                                    fragment.loadnex = true;
                                    fragment.loadpage = pos;
                                }
                            }
                        }
                    }
                    break;
                case "itemchange":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        // shouldSetDuration is only raised here, for the fragment to act on.
                        fragment.shouldSetDuration = true;
                        if (fragment.playlistManager != null) {
                            // Without a current change, the subtitle falls back to songList at
                            // selectedPosition, and an out-of-range index throws and is ignored.
                            // The counter is 1-based, like the others.
                            PlaylistItemChange change = fragment.playlistManager.getCurrentItemChange();
                            if (change != null) {
                                // Delegates to onPlaylistItemChanged with the item cast to
                                // MediaItem and the manager's next/previous flags.
                                fragment.onPlaylistItemChanged((MediaItem) change.getCurrentItem(), change.getHasNext(), change.getHasPrevious());
                            } else if (fragment.songList != null && fragment.songList.size() > 0) {
                                try {
                                    fragment.subtitleTextView.setText(fragment.songList.get(fragment.selectedPosition).getTitle() + " (" + (fragment.selectedPosition + 1) + " из " + fragment.songList.size() + ")");
                                } catch (Exception ignored) {
                                }
                            }
                        } else if (fragment.songList != null && fragment.songList.size() > 0) {
                            try {
                                fragment.subtitleTextView.setText(fragment.songList.get(fragment.selectedPosition).getTitle() + " (" + (fragment.selectedPosition + 1) + " из " + fragment.songList.size() + ")");
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    break;
                case "finishtime":
                    if (fragment.oldTitle.equals(fragment.newTitle)) {
                        // The remaining timer text is shown only when timText is positive and the
                        // view exists. time is decremented but never goes below 0.
                        if (fragment.timText > 0 && fragment.TextTimer != null) {
                            fragment.TextTimer.setText(fragment.formatMs(fragment.timText));
                        }
                        if (fragment.time > 0) {
                            fragment.time = fragment.time - 1;
                        }
                        fragment.finishtime = true;
                        fragment.tempText = 0;
                        // Resets the timer state: the timer is marked finished and closed, and
                        // tempText is reset to 0.
                        fragment.timerOpen = false;
                    }
                    break;
            }
        }
    }
}
