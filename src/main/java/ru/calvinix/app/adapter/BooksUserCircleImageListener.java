/*
 * Glide listener for a RecyclerAdapterBooks UserViewHolder row. Whichever way the bitmap request
 * ends, a visible progress bar of that row is set to gone, and false is always returned so Glide
 * carries on with its own handling of the target.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the row's progress bar when the bitmap request finishes, on failure and on success alike.
 */
public class BooksUserCircleImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooks adapter;
    /**
     * The holder whose progressBar the callbacks read and change; it is fixed at construction.
     */
    public final RecyclerAdapterBooks.UserViewHolder viewHolder;

    public BooksUserCircleImageListener(RecyclerAdapterBooks adapter, RecyclerAdapterBooks.UserViewHolder userViewHolder) {
        this.adapter = adapter;
        this.viewHolder = userViewHolder;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
        // Acts only while the bar is visible; it is then set to gone.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
        // A bar that is not visible is left as it is; the result is false on both paths.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        // False keeps Glide's own delivery of the bitmap to the target.
        return false;
    }
}
