/*
 * Glide listener bound to one RecyclerAdapterBooks UserViewHolder: when its bitmap request fails
 * or delivers, the row's progress bar is hidden if it is still visible. Both callbacks return
 * false, so the listener never takes over the target's update.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides a book row's progress bar once its bitmap request ends, whether it failed or produced a
 * bitmap.
 */
public class BooksUserImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooks adapter;
    /**
     * The row whose progressBar is checked and hidden by both callbacks.
     */
    public final RecyclerAdapterBooks.UserViewHolder viewHolder;

    public BooksUserImageListener(RecyclerAdapterBooks adapter, RecyclerAdapterBooks.UserViewHolder userViewHolder) {
        this.adapter = adapter;
        this.viewHolder = userViewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object o, Target<Bitmap> target, boolean b) {
        // The bar is changed only while visible.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        // Returning false lets Glide go on to its normal handling of the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
        // An already hidden bar is not touched; either way Glide gets false and sets the bitmap on
        // the target itself.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
