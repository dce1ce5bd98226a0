package ru.calvinix.app.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.calvinix.app.R;

/**
 * Row holder with the title label (label_btn) and the action button (start_view). Keeps a
 * reference to its adapter.
 */
public class listdownload$RecylerAdapterDownload$UserViewHolder extends RecyclerView.ViewHolder {
    public final listdownload$RecylerAdapterDownload adapter;
    public final TextView txtTitle;
    public final ImageButton downloadButton;

    public listdownload$RecylerAdapterDownload$UserViewHolder(listdownload$RecylerAdapterDownload adapter, View itemView) {

        super(itemView);
        this.adapter = adapter;
        txtTitle = itemView.findViewById(R.id.label_btn);
        downloadButton = itemView.findViewById(R.id.start_view);
    }


}
