/*
 * Glide request listener for one RecyclerAdapterBooks UserViewHolderNew row: when that row's
 * bitmap request ends, by failure or success, a still-visible progress bar is set to gone. It
 * never consumes the event, so Glide still updates the target.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Same progress bar handling as the listeners for the other book holder, but bound to the holder
 * that adds a short description view.
 */
public class BooksNewImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooks adapter;
    /**
     * The row whose progressBar both callbacks check and hide.
     */
    public final RecyclerAdapterBooks.UserViewHolderNew viewHolder;

    public BooksNewImageListener(RecyclerAdapterBooks adapter, RecyclerAdapterBooks.UserViewHolderNew userViewHolderNew) {
        this.adapter = adapter;
        this.viewHolder = userViewHolderNew;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object o, Target<Bitmap> target, boolean b) {
        // Changes the bar only when it is visible, hiding it with gone.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
        // Same visibility check as onLoadFailed: a bar that is already gone or invisible is left
        // as it is, and false is still returned.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        // Returning false leaves the target to receive the bitmap as usual.
        return false;
    }
}
