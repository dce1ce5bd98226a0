/*
 * Shows a dialog listing a book's tracks, where the user can start or remove their downloads one
 * by one or all at once. The caller must fill it through setData before it is shown, because
 * onCreateView reads title, size and songList to build the header and the adapter. Row clicks in
 * RecylerAdapterDownload come back to onSampleDownloadButtonClicked or onTrackedSampleClicked. The
 * two batch buttons run downloadAll or removedAll over songList. Between onStart and onStop the
 * dialog listens to the shared DownloadTracker, refreshing the rows on each change and polling
 * with a timer after one.
 */
package ru.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;

import java.util.ArrayList;

import ru.calvinix.app.MainApp;
import ru.calvinix.app.R;
import ru.calvinix.app.helper.DownloadTracker;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.utils.Apps;

public class DownloadFragment extends DialogFragment implements DownloadTracker.Listener {
    /**
     * Taken from the application in onCreateView, and null when no activity was attached at that
     * point.
     */
    public DownloadTracker downloadTracker;
    /**
     * Host activity captured in onCreateView; it is the context for preferences, Wi-Fi checks,
     * toasts and the progress dialogs of the batch tasks.
     */
    public FragmentActivity content;
    public RecylerAdapterDownload sampleAdapter;
    /**
     * Private copy made by setData; the adapter is handed this same list object and the batch
     * tasks iterate it.
     */
    public ArrayList songList = null;
    public String title = null;
    public String size = null;
    public SharedPreferences sPref;
    /**
     * Keeps at most one refresh timer: onDownloadsChanged only creates one while this is null, and
     * the field is reset to null when the timer stops itself or the view is destroyed.
     */
    public CountDownTimer countDownTimer = null;

