/*
 * Checks for a newer app version in the background and reacts on the main thread. onPreExecute may
 * show a spinner. doInBackground fetches an update page through Navigator, parses it with Jsoup,
 * and compares the installed version name with the texts of the release and beta links using
 * activity.value. onPostExecute then shows the update dialog or rewrites the spinner's message.
 * The dialog's buttons open the store page or queue a direct APK download through DownloadManager.
 */
package ru.calvinix.app;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import ru.calvinix.app.helper.Navigator;

/**
 * Background check of the update page. The result is true only when the installed version should
 * be replaced, and then a dialog offers the store, a direct download or closing.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Parsed page. It is written and read only inside doInBackground.
     */
    public Element document = null;
    public final Navigator nav;
    /**
     * Stays null when show is false or when building the dialog threw. Every later use checks for
     * null first.
     */
    public ProgressDialog progressDialog = null;
    /**
     * True for a check the user asked to see. It enables the spinner and the no-update message,
     * while the update dialog appears either way.
     */
    public final boolean show;
    public final  MainActivity activity;

    public UpdateCheckTask(MainActivity activity, boolean show) {
        this.activity = activity;
        this.show=show;
        // Navigator is obtained on the constructing thread with the activity as context and later
        // used from the background thread.
        this.nav = Navigator.getInstance(activity);
    }

    /**
     * The spinner appears only for checks the user asked to see (show true). It is cancelable so a
     * slow request can be dismissed.
     */
    public void onPreExecute() {
        if (this.show) {
            try {
                this.progressDialog = new ProgressDialog(activity);
                this.progressDialog.setTitle("Проверка");
                this.progressDialog.setMessage("Проверяю наличие обновления...");
                this.progressDialog.setCancelable(true);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any failure reading the installed version or fetching the page returns false, so errors look
     * the same as "no update".
     */
    public Boolean doInBackground(Void... voids) {
        // Every path of the comparison try assigns update, so it is always set before the return.
        boolean update;
        String  currentActiVersName;
        String  relese;
        String  beta = "";
        try {
            // A missing package info goes to the outer catch and returns false before any network
            // request is made.
            currentActiVersName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            try {
                String res = nav.get("https://updates.example/audiobook.html");
                // An empty response sets release to the installed version and leaves beta empty,
                // so the result is false.
                if (TextUtils.isEmpty(res)) {
                    relese = currentActiVersName;
                } else {
                    try {
                        // A parse failure leaves document null, and release then falls back to the
                        // installed version.
                        this.document = Jsoup.parse(res);
                    } catch (Exception e) {
                    }
                    if (this.document != null) {
                        Element elemet = null;
                        try {
                            elemet = this.document.selectFirst("a#relese");
                        } catch (Exception e2) {
                        }
                        // ownText takes only the link's direct text, not the text of nested
                        // elements.
                        relese = elemet != null ? elemet.ownText() : "";
                        // Text of two characters or fewer counts as missing. Falling back to the
                        // installed version means release alone can then never trigger an update.
                        if (TextUtils.isEmpty(relese) || relese.length() <= 2) {
                            relese = currentActiVersName;
                        }
                        Element element = null;
                        String betaText = "";
                        try {
                            element = this.document.selectFirst("a#beta");
                        } catch (Exception e3) {
                        }
                        if (element != null) {
                            betaText = element.ownText();
                        }
                        // The same two-character rule applies to beta. An empty beta means only
                        // the release comparison is used.
                        beta = TextUtils.isEmpty(betaText) || betaText.length() <= 2 ? "" : betaText;
                    } else {
                        relese = currentActiVersName;
                    }
                }
            } catch (Exception e4) {
                // Reached for exceptions outside the small try blocks, such as one from nav.get,
                // so a network error also gives false.
                return false;
            }
        } catch (Exception e5) {
            return false;
        }
        // Example: installed 5, release 5, beta 6 fails the strict greater-than test, and the
        // release test 5 < 5 fails too. An installed version equal to release therefore never
        // looks at beta and gives false.
        try {
            // Beta is considered only when the installed version already ranks above release.
            // Example with activity.value results installed 5, release 4, beta 6: update. With
            // beta 5: no update, even though release is older.
            if (!TextUtils.isEmpty(beta) && activity.value(currentActiVersName) > activity.value(relese)) {
                if (activity.value(currentActiVersName) < activity.value(beta)) {
                    update = true;
                } else {
                    update = false;
                }
            } else if (activity.value(currentActiVersName) < activity.value(relese)) {
                update = true;
            } else {
                update = false;
            }
        }catch (Exception e2){
            // An exception from any comparison gives false.
            update=false;
        }

        return update;
    }

    /**
     * doInBackground returns only true or false, never null, so the unboxing in the if below
     * cannot throw.
     */
    public void onPostExecute(final Boolean update) {
        super.onPostExecute(update);
        // The progress dialog is dismissed only here. When no update is found it stays open with a
        // new message, and the user closes it.
        if (update) {
            // With show false there is no spinner, so only the dialog appears.
            if (this.progressDialog != null && this.show) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            try {
                // setCancelable(false) means the dialog closes only through one of its three
                // buttons.
                new AlertDialog.Builder(activity).setTitle("Новая версия приложения").setMessage("Доступна новая версия приложения! Установить из?").setCancelable(false).setPositiveButton(R.string.market, (dialog, id) -> {
                    try {
                        // The market: URI needs a store app. If none handles it, the catch opens
                        // the web page instead.
                        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it in a separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // This fallback carries no flags. An exception from it is swallowed by
                            // the outer catch, so the press then does nothing.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    } catch (Exception e2) {
                    }
                }).setNeutralButton(R.string.update, (dialogInterface, i) -> {
                    // Without storage permission, only the permission request happens and nothing
                    // downloads. The user has to press the button again.
                    if (activity.isStoragePermissionGiven()) {
                        String filename = "";
                        try {
                            // The File is turned into its path string with a trailing slash, so
                            // the file name can be appended.
                            filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        } catch (Exception e13) {
                            // ignore
                        }
                        Uri uriPath = null;
                        if (!TextUtils.isEmpty(filename)) {
                            // The destination URI and the File used for deletion must name the
                            // same folder and file, or the old download is not removed.
                            uriPath = Uri.parse("file://" + filename + "app-release_audibook.apk");
                            // Removes an earlier download with the same name before the new one is
                            // queued.
                            final File file = new File(filename + "app-release_audibook.apk");
                            if (file.exists()) {
                                try {
                                    file.delete();
                                } catch (Exception e14) {
                                }
                            }
                        }
                        DownloadManager.Request request = null;
                        // Building the request can throw, for example on a URI scheme
                        // DownloadManager does not accept. The request then stays null and nothing
                        // is queued.
                        try {
                            // The notification stays after completion, matching what the toast
                            // promises.
                            request = new DownloadManager.Request(Uri.parse("https://updates.example/app-release_audibook.apk")).setTitle("app-release_audibook.apk").setMimeType("application/vnd.android.package-archive").setDescription("Новой версии приложения!").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        } catch (Exception e15) {
                            // ignore
                        }
                        // A null uriPath means the Downloads path could not be read. The check
                        // below then skips the whole download.
                        if (request != null && uriPath != null) {
                            try {
                                request.setDestinationUri(uriPath);
                            } catch (Exception e16) {
                            }
                        }
                        DownloadManager downloadManager = null;
                        try {
                            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        } catch (Exception e17) {
                            // ignore
                        }
                        // The download starts only when the Downloads path, the request and the
                        // service are all available. Otherwise the button does nothing visible.
                        if (null != downloadManager && null != request && null != uriPath) {
                            try {
                                // The toast appears before enqueue runs, so when enqueue fails,
                                // the error toast follows this one.
                                final Toast toast = Toast.makeText(activity, "Загрузка начата после окончания загрузки получите уведомление!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                // Styling has its own catch, so a toast whose view cannot be
                                // styled is still shown.
                                try {
                                    // If getView returns null, the call on it throws. The catch
                                    // below takes it, and the toast is still shown unstyled.
                                    final TextView textView = toast.getView().findViewById(android.R.id.message);
                                    final View view = toast.getView();
                                    if (textView != null && view != null) {
                                        textView.setTextColor(Color.WHITE);
                                        // setTextAlignment exists only from API 17 on.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            try {
                                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            } catch (Exception e18) {
                                            }
                                        }
                                        view.setBackgroundColor(Color.parseColor("#3F51B5"));
                                    }
                                } catch (Exception e19) {
                                }
                                toast.show();
                            } catch (Exception e20) {
                            }
                            try {
                                downloadManager.enqueue(request);
                            } catch (Exception e21) {
                                // Only a failing enqueue reaches this toast. The started-download
                                // toast has already been shown.
                                Toast.makeText(activity, R.string.error_se, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        activity.requestStoragePermissions();
                    }
                }).setNegativeButton(R.string.app_Close, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
            } catch (Exception e) {
            }
        } else if (this.progressDialog != null && this.show) {
            try {
                this.progressDialog.setMessage("Нет необходимости в обновление!");
            } catch (Exception e) {
            }
        }
    }
}
