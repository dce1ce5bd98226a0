/*
 * Shows the reviews for one key in a dialog and lets the user post a new one. onCreateView builds
 * the page address from the arguments, picks whether the form or the write button shows, and
 * starts a Load for the page. Sending starts another Load on the add address, and the reply
 * replaces the list in the same way. Load parses the HTML in the background, then fills the list
 * and progressBar fields on the UI thread, so those fields must be set before any Load starts.
 */
package ru.calvinix.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ru.calvinix.app.MainActivity;
import ru.calvinix.app.R;
import ru.calvinix.app.helper.Navigator;

/**
 * Reviews of a book, author or reader (key_book_id: the last segment of its page URL), from the
 * site's page https://pda.izib.uk/comments/KEY. A form adds one through KEY/add.ajax, which answers
 * with the page again; it is open at once with openotz (the user has just signed in).
 */
public class CommentDetailBook extends DialogFragment {
    public String url;
    public ListView list;
    public View progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.comments, container, false);
        Bundle args = requireArguments();
        url = "https://pda.izib.uk/comments/" + args.getString("key_book_id", "");
        // A null or empty name leaves the title as the plain comments label; otherwise it reads
        // "label: name".
        String name = args.getString("book_name");
        ((TextView) result.findViewById(R.id.comments_title)).setText(TextUtils.isEmpty(name)
                ? getString(R.string.comments) : getString(R.string.comments) + ": " + name);
        list = result.findViewById(R.id.comments_list);
        progressBar = result.findViewById(R.id.progressBar);
        View form = result.findViewById(R.id.comment_add);
        // With openotz the form is shown at once; without it only the write button is made
        // visible.
        View write = result.findViewById(R.id.comment_write);
        (args.getBoolean("openotz") ? form : write).setVisibility(View.VISIBLE);
        // MainActivity.SignIn() offers the sign-in, whose result reopens this dialog with openotz;
        // it returns true when the user may write as they are.
        write.setOnClickListener(v -> {
            if (((MainActivity) requireActivity()).SignIn()) {
                write.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            }
        });
        EditText author = result.findViewById(R.id.comment_name);
        EditText text = result.findViewById(R.id.comment_text);
        result.findViewById(R.id.comment_send).setOnClickListener(v -> {
            // Blank or whitespace-only text sends nothing; the name may be empty.
            if (TextUtils.isEmpty(text.getText().toString().trim())) return;
            try {
                // Both fields are trimmed and URL-encoded as UTF-8, so a name "Ann Lee" is sent as
                // Ann+Lee; the reply is parsed like the page itself and replaces the list.
                new Load().execute(url + "/add.ajax?name=" + URLEncoder.encode(author.getText().toString().trim(), "UTF-8")
                        + "&text=" + URLEncoder.encode(text.getText().toString().trim(), "UTF-8"));
                // The text is cleared only after the request has been started; if encoding fails,
                // neither happens and the error is dropped.
                text.setText("");
            } catch (Exception ignored) {
            }
        });
        new Load().execute(url);
        return result;
    }

    /** Fetches a comments page and lists its rows as "name: text"; null on failure. */
    public class Load extends AsyncTask<String, Void, List<String>> {
        /**
         * Built with the fragment's context when the task is constructed, so a Load must be
         * created while the fragment is attached.
         */
        public final Navigator nav = Navigator.getInstance(requireContext());

        @Override
        protected List<String> doInBackground(String... urls) {
            try {
                List<String> rows = new ArrayList<>();
                // Each div.comment inside div#comments becomes one row; a missing name span gives
                // an empty first part, as in ": Nice book".
                for (Element c : Jsoup.parse(nav.get(urls[0])).body().select("div#comments div.comment")) {
                    rows.add(c.select("span.comment_name").text() + ": " + c.select("div.comment_text").text());
                }
                return rows;
            } catch (Exception e) {
                // Any network or parse failure gives null rather than an empty list, so the UI can
                // tell an error from a page with no reviews.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<String> rows) {
            // The dialog may have been detached while loading; then no view is touched.
            if (getContext() == null) return;
            progressBar.setVisibility(View.GONE);
            if (rows == null) {
                Toast.makeText(getContext(), R.string.error_site, Toast.LENGTH_LONG).show();
                return;
            }
            // rows is the task's own ArrayList, so a placeholder row can be added to show that
            // there are no reviews.
            if (rows.isEmpty()) rows.add(getString(R.string.comments_none));
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        }
    }
}