    /**
     * Scales by powers of 1000, taking the exponent from the base-1000 logarithm and the unit
     * letter at index exp-1. Example: 1,500,000 bytes gives a log ratio of about 2.06, so exp 2,
     * letter M and 1.5 MB. The number is formatted with the default locale.
     */
    public static String humanReadableByteCount(long bytes) {
        // Values below 1000, zero and negatives included, are printed as plain bytes, which also
        // keeps exp at least 1 for the charAt below.
        if (bytes < 1000) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1000));
        String pre = "" + ("kMGTPE").charAt(exp-1);
        return String.format("%.1f %sB", bytes / Math.pow(1000, exp), pre);
    }

    /**
     * Starts or removes the download of a single track.
     */
    final void onSampleDownloadButtonClicked(Boolean all, Song sample) {
        String url = "";
        try {
            url = sample.getUrlBook();
        } catch (Exception e) {
            url = "";
        }
        Uri uri = Uri.parse(url);

        long id = 0L;
        try {
            id = sample.getId();
        } catch (Exception e) {
            id = 0L;
        }

        // A positive id selects the direct file link built from it, which wins over the book URL;
        // without one, the book URL is used even when it is empty.
        Uri uri2 = null;
        if (id > 0) {
            uri2 = Uri.parse("https://izib.uk/file" + id + ".mp3");
        }

        if (uri2 != null) {
            // The label joins the title with the track's number and the size of the whole list,
            // and all is passed through unchanged.
            downloadTracker.toggleDownload(all, title + "(" + sample.getNumberBook() + " из " + songList.size() + ")", uri2, "mp3");
        } else {
            downloadTracker.toggleDownload(all, title + "(" + sample.getNumberBook() + " из " + songList.size() + ")", uri, "mp3");
        }
    }

    /**
     * Toggles one track from its row; does nothing while downloadTracker is null. The state of the
     * book URL decides first: 2 or 4 toggle that URL, and 3 hands both links to toggleRedownload.
     * Any other state toggles the direct link, but only when that link's own state is not 1.
     */
    final void onTrackedSampleClicked(Song sample) {
        if (null != downloadTracker) {
            String url = "";
            try {
                url = sample.getUrlBook();
            } catch (Exception e) {
                url = "";
            }
            Uri uri = Uri.parse(url);
            int toggleState = downloadTracker.isDownloaded(uri);

            long id = 0L;
            try {
                id = sample.getId();
            } catch (Exception e) {
                id = 0L;
            }

            Uri uri2 = null;
            if (id > 0) {
                uri2 = Uri.parse("https://izib.uk/file" + id + ".mp3");
            }

            if (toggleState == 2 || toggleState == 4) {
                downloadTracker.toggleDownload(false, sample.getTitle(), uri, "mp3");
            } else if (toggleState == 3 && uri2 != null) {
                downloadTracker.toggleRedownload(uri, uri2);
            } else if (toggleState == 3) {
                downloadTracker.toggleDownload(false, sample.getTitle(), uri, "mp3");
            } else if (uri2 != null) {
                if (downloadTracker.isDownloaded(uri2) != 1) {
                    downloadTracker.toggleDownload(false, sample.getTitle(), uri2, "mp3");
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_download, container, false);

        content = getActivity();

        // Without an activity, sPref and downloadTracker stay null; the batch buttons then do
        // nothing and the Wi-Fi preference reads as off.
        if (null != content) {
            sPref = PreferenceManager.getDefaultSharedPreferences(content);
            downloadTracker = ((MainApp) content.getApplication()).getDownloadTracker();
        }

        sampleAdapter = new RecylerAdapterDownload(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(sampleAdapter);

        final TextView mtextView = rootView.findViewById(R.id.textDownload);
        // The header text is only replaced when setData supplied a non-empty size.
        if (!TextUtils.isEmpty(size) && mtextView != null) {
            mtextView.setText("Список для загрузки (Размер " + size + "):");
        }

        Button button1 = rootView.findViewById(R.id.cancelDownload);
        button1.setOnClickListener(view -> {
            try {
                dismiss();
            } catch (Exception e) {
            }
        });

        Button button2 = rootView.findViewById(R.id.okDownload);
        button2.setOnClickListener(view -> {
                    if (songList != null && songList.size() > 0 && downloadTracker != null) {
                        boolean wifiOnly = false;
                        // Batch start follows the wifi_load preference. When it is true, the task
                        // runs only while Wi-Fi is enabled and a toast is shown otherwise; when it
                        // is false or absent, the task always runs.
                        if (sPref != null && sPref.contains("wifi_load") && sPref.getBoolean("wifi_load", false))
                            wifiOnly = true;

                        if (content != null && wifiOnly && Apps.isWifiEnabled(content)) {
                            new downloadAll(this).execute();
                        } else if (wifiOnly == false) {
                            new downloadAll(this).execute();
                        } else {
                            try {
                                Toast toast = Toast.makeText(content, "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
        );

        Button button3 = rootView.findViewById(R.id.removeDownload);
        button3.setOnClickListener(view -> {

                    // Removal is not gated by the Wi-Fi preference.
                    if (songList != null && songList.size() > 0 && downloadTracker != null) {
                        new removedAll(this).execute();
                    }
                }
        );

        // Add sample (track) views
        if (songList != null && !songList.isEmpty())
            sampleAdapter.setSampleGroups(songList);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling timer so its ticks no longer reach the adapter after the view is gone.
        if (countDownTimer != null){
            try {
                countDownTimer.cancel();
            }catch (Exception e){
            }
            countDownTimer = null;
        }
    }

    @Override
    public void onDownloadsChanged(Download download) {

        // Rebinds every row so icons and titles are recomputed from the tracker's current states.
        if (sampleAdapter != null)
            try {
                sampleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }

        if (download != null && countDownTimer == null) {
            try {
                // Runs for 1*60*30*1000 = 1,800,000 ms (30 minutes) with a tick every 3,000 ms,
                // which gives up to 600 refreshes.
                countDownTimer = new CountDownTimer(1*60*30 * 1000, 1*3 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (sampleAdapter != null && isVisible()) {
                            try {
                                sampleAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        } else {
                            // Once the dialog is not visible, the timer cancels itself and clears
                            // the field, so the next change can start a fresh one.
                            try {
                                countDownTimer.cancel();
                            } catch (Exception e) {
                            }
                            countDownTimer = null;
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Makes the dialog window as wide as its parent, with the height following the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with removeListener in onStop, so changes are only received while
        // the dialog is started.
        if (null != downloadTracker)
            downloadTracker.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != downloadTracker)
            downloadTracker.removeListener(this);
        if (sampleAdapter != null)
            try {
                sampleAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        // Stopping also dismisses the dialog, so leaving the screen closes it; state loss is
        // allowed because this can run after the state was saved.
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Must be called before the view is created. songList is copied, so later changes to the
     * caller's list do not reach the adapter, and a null list fails in the ArrayList constructor.
     */
    public void setData(String header, String size, ArrayList songList) {
        this.title = header;
        this.size = size;
        this.songList = new ArrayList<>(songList);
    }
}
