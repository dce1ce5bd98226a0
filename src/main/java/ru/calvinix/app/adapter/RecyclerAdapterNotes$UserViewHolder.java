package ru.calvinix.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of one note row: title, time, one-based track number, the delete button, and clicliner,
 * the clickable area that starts playback.
 */
public class RecyclerAdapterNotes$UserViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout clicliner;
    public final RecyclerAdapterNotes adapter;
    public final ImageButton imageButton;
    public final TextView txtListNumber;
    public final TextView txtNumberPosition;
    public final TextView txtTitle;

    public RecyclerAdapterNotes$UserViewHolder(RecyclerAdapterNotes recyclerAdapterNotes, View view) {
        super(view);
        this.adapter = recyclerAdapterNotes;
        this.imageButton = (ImageButton) view.findViewById(2131296561);
        this.txtTitle = (TextView) view.findViewById(2131296712);
        this.txtNumberPosition = (TextView) view.findViewById(2131296902);
        this.txtListNumber = (TextView) view.findViewById(2131296608);
        this.clicliner = (LinearLayout) view.findViewById(2131296596);
    }
}
