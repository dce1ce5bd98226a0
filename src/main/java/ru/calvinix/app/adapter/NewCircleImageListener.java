/*
 * Glide listener for a RecyclerAdapterBooksSelect UserViewHolderNew row that sets its progress bar
 * to gone once the cover request completes, whether or not it succeeds. It only reads and changes
 * the bar's visibility and never handles the image itself, since both callbacks return false.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Second cover listener for UserViewHolderNew rows. The spinner is hidden when the request ends
 * either way.
 */
public class NewCircleImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooksSelect adapter;
    /**
     * Holder whose progressBar both callbacks inspect and hide.
     */
    public final RecyclerAdapterBooksSelect.UserViewHolderNew viewHolder;

    public NewCircleImageListener(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, RecyclerAdapterBooksSelect.UserViewHolderNew userViewHolderNew) {
        this.adapter = recyclerAdapterBooksSelect;
        this.viewHolder = userViewHolderNew;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Without this, a failed cover would leave the spinner running.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // False keeps Glide's default failure handling on the target.
            return false;
        }
        // A bar that was already not visible is left alone, and Glide still gets false.
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // False lets Glide set the loaded bitmap on the target.
            return false;
        }
        // Reached when the bar was already hidden; the bitmap still goes to the target, as in the
        // branch above.
        return false;
    }
}
