/*
 * Shows a book's saved notes as rows with the title, the playback time and the 1-based track
 * number, and lets the user jump to or delete each note. A tap on the row moves the
 * PlaylistManager to the note's track and plays from the note's millisecond offset. A tap on the
 * delete button removes each matching line from the notes string kept in SharedPreferences under
 * the book's key. It then drops the row from listItems, which is the caller's list and is changed
 * in place. formatMs turns the stored offset into the time text using one static Formatter that
 * every call shares.
 */
package ru.calvinix.app.adapter;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import ru.calvinix.app.R;
import ru.calvinix.app.manager.PlaylistManager;

public class RecyclerAdapterNotes extends RecyclerView.Adapter {
    public static final StringBuilder formatBuilder;
    public static final Formatter formatter;
    /**
     * Prefix of the SharedPreferences key "<bookfolder>_newnotes"; when it is null or empty, a
     * delete skips the stored notes and only removes the row.
     */
    public String bookfolder;
    /**
     * The caller's list, changed in place when a note is deleted; a null list shows no rows.
     */
    public final List<RecyclerItemNote> listItems;
    public final PlaylistManager playlistManager;
    public SharedPreferences sharedPreferences;

    static {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    public RecyclerAdapterNotes(PlaylistManager playlistManager, List<RecyclerItemNote> listItems, String bookfolder, SharedPreferences sharedPreferences) {
        this.listItems = listItems;
        this.playlistManager = playlistManager;
        this.bookfolder = bookfolder;
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Splits ms into fields with modulo and integer division, so each field stays in range (the
     * hour field is taken within a day and stays below 24). For example, 3723000 ms gives 3 s, 2
     * min and 1 h, printed as "1:02:03", while 65000 ms has no hours and prints "01:05". A
     * negative offset returns the "--:--" placeholder.
     */
    public static String formatMs(long ms) {
        if (ms < 0) {
            return "--:--";
        }
        long seconds = (ms % 60000) / 1000;
        long minutes = (ms % 3600000) / 60000;
        long hours = (ms % 86400000) / 3600000;
        try {
            // Clears the shared buffer, because the Formatter's toString returns the whole buffer
            // content, not just the latest format call.
            formatBuilder.setLength(0);
            if (hours > 0) {
                return formatter.format("%d:%02d:%02d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)).toString();
            }
        } catch (Exception ignored) {
        }
        return formatter.format("%02d:%02d", Long.valueOf(minutes), Long.valueOf(seconds)).toString();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.listItems == null) {
            return 0;
        }
        return this.listItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            try {
                final RecyclerItemNote recyclerItemNote = this.listItems.get(position);
                final String title = recyclerItemNote.getTitle();
                userViewHolder.txtTitle.setText(title);
                userViewHolder.txtNumberPosition.setText(formatMs(recyclerItemNote.getPosition().longValue()));
                try {
                    // listposition is 0-based and shown plus one, so track 0 reads "1"; if it
                    // cannot be read, the exception is swallowed and the track text is not set.
                    userViewHolder.txtListNumber.setText(Long.toString(recyclerItemNote.getListposition().intValue() + 1).trim());
                } catch (Exception ignored) {
                }
                userViewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        String notes;
                        // Notes of a book are stored as one string under "<bookfolder>_newnotes"; cut this note out of it
                        if (RecyclerAdapterNotes.this.sharedPreferences != null && RecyclerAdapterNotes.this.bookfolder != null && !RecyclerAdapterNotes.this.bookfolder.isEmpty() && RecyclerAdapterNotes.this.sharedPreferences != null && RecyclerAdapterNotes.this.sharedPreferences.contains(RecyclerAdapterNotes.this.bookfolder + "_newnotes") && (notes = RecyclerAdapterNotes.this.sharedPreferences.getString(RecyclerAdapterNotes.this.bookfolder + "_newnotes", "")) != null && !notes.isEmpty()) {
                            // An entry is title_****_position_*****_listposition on its own line,
                            // with newlines in the title stored as spaces. Every whole line equal to
                            // it is removed, so duplicate notes with the same title, time and track
                            // are all removed at once.
                            String remaining = notes.replaceAll("(?m)^" + Pattern.quote(title.replace("\n", " ") + "_****_" + recyclerItemNote.getPosition() + "_*****_" + recyclerItemNote.getListposition()) + "$\n?", "");
                            // When only whitespace is left, the key is removed instead of storing
                            // an empty entry, so the contains() check fails on the next delete.
                            if (!TextUtils.isEmpty(remaining) && !remaining.trim().isEmpty()) {
                                RecyclerAdapterNotes.this.sharedPreferences.edit().putString(RecyclerAdapterNotes.this.bookfolder + "_newnotes", remaining).apply();
                            } else {
                                RecyclerAdapterNotes.this.sharedPreferences.edit().remove(RecyclerAdapterNotes.this.bookfolder + "_newnotes").apply();
                            }
                        }
                        try {
                            // position is the index captured when this row was last bound.
                            RecyclerAdapterNotes.this.listItems.remove(position);
                        } catch (Exception ignored) {
                        }
                        try {
                            RecyclerAdapterNotes.this.notifyItemRemoved(position);
                        } catch (Exception ignored) {
                        }
                        try {
                            // Rebinds the rows from the removed index onward, so their click
                            // listeners capture their new, shifted positions.
                            RecyclerAdapterNotes.this.notifyItemRangeChanged(position, RecyclerAdapterNotes.this.listItems.size());
                        } catch (Exception ignored) {
                        }
                    }
                });
                userViewHolder.clicliner.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        // Nothing happens unless the playlist has a current item and the note has
                        // a stored offset.
                        if (RecyclerAdapterNotes.this.playlistManager != null && RecyclerAdapterNotes.this.playlistManager.getCurrentItem() != null && recyclerItemNote.getPosition() != null) {
                            try {
                                // The track is selected first so that the following play call
                                // seeks within the note's track; a failure here is ignored and
                                // play still runs.
                                RecyclerAdapterNotes.this.playlistManager.setCurrentPosition(recyclerItemNote.getListposition());
                            } catch (Exception ignored) {
                            }
                            try {
                                RecyclerAdapterNotes.this.playlistManager.play(recyclerItemNote.getPosition().longValue(), false);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same item_note layout, so no view types are distinguished.
        return new UserViewHolder(this, LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_note, viewGroup, false));
    }

    /**
     * Holds the views of one item_note row: the delete button, the title, the time, the track
     * number and the clickable row container.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout clicliner;
        public final RecyclerAdapterNotes adapter;
        public final ImageButton imageButton;
        public final TextView txtListNumber;
        public final TextView txtNumberPosition;
        public final TextView txtTitle;

        public UserViewHolder(RecyclerAdapterNotes recyclerAdapterNotes, View view) {
            super(view);
            this.adapter = recyclerAdapterNotes;
            this.imageButton = view.findViewById(R.id.note_delete);
            this.txtTitle = view.findViewById(R.id.note_text);
            this.txtNumberPosition = view.findViewById(R.id.note_time);
            this.txtListNumber = view.findViewById(R.id.note_track);
            this.clicliner = view.findViewById(R.id.note_row);
        }
    }
}
