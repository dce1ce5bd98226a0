package ru.calvinix.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.calvinix.app.R;

/**
 * Speed slider listener. The slider's progress is an index into val$arrayList, and each entry is
 * read as a Float speed.
 */
public class AudioPlayerTestNew$1 implements SeekBar.OnSeekBarChangeListener {
    public final AudioPlayerTestNew this$0;
    public final ArrayList val$arrayList;
    public final String val$finalJkjkjk;
    public final TextView val$textView;

    public AudioPlayerTestNew$1(AudioPlayerTestNew this$0, ArrayList arrayList, String str, TextView textView) {
        this.this$0 = this$0;
        this.val$arrayList = arrayList;
        this.val$finalJkjkjk = str;
        this.val$textView = textView;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only a change of index counts. positionspeed is shared with the speed spinner listener,
        // so if the spinner already picked this index, nothing happens here.
        if (progress != this.this$0.positionspeed) {
            this.this$0.positionspeed = progress;
            try {
                // If the index is out of range or the entry is not a Float, speed keeps its
                // previous value.
                this.this$0.speed = ((Float) this.val$arrayList.get(progress)).floatValue();
            } catch (Exception e) {
            }
            // A speed of zero or less is never saved or applied, but the label at the end is still
            // rewritten.
            if (this.this$0.speed > 0.0f) {
                // bookFolderTemp is filled only while it is empty: trimmed bookFolder plus a
                // newline.
                if (!TextUtils.isEmpty(this.this$0.bookFolder) && TextUtils.isEmpty(this.this$0.bookFolderTemp)) {
                    this.this$0.bookFolderTemp = this.this$0.bookFolder.trim() + "\n";
                }
                // The speed is stored under "<bookFolder>_speed". If bookFolder is empty, the
                // bookFolderTemp key is used instead. Nothing is stored unless savespeed is on.
                if (this.this$0.savespeed && this.this$0.sPref != null && this.this$0.bookFolder != null && !this.this$0.bookFolder.isEmpty()) {
                    this.this$0.sPref.edit().putFloat(this.this$0.bookFolder + "_speed", this.this$0.speed).apply();
                } else if (this.this$0.savespeed && this.this$0.sPref != null && this.this$0.bookFolderTemp != null && !this.this$0.bookFolderTemp.isEmpty()) {
                    this.this$0.sPref.edit().putFloat(this.this$0.bookFolderTemp + "_speed", this.this$0.speed).apply();
                }
                // The player only gets the new speed when PlayorPause is set and a current item is
                // playing. Otherwise the speed is saved but not applied, and a toast is shown.
                if (!this.this$0.PlayorPause || this.this$0.playlistManager == null || this.this$0.playlistManager.getAudioApi() == null || this.this$0.playlistManager.getCurrentItem() == null || !this.this$0.playlistManager.getAudioApi().isPlaying()) {
                    Toast toast = Toast.makeText(this.this$0.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        // Any failure while restyling the toast is ignored, and the toast is still
                        // shown.
                        TextView vTextView = toast.getView().findViewById(android.R.id.message);
                        View vView = toast.getView();
                        if (!(vTextView == null || vView == null)) {
                            vTextView.setTextColor(Color.WHITE);
                            try {
                                // setTextAlignment exists only from API 17.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    vTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                }
                            } catch (Exception e2) {
                            }
                            vView.setBackgroundColor(Color.parseColor("#3F51B5"));
                        }
                    } catch (Exception e3) {
                    }
                    toast.show();
                } else {
                    try {
                        this.this$0.playlistManager.getAudioApi().chnageSpeed(this.this$0.speed, this.this$0.bookFolder);
                    } catch (Exception e4) {
                    }
                    try {
                        this.this$0.textSpeed.setText("x " + this.this$0.speed);
                    } catch (Exception e5) {
                    }
                }
            }
            // With no format string, a fixed text is used. Example: with "%.2f" and speed 1.5, the
            // label shows "1.50". A format that rejects a float leaves the label unchanged.
            if (TextUtils.isEmpty(this.val$finalJkjkjk)) {
                this.val$textView.setText("Текущая скорость - " + this.this$0.speed);
            } else {
                try {
                    this.val$textView.setText(String.format(this.val$finalJkjkjk, new Object[]{Float.valueOf(this.this$0.speed)}));
                } catch (Exception e7) {
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
