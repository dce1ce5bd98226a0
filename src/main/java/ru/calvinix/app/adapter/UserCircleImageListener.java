/*
 * Glide listener for a RecyclerAdapterBooksSelect UserViewHolder row: when the cover request
 * completes or fails and the row's progress bar is still visible, the bar is set to gone. It
 * returns false on every path, so Glide still applies the bitmap or its error handling to the
 * target.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Same handling as the other UserViewHolder cover listener: the spinner goes away on success and
 * on failure.
 */
public class UserCircleImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooksSelect adapter;
    /**
     * The row whose progressBar is the only thing the callbacks change.
     */
    public final RecyclerAdapterBooksSelect.UserViewHolder viewHolder;

    public UserCircleImageListener(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, RecyclerAdapterBooksSelect.UserViewHolder userViewHolder) {
        this.adapter = recyclerAdapterBooksSelect;
        this.viewHolder = userViewHolder;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // A failed request must also hide the spinner, or it would keep spinning over the
        // placeholder.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // False keeps Glide's own failure handling on the target.
            return false;
        }
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Success hides the same bar; a bar that is already gone is not touched.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // False lets Glide deliver the bitmap to the target.
            return false;
        }
        // Reached with the bar already hidden; Glide still gets false and sets the bitmap.
        return false;
    }
}
