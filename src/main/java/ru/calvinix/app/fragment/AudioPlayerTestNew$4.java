package ru.calvinix.app.fragment;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.calvinix.app.R;

/**
 * Speed spinner listener. Entries of val$arrayListSpeed are strings that are trimmed and parsed,
 * so " 1.25 " becomes 1.25.
 */
public class AudioPlayerTestNew$4 implements AdapterView.OnItemSelectedListener {
    public final AudioPlayerTestNew this$0;
    public final ArrayList val$arrayListSpeed;

    public AudioPlayerTestNew$4(AudioPlayerTestNew this$0, ArrayList arrayList) {
        this.this$0 = this$0;
        this.val$arrayListSpeed = arrayList;
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // positionspeed is shared with the speed slider listener. Picking the index the slider
        // already set is ignored.
        if (this.this$0.positionspeed != position) {
            this.this$0.positionspeed = position;
            try {
                // An entry that is missing or cannot be parsed leaves speed unchanged.
                this.this$0.speed = Float.parseFloat(((String) this.val$arrayListSpeed.get(position)).trim());
            } catch (Exception e) {
            }
            if (this.this$0.speed > 0.0f) {
                if (!TextUtils.isEmpty(this.this$0.bookFolder) && TextUtils.isEmpty(this.this$0.bookFolderTemp)) {
                    // bookFolderTemp is set only once, while it is empty.
                    this.this$0.bookFolderTemp = this.this$0.bookFolder.trim() + "\n";
                }
                // The key is "<bookFolder>_speed". If bookFolder is empty, the bookFolderTemp key
                // is used. This only happens when savespeed is on.
                if (this.this$0.savespeed && this.this$0.sPref != null && this.this$0.bookFolder != null && !this.this$0.bookFolder.isEmpty()) {
                    this.this$0.sPref.edit().putFloat(this.this$0.bookFolder + "_speed", this.this$0.speed).apply();
                } else if (this.this$0.savespeed && this.this$0.sPref != null && this.this$0.bookFolderTemp != null && !this.this$0.bookFolderTemp.isEmpty()) {
                    this.this$0.sPref.edit().putFloat(this.this$0.bookFolderTemp + "_speed", this.this$0.speed).apply();
                }
                // If nothing is playing, the speed stays saved but unapplied. The toast is the
                // only feedback, and the return skips the player and label updates.
                if (!this.this$0.PlayorPause || this.this$0.playlistManager == null || this.this$0.playlistManager.getAudioApi() == null || this.this$0.playlistManager.getCurrentItem() == null || !this.this$0.playlistManager.getAudioApi().isPlaying()) {
                    Toast toast = Toast.makeText(this.this$0.content, R.string.start_playback_first, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        TextView vTextView = toast.getView().findViewById(android.R.id.message);
                        View vView = toast.getView();
                        if (!(vTextView == null || vView == null)) {
                            vTextView.setTextColor(Color.WHITE);
                            try {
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
                    return;
                }
                try {
                    // chnageSpeed always receives bookFolder, even when the save above used the
                    // bookFolderTemp key.
                    this.this$0.playlistManager.getAudioApi().chnageSpeed(this.this$0.speed, this.this$0.bookFolder);
                } catch (Exception e4) {
                }
                try {
                    this.this$0.textSpeed.setText("x " + this.this$0.speed);
                } catch (Exception e5) {
                }
            }
        }
    }

    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
