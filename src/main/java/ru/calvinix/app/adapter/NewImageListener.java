/*
 * Spinner handling for a RecyclerAdapterBooksSelect UserViewHolderNew row: both Glide callbacks
 * check whether the row's progress bar is visible and, if so, set it to gone. Returning false in
 * every case keeps Glide in charge of drawing the bitmap or the error drawable into the target.
 */
package ru.calvinix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hides the spinner of a UserViewHolderNew row once its cover request finishes, whatever the
 * outcome.
 */
public class NewImageListener implements RequestListener<Bitmap> {
    public final RecyclerAdapterBooksSelect adapter;
    /**
     * The row this listener belongs to; its progressBar is the only state the callbacks touch.
     */
    public final RecyclerAdapterBooksSelect.UserViewHolderNew viewHolder;

    public NewImageListener(RecyclerAdapterBooksSelect recyclerAdapterBooksSelect, RecyclerAdapterBooksSelect.UserViewHolderNew userViewHolderNew) {
        this.adapter = recyclerAdapterBooksSelect;
        this.viewHolder = userViewHolderNew;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        // Failure ends the wait just like success, so the spinner is hidden here too.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // Returning false leaves the error drawable to Glide.
            return false;
        }
        return false;
    }

    @Override // com.bumptech.glide.request.RequestListener
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // Only a visible bar is changed; a bar that is gone or invisible keeps that state.
        if (this.viewHolder.progressBar.getVisibility() == View.VISIBLE) {
            this.viewHolder.progressBar.setVisibility(View.GONE);
            // Returning false lets Glide show the bitmap itself.
            return false;
        }
        // Also false, so the bitmap still reaches the target after the bar was already hidden.
        return false;
    }
}
