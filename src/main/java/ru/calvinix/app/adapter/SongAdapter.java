/*
 * Builds one AdapterView row per title and styles it by the href at the same index. Rows whose
 * href starts with http and differs from currenthttp are blue and clickable, the row matching
 * currenthttp is white, and rows without a link are black, some of them as centered headings. A
 * click may first show the interstitial ad taken from MainActivity. It then replaces the view in
 * fragment_container with an AudioPlayerTestNew that receives the row's href and title.
 */
package ru.calvinix.app.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.fragment.AudioPlayerTestNew;
import ru.calvinix.app.utils.Apps;

public class SongAdapter extends BaseAdapter {
    /**
     * Raw lists read in parallel. getView casts each element to String, so a non-String entry
     * throws ClassCastException. arrayHref needs at least as many entries as arrayTitle, which
     * alone sets getCount.
     */
    public ArrayList arrayTitle;
    public ArrayList arrayHref;
    public final LayoutInflater songInf;
    public final FragmentManager fragmentManager;
    public InterstitialAd mInterstitialAd;
    public String currenthttp;

    public SongAdapter(String currenthttp, FragmentManager fragmentManager, FragmentActivity activity, ArrayList arrayTitle, ArrayList arrayHref) {
        this.arrayTitle = arrayTitle;
        this.arrayHref = arrayHref;
        songInf = LayoutInflater.from(activity);
        this.fragmentManager = fragmentManager;
        // Removes every double quote and « » before the value is compared with hrefs; for example,
        // «abc» becomes abc. A null argument makes replaceAll throw, the catch then stores null,
        // and since no href equals null, every http row becomes clickable.
        try {
            this.currenthttp = currenthttp.replaceAll("[\"«»]", "");
        }
        catch (Exception e)
        {
            this.currenthttp=currenthttp;
        }
        // Only a MainActivity supplies the ad. With any other activity the cast fails, the
        // exception is swallowed and mInterstitialAd stays null, so clicks open the player without
        // an ad.
        try{
            mInterstitialAd = ((MainActivity) activity).getmInterstitialAd();}
        catch (Exception e){}
    }

    @Override
    public int getCount() {
        return arrayTitle.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayTitle.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        //map to song layout
        LinearLayout songLay = null;
        // convertView is never reused; each call inflates a new row from R.layout.song.
        if (songInf != null) {
            songLay = (LinearLayout) songInf.inflate(R.layout.song, parent, false);

            //get title view
            TextView songView = songLay.findViewById(R.id.song_title);

            final String title = (String) arrayTitle.get(position);
            final String href = (String) arrayHref.get(position);
            songView.setText(title);
            // A null title or href skips all styling below except the white shadow in the final
            // branch.
            if (href != null && title != null) {
                if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                    songView.setText(title);
                    // The row whose href equals the stripped currenthttp gets no listener, so
                    // tapping it does nothing.
                    if (!href.equals(this.currenthttp)) {
                        songView.setTextSize(16f);
                        songView.setTextColor(Color.BLUE);
                        songView.setOnClickListener(v -> {
                            // The ad is shown only if it exists, has finished loading and Apps.pay
                            // is false; the player transaction below runs whether or not the ad
                            // appears.
                            if (mInterstitialAd != null) {
                                if (mInterstitialAd.isLoaded()) {
                                    if (!Apps.pay) {
                                        mInterstitialAd.show();
                                    }
                                }
                            }
                            Bundle arguments = new Bundle();
                            arguments.putBoolean("bookseria", true);
                            arguments.putString("href", href);
                            arguments.putString("title", title);
                            Fragment playerFragment = new AudioPlayerTestNew();
                            playerFragment.setArguments(arguments);
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity saved its state, though the change can then be lost on
                            // restore. The tag "playerbook" is what findFragmentByTag looks up.
                            fragmentManager.beginTransaction().replace(R.id.fragment_container, playerFragment, "playerbook").commitAllowingStateLoss();
                        });
                    } else {
                        songView.setTextSize(16f);
                        songView.setTextColor(Color.WHITE);
                        try {
                            songView.setShadowLayer(3, 0, 0, Color.BLACK);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // For rows without an http link, a title containing a colon is shown as a
                    // centered 18sp heading.
                    if (title.contains(":")) {
                        songView.setGravity(Gravity.CENTER);
                        songView.setTextColor(Color.BLACK);
                        songView.setTextSize(18f);
                        try {
                            songView.setShadowLayer(3, 0, 0, Color.WHITE);
                        } catch (Exception ignored) {
                        }
                    }
                    else {
                        // Case-insensitive match on the three keywords. For example, "Другие
                        // варианты" gets ": " appended and heading style. A title with "цикл" but
                        // not "серия" enters here, fails the inner test and keeps only the text
                        // set earlier with the layout's default styling.
                        if (title.toLowerCase().contains("цикл") || title.toLowerCase().contains("серия") || title.toLowerCase().contains("другие варианты")) {
                            if (title.toLowerCase().contains("другие варианты")) {
                                songView.setText(title + ": ");
                                songView.setTextSize(18f);
                                songView.setTextColor(Color.BLACK);
                                songView.setGravity(Gravity.CENTER);
                                try {
                                    songView.setShadowLayer(3, 0, 0, Color.WHITE);
                                } catch (Exception ignored) {
                                }
                            } else {
                                // Both keywords must appear. The colon test always passes here
                                // because titles with a colon were taken by the earlier branch.
                                if (title.toLowerCase().contains("цикл") && title.toLowerCase().contains("серия") && !title.contains(":")) {
                                    songView.setText(title + ": ");
                                    songView.setTextSize(18f);
                                    songView.setTextColor(Color.BLACK);
                                    songView.setGravity(Gravity.CENTER);
                                    try {
                                        songView.setShadowLayer(3, 0, 0, Color.WHITE);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Any other plain title: 16sp black with a white shadow, not centered.
                            songView.setText(title);
                            songView.setTextSize(16f);
                            songView.setTextColor(Color.BLACK);
                            try {
                                songView.setShadowLayer(3, 0, 0, Color.WHITE);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else {
                try {
                    songView.setShadowLayer(3, 0, 0, Color.WHITE);
                } catch (Exception ignored) {
                }
            }
        }
        return songLay;
    }

}
