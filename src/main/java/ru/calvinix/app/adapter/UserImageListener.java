/*
 * Ties the progress bar of one RecyclerAdapterBooksSelect UserViewHolder to the Glide request for
 * its cover: on either outcome a visible bar is set to gone. Every callback returns false, leaving
 * the target update to Glide.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the spinner of a UserViewHolder when its cover request ends, whether it succeeds or fails.
 */
public class UserImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooksSelect adapter;
    /**
     * Holder supplied at construction; only its progressBar is read and changed.
     */
    public final RecyclerAdapterBooksSelect.UserViewHolder viewHolder;

    public UserImageListener(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, RecyclerAdapterBooksSelect.UserViewHolder userViewHolder) {
        this.adapter = recyclerAdapterBooksSelect;
        this.viewHolder = userViewHolder;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // A failed cover also ends the wait, so the spinner is hidden here as well.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // Returning false lets Glide still put its error drawable on the target.
            return false;
        }
        // The bar was not visible, so nothing changes, but Glide still handles the failure.
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Same check as onLoadFailed: only a visible bar is hidden when the cover arrives, and
        // false is returned on both paths.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // Returning false lets Glide set the bitmap on the target itself.
            return false;
        }
        return false;
    }
}
