/*
 * Holds the title text and download button of one list row, looked up once from the row layout so
 * RecylerAdapterDownload can rebind them without searching the view again.
 */
package ru.calvinix.app.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvinix.app.R;

public class UserViewHolder extends RecyclerView.ViewHolder {
    public final TextView txtTitle;
    public final ImageButton downloadButton;
    final RecylerAdapterDownload adapter;

    public UserViewHolder(RecylerAdapterDownload adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        txtTitle = itemView.findViewById(R.id.titleDownload);
        downloadButton = itemView.findViewById(R.id.downloadButton);
    }
}
