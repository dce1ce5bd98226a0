/*
 * Keeps one cached cover bitmap for the current artwork URL. updateImages drops the old cover as
 * soon as the URL changes and starts a 256 by 256 Glide load. When the load arrives and its URL is
 * still the current one, the bitmap is stored and onImageUpdated runs so the caller can redraw.
 * Until then, and whenever there is no URL, the getters return a bundled default drawable.
 */
package ru.calvinix.app.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import ru.calvinix.app.R;
import ru.calvinix.app.playlistcore.api.PlaylistItem;
import ru.calvinix.app.playlistcore.components.image.ImageProvider;

/**
 * The current book's cover for the notification and the media session, loaded with Glide from
 * the item's artwork URL; the listener runs once a cover has arrived.
 */
public class MediaImageProvider implements ImageProvider {

    private final Context context;
    private final Runnable onImageUpdated;
    private String artworkUrl;
    private Bitmap artwork;

    public MediaImageProvider(Context context, Runnable onImageUpdated) {
        this.context = context;
        this.onImageUpdated = onImageUpdated;
    }

    @Override
    public void updateImages(PlaylistItem playlistItem) {
        String url = playlistItem.getArtworkUrl();
        // The same URL as last time, two nulls included, keeps the cached cover and starts no new
        // load.
        if (TextUtils.equals(url, artworkUrl)) return;
        artworkUrl = url;
        artwork = null;
        if (TextUtils.isEmpty(url)) return;
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>(256, 256) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A slow load for a URL that has since been replaced is discarded, so an older
                // cover cannot overwrite a newer one.
                if (TextUtils.equals(url, artworkUrl)) {
                    artwork = resource;
                    onImageUpdated.run();
                }
            }

            // Nothing is released here; the bitmap stays in artwork until the URL changes.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public Bitmap getLargeNotificationImage() {
        // The default resource is decoded again on every call while no cover is loaded.
        return artwork != null ? artwork : BitmapFactory.decodeResource(context.getResources(), R.drawable.default_podcast_xhdpi);
    }

    @Override
    public Bitmap getRemoteViewArtwork() {
        return getLargeNotificationImage();
    }

    @Override
    public int getNotificationIconRes() {
        return R.drawable.ic_music_note_white_48dp;
    }

    @Override
    public int getRemoteViewIconRes() {
        return R.drawable.ic_music_note_white_48dp;
    }
}
