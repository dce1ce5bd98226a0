package ru.calvinix.app.fragment;

import android.os.AsyncTask;

import ru.calvinix.app.helper.Navigator;

public class AudioPlayerTestNew$send extends AsyncTask<Void, Void, Void> {
    public final AudioPlayerTestNew player;

    AudioPlayerTestNew$send(AudioPlayerTestNew player) {
        this.player = player;
        nav = Navigator.getInstance(player.content);
    }

    public final Navigator nav;

    @Override
    public Void doInBackground(Void... arg0) {
        // Fire-and-forget request. Failures are swallowed and the response is ignored.
        try {
            player.http = player.http.trim();
            // Relative paths get the site host prefixed. Absolute URLs are kept as they are.
            if (player.http.startsWith("/")) {
                player.http = "https://pda.izib.uk" + player.http;
            }

            String url = player.http.toString() + "/play.ajax";
            nav.get(url);
        } catch (Exception e) {
        }
        return null;
    }
}
