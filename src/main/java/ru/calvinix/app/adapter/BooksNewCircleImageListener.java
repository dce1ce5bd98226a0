/*
 * Glide request listener tied to one RecyclerAdapterBooks view holder. When that holder's bitmap
 * load fails or succeeds, it hides the holder's progress bar. Returning false in both cases leaves
 * Glide's usual error or resource handling to the target.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the progress bar of this holder once its bitmap request ends, whether it failed or
 * succeeded.
 */
public class BooksNewCircleImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooks adapter;
    /**
     * Fixed at creation. If the holder is reused for another row before the load ends, this
     * listener still hides the reused holder's bar.
     */
    public final RecyclerAdapterBooks.UserViewHolderNew viewHolder;

    public BooksNewCircleImageListener(RecyclerAdapterBooks adapter, RecyclerAdapterBooks.UserViewHolderNew userViewHolderNew) {
        this.adapter = adapter;
        this.viewHolder = userViewHolderNew;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
        // Only a visible bar is switched to gone; other states are left as they are.
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        // False lets Glide go on with its own failure handling, such as an error image set on the
        // request.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
        if (this.viewHolder.progressBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.viewHolder.progressBar.setVisibility(View.GONE);
        // False means Glide still passes the resource on to the target.
        return false;
    }
}
