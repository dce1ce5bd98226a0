/*
 * Binds each Song of the download dialog to a row whose title and icon follow the track's
 * DownloadTracker state, and sends row clicks back to DownloadFragment. For each row it reads the
 * state of the book URL. When that state is 1 and the song has a positive id, the direct file
 * link's state is used instead. The chosen state picks the icon, may add a percentage or size to
 * the title, and decides which fragment method a click calls. The list is the fragment's songList
 * object, set through setSampleGroups, and rows are rebound whenever the fragment calls
 * notifyDataSetChanged.
 */
package ru.calvinix.app.fragment;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;

import java.util.ArrayList;

import ru.calvinix.app.R;
import ru.calvinix.app.helper.DownloadTracker;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.utils.Apps;

/**
 * Adapter for a list of downloads.
 */
public final class RecylerAdapterDownload extends RecyclerView.Adapter {

    /**
     * Source of the tracker, preferences and context, read on every bind and click.
     */
    private final DownloadFragment fragment;

    /**
     * Replaced as a whole by setSampleGroups; getItemCount treats null as empty.
     */
    public ArrayList listItems = new ArrayList();

    public RecylerAdapterDownload(DownloadFragment manager) {
        this.fragment = manager;
    }

    @Override
    public int getItemCount() {
        return listItems == null ? 0 : listItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            try {

                // Any exception while binding is swallowed by the outer catch, which leaves the
                // row with whatever was set before it.
                Song sample = (Song) listItems.get(position);
                final String name = sample.getTitle();

                userViewHolder.txtTitle.setText(name);
                userViewHolder.txtTitle.setFocusable(false);
                // The song is stored in the tags, so click handlers read the item bound to the
                // view at click time.
                userViewHolder.txtTitle.setTag(sample);

                userViewHolder.downloadButton.setFocusable(false);
                userViewHolder.downloadButton.setTag(sample);

                final DownloadTracker downloadTracker = fragment.downloadTracker;
                Uri uri = null;
                // Stays 1 when there is no tracker or the book URL is empty.
                int toggleState = 1;

                Download download = null;

                if (downloadTracker != null) {
                    String url = "";
                    try {
                        url = sample.getUrlBook();
                    } catch (Exception e) {
                        url = "";
                    }

                    if (!TextUtils.isEmpty(url)) {
                        uri = Uri.parse(url);
                        toggleState = downloadTracker.isDownloaded(uri);
                    }
                }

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

                // Without a state for the book URL, the state of the direct file link is used
                if (toggleState == 1 && uri2 != null && downloadTracker != null) {
                    toggleState = downloadTracker.isDownloaded(uri2);
                } else {
                    // After this step uri2 is always the link whose state toggleState holds: the
                    // direct link, or the book URL (possibly null) when the book state is kept.
                    uri2 = uri;
                }

                // State 4 appends the progress to the name, e.g. 42.5f is formatted as 42.50
                // followed by a percent sign.
                if (toggleState == 4 && uri2 != null) {
                    try {
                        download = downloadTracker.getDownload(uri2);
                    } catch (Exception e) {
                    }
                    if (download != null) {
                        float downloadPercentage;
                        try {
                            downloadPercentage = download.getPercentDownloaded();
                        } catch (Exception e) {
                            downloadPercentage = 0.7f;
                        }
                        // 0.7f marks a failed read, and the title then stays the plain name.
                        if (downloadPercentage != 0.7f) {
                            String formatted = null;
                            try {
                                formatted = String.format("%.02f", downloadPercentage);
                            } catch (Exception e) {
                            }

                            if (!TextUtils.isEmpty(formatted)) {
                                String titleText = name + " " + "Загружено: " + formatted + "%";
                                userViewHolder.txtTitle.setText(titleText);
                            }
                        }
                    }
                } else if (toggleState == 2) {
                    try {
                        download = downloadTracker.getDownload(uri2);
                    } catch (Exception e) {
                    }
                    if (download != null) {
                        long contentLength;
                        try {
                            contentLength = download.contentLength;
                        } catch (Exception e) {
                            contentLength = 0;
                        }

                        if (contentLength > 0) {
                            String formatted = null;
                            try {
                                formatted = DownloadFragment.humanReadableByteCount(contentLength);
                            } catch (Exception e) {
                            }

                            if (!TextUtils.isEmpty(formatted)) {
                                String titleText = name + " " + "Размер: " + formatted;
                                userViewHolder.txtTitle.setText(titleText);
                            }
                        }
                    }
                }
                // The state is captured at bind time, so a click acts on it until the row is bound
                // again, even if the tracker has changed since.
                int finalToggleState = toggleState;
                userViewHolder.txtTitle.setOnClickListener(x -> {
                    // State 1 goes through the Wi-Fi rule before starting a single download; any
                    // other state is handled by onTrackedSampleClicked.
                    if (finalToggleState != 1) {
                        fragment.onTrackedSampleClicked((Song) x.getTag());
                    } else {
                        boolean wifiOnly = false;
                        if (fragment.sPref != null && fragment.sPref.contains("wifi_load") && fragment.sPref.getBoolean("wifi_load", false))
                            wifiOnly = true;

                        if (fragment.content != null && wifiOnly && Apps.isWifiEnabled(fragment.content)) {
                            fragment.onSampleDownloadButtonClicked(false, (Song) x.getTag());
                        } else if (wifiOnly == false) {
                            fragment.onSampleDownloadButtonClicked(false, (Song) x.getTag());
                        } else {
                            try {
                                Toast toast = Toast.makeText(fragment.content, "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                int finalToggleState1 = toggleState;
                // Same handling as the title, so both views of a row trigger the same action.
                userViewHolder.downloadButton.setOnClickListener(x -> {
                    if (finalToggleState1 != 1) {
                        fragment.onTrackedSampleClicked((Song) x.getTag());
                    } else {
                        boolean wifiOnly = false;
                        if (fragment.sPref != null && fragment.sPref.contains("wifi_load") && fragment.sPref.getBoolean("wifi_load", false))
                            wifiOnly = true;

                        if (fragment.content != null && wifiOnly && Apps.isWifiEnabled(fragment.content)) {
                            fragment.onSampleDownloadButtonClicked(false, (Song) x.getTag());
                        } else if (wifiOnly == false) {
                            fragment.onSampleDownloadButtonClicked(false, (Song) x.getTag());
                        } else {
                            try {
                                Toast toast = Toast.makeText(fragment.content, "Вы в настройках включили загрузка только по WIFI!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                @DrawableRes int downloadImageResource;
                // Values other than 2, 3 and 4 share the icon of state 1.
                if (toggleState == 1) {
                    downloadImageResource = R.drawable.download;
                } else if (toggleState == 2) {
                    downloadImageResource = R.drawable.download1;
                } else if (toggleState == 3) {
                    downloadImageResource = R.drawable.download3;
                } else if (toggleState == 4) {
                    downloadImageResource = R.drawable.download2;
                } else {
                    downloadImageResource = R.drawable.download;
                }

                userViewHolder.downloadButton.setImageResource(downloadImageResource);
            } catch (Exception e) {
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item, parent, false);
        return new UserViewHolder(this, convertView);
    }

    /**
     * Keeps a reference to the given list rather than a copy, then rebinds all rows.
     */
    public void setSampleGroups(ArrayList listItems) {
        this.listItems = listItems;
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
