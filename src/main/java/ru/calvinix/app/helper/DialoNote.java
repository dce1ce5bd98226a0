/*
 * Shows a dialog that lists the notes for the book now playing and adds new ones. Notes are kept
 * per book in one preference string, under the book folder plus "_newnotes". Each note takes one
 * line of the form body, "_****_", playback position, "_*****_", track number. onCreateView parses
 * that string into the list shared with the adapter, and the save button adds each note both to
 * the list and to the stored string. Without a playlist manager or a current item, the list stays
 * empty and the button has no click listener.
 */
package ru.calvinix.app.helper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.R;
import ru.calvinix.app.adapter.RecyclerAdapterNotes;
import ru.calvinix.app.adapter.RecyclerItemNote;
import ru.calvinix.app.manager.PlaylistManager;

public class DialoNote extends AppCompatDialogFragment {
    /**
     * Taken from the MainApp application object. It stays null if the cast or lookup throws, and
     * then no notes are loaded or saved.
     */
    public PlaylistManager playlistManager;

    /**
     * Shared with the adapter. Items are added here first, and the adapter is then told about the
     * new last index.
     */
    public final List<RecyclerItemNote> list = new ArrayList<>();
    public RecyclerAdapterNotes adapter;
    public SharedPreferences sharedPreferences;
    /**
     * Folder of the current item. It prefixes the preference key, so each folder keeps its own
     * notes.
     */
    public String bookfolder;
    public EditText editText;

    public DialoNote() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notes_dialog, container, false);

        final FragmentActivity fragmentActivity = getActivity();

        // Получить playlist manager из приложения
        try {
            playlistManager = ((MainApp) (getActivity()).getApplication()).getPlaylistManager();
        } catch (Exception ignored) {
        }

        final RecyclerView recyclerView = v.findViewById(R.id.my_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentActivity);
        recyclerView.setLayoutManager(layoutManager);
        editText = v.findViewById(R.id.text_to_note);

        final Button button = v.findViewById(R.id.button_save_txt);

        // getActivity() returns null when the fragment is not attached. sharedPreferences then
        // stays null, and stored notes are not read.
        if (fragmentActivity != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        }
        if (playlistManager != null && playlistManager.getCurrentItem() != null) {
            bookfolder = playlistManager.getCurrentItem().getBookFolder();
            adapter = new RecyclerAdapterNotes(playlistManager, list, bookfolder, sharedPreferences);
            recyclerView.setAdapter(adapter);

            if (sharedPreferences != null && bookfolder != null && !bookfolder.isEmpty() && sharedPreferences.contains(bookfolder + "_newnotes")) {
                String notes = sharedPreferences.getString(bookfolder + "_newnotes", "");
                if (!(notes == null || notes.isEmpty())) {
                    // split drops trailing empty strings, so the newline that ends every saved
                    // note leaves no empty entry.
                    String[] notes_array = notes.split("\n");
                    for (String str : notes_array) {
                        String note_body;
                        String position;
                        String trackNumber;
                        try {
                            // A line without the separators makes indexOf return -1, so substring
                            // throws and the part falls back to empty, which skips the line below.
                            // Example: "Intro_****_125000_*****_3" yields body "Intro", position
                            // "125000" and track "3".
                            note_body = str.substring(0, str.indexOf("_****_"));
                        } catch (Exception ignored) {
                            note_body = "";
                        }
                        try {
                            // The offsets 6 and 7 are the lengths of "_****_" and "_*****_".
                            position = str.substring(str.indexOf("_****_") + 6, str.indexOf("_*****_")).trim();
                        } catch (Exception ignored) {
                            position = "";
                        }
                        try {
                            trackNumber = str.substring(str.indexOf("_*****_") + 7).trim();
                        } catch (Exception ignored) {
                            trackNumber = "";
                        }
                        // All three parts must be present. A number that fails to parse throws
                        // inside the try, and only that note is dropped.
                        if (!note_body.isEmpty() && !position.isEmpty() && !trackNumber.isEmpty()) {
                            try {
                                Long note_position = Long.valueOf(position);
                                Integer note_track_number = Integer.valueOf(trackNumber);
                                list.add(new RecyclerItemNote(note_body, note_position, note_track_number));
                                adapter.notifyItemInserted(list.size() - 1);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            button.setOnClickListener(v1 -> {
                // Blank notes are ignored, and so is everything when there is no book folder.
                if (bookfolder != null && !bookfolder.isEmpty() && editText.getText() != null && !editText.getText().toString().isEmpty()) {
                    // Position and track stay 0 when the playlist manager cannot report them.
                    long position = 0;
                    try {
                        position = (playlistManager.getCurrentProgress()).getPosition();
                    } catch (Exception ignored) {

                    }
                    int trackNumber = 0;
                    try {
                        trackNumber = playlistManager.getCurrentPosition();
                    } catch (Exception ignored) {

                    }
                    try {
                        list.add(new RecyclerItemNote(editText.getText().toString(), position, trackNumber));
                        try {
                            // Newlines in the note become spaces because a newline separates
                            // stored notes. The list item keeps the text as typed.
                            String note_str = editText.getText().toString().replaceAll("\n", " ") + "_****_" + position + "_*****_" + trackNumber;
                            // New notes are appended after the existing ones, so the stored order
                            // matches the order shown.
                            if (sharedPreferences.contains(bookfolder + "_newnotes")) {
                                note_str = sharedPreferences.getString(bookfolder + "_newnotes", "") + note_str;
                            }
                            sharedPreferences.edit().putString(bookfolder + "_newnotes", note_str + "\n").apply();
                        } catch (Exception ignored) {

                        }
                        adapter.notifyItemInserted(list.size() - 1);
                    } catch (Exception ignored) {

                    }
                }
            });
        }
        return v;
    }

}
