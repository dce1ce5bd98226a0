/*
 * Builder-style file and folder chooser over an AlertDialog. The with... calls set the context,
 * filter, start folder, folder-creation option and listeners. build() falls back to the app's
 * files folder, creates the dialog and fills the first listing, and show() only displays it, so
 * build() must come first. Two parallel lists, entries and adapter, are kept index for index;
 * tapping a row either relists a folder or hands a file to the chosen listener.
 */
package ru.calvinix.app.filechooser;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.calvinix.app.filechooser.internals.ExtFileFilter;
import ru.calvinix.app.filechooser.internals.UiUtil;

/**
 * A folder (or file) chooser: lists the current folder's entries, ".." goes up, a folder opens.
 * In folders-only mode "Выбрать" picks the folder shown; otherwise a tap on a file picks it.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    /**
     * dirOnly and allowHidden both false, in withFilter's parameter order.
     */
    private ExtFileFilter filter = new ExtFileFilter(false, false);
    /**
     * The folder being listed; every navigation step replaces it before list() runs.
     */
    private File current;
    private boolean options;
    private Result listener;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    /**
     * Kept in step with adapter: index i of both describes the same row, which the item-click
     * handler relies on.
     */
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        // An empty suffix list becomes null, so the filter gets no suffixes instead of an empty
        // array.
        filter = new ExtFileFilter(dirOnly, allowHidden, suffixes.length == 0 ? null : suffixes);
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        current = path == null ? null : new File(path);
        return this;
    }

    /** Offers "Новая папка", which creates a folder in the one shown. */
    public ChooserDialog enableOptions(boolean enable) {
        options = enable;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.listener = listener;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        // A null, missing or non-folder start path falls back to the app's private files folder;
        // context must be set by then.
        if (current == null || !current.isDirectory()) {
            current = context.getFilesDir();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(current.getAbsolutePath())
                .setAdapter(adapter, null)
                .setNegativeButton(android.R.string.cancel, (d, w) -> d.cancel())
                .setOnCancelListener(cancelListener);
        if (filter.m_onlyDirectory) {
            // current is read when the button is clicked, not when the dialog is built, so the
            // folder on screen is the one chosen.
            builder.setPositiveButton("Выбрать", (d, w) -> choose(current));
        }
        if (options) {
            builder.setNeutralButton("Новая папка", null);
        }
        dialog = builder.create();
        // The list's own click listener, so a tap on a folder keeps the dialog open.
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        // The neutral button only exists once the dialog is shown, so its listener is attached
        // here; a listener set on the button itself does not close the dialog when newFolder opens
        // its prompt.
        dialog.setOnShowListener(d -> {
            if (options) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> newFolder());
            }
        });
        // null as the previous folder, so there is no row to keep in view on the first listing.
        list(null);
        return this;
    }

    public ChooserDialog show() {
        dialog.show();
        return this;
    }

    private void open(File file) {
        if (file.isDirectory()) {
            // The folder being left is passed on, so after going up it can be found among the
            // parent's entries.
            final File from = current;
            current = file;
            list(from);
        } else {
            choose(file);
        }
    }

    private void choose(File file) {
        // The dialog closes first, then the listener gets both the absolute path and the File.
        dialog.dismiss();
        if (listener != null) {
            listener.onChoosePath(file.getAbsolutePath(), file);
        }
    }

    /** Lists the current folder; after going up, the folder left is kept in view. */
    private void list(File from) {
        entries.clear();
        adapter.clear();
        // The parent row always comes first as ".." and is missing only at the filesystem root.
        final File parent = current.getParentFile();
        if (parent != null) {
            entries.add(parent);
            adapter.add("..");
        }
        // listFiles returns null when the folder cannot be read, which leaves only the parent row.
        final File[] files = current.listFiles(filter);
        if (files != null) {
            // Sorted by File's natural order, which compares paths, so folders and files are
            // mixed.
            Arrays.sort(files);
            for (File f : files) {
                entries.add(f);
                adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        dialog.setTitle(current.getAbsolutePath());
        // indexOf gives -1 when from is null or not listed, as after opening a subfolder.
        UiUtil.ensureVisible(dialog.getListView(), entries.indexOf(from));
    }

    private void newFolder() {
        final EditText name = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("Новая папка")
                .setView(name)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The keyboard is hidden before the new folder is created and opened.
                    UiUtil.hideKeyboardFrom(context, name);
                    // The name is trimmed; an empty name resolves to the current folder itself,
                    // which already exists.
                    final File folder = new File(current, name.getText().toString().trim());
                    // Only a newly created folder is opened; if mkdirs returns false, for example
                    // because the folder already exists, nothing happens.
                    if (folder.mkdirs()) {
                        open(folder);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
