/*
 * Fetches one book page in the background and copies what it finds into fields of the
 * AudioPlayerTestNew fragment: metadata from the HTML and the track list from JSON embedded in the
 * page. The two halves of the task pass nothing through the return value. doInBackground writes
 * the fragment's error text, song lists, series lists and folder key, and onPostExecute reads them
 * on the main thread. Most metadata fields are filled only while they are still empty, so values
 * the fragment already had win over the page. onPostExecute reports failures, binds the playlist,
 * series list, links and labels, saves the book to Realm once per folder key, and hides the
 * loading indicators in every case.
 */
package ru.calvinix.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.internal.http2.ConnectionShutdownException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.calvinix.app.R;
import ru.calvinix.app.adapter.SongAdapter;
import ru.calvinix.app.adapter.SpinAdapter;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.model.Playsong;
import ru.calvinix.app.model.Serial;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.model.book;
import ru.calvinix.app.service.BackupAgent;
import ru.calvinix.app.utils.Apps;

/**
 * Loads a book page, fills the player fragment's fields from the HTML and the embedded track JSON,
 * and then builds the playlist, the links and the stored Realm record on the main thread.
 */
public class BookPageLoadTask extends AsyncTask<Void, Void, String> {
    /**
     * Fragment that is both the input and the output of the load. http, title and any metadata it
     * already holds are read from it, and every parsed value is written straight back into its
     * fields instead of being returned.
     */
    public final AudioPlayerTestNew audioPlayer;
    /**
     * Used only in doInBackground, where it turns the request URL into the page text.
     */
    public final Navigator nav;
    /**
     * Direct text of the page's notice block, read in doInBackground. onPostExecute shows it in
     * place of the fixed "not loaded" text when no tracks were found. It stays empty when the
     * block is absent.
     */
    public String delebook = "";
    /**
     * Parsed body of the downloaded page. Every selector in doInBackground runs against it, and it
     * stays null when parsing fails, which ends the load with the generic error.
     */
    public Element link1 = null;

    /**
     * The fragment's content Context is read here, at construction time, to obtain the Navigator.
     * The later steps read it again for resource strings and toasts.
     */
    BookPageLoadTask(AudioPlayerTestNew audioPlayer) {
        this.audioPlayer = audioPlayer;
        // The Navigator instance is bound to the fragment's context and does the page download in
        // doInBackground.
        this.nav = Navigator.getInstance(audioPlayer.content);
    }

    /**
     * This runs off the main thread and writes its results straight into fields of the player
     * fragment. The return value is always null. onPostExecute reads the fields, and a non-empty
     * error marks a failed load.
     */
    public String doInBackground(Void... voidArr) {
        // The error is cleared at the start because onPostExecute treats any non-empty value as a
        // failure.
        audioPlayer.error = "";
        try {
            // The trimmed value is written back to the fragment, so the leading-slash test below,
            // the path tail taken later for bookFolder and the stored record all see the same bare
            // URL.
            audioPlayer.http = audioPlayer.http.trim();
            // Relative page paths are made absolute against the site host before downloading.
            if (audioPlayer.http.startsWith("/")) {
                audioPlayer.http = "https://pda.izib.uk" + audioPlayer.http;
            }
            // Example: a relative http "/audio/abc" first gets the site host prepended, then
            // "?nomobile=1" is appended. With a user id such as 42, "&user_id=42" follows.
            String url = audioPlayer.http + "?nomobile=1";
            String userId = "";
            // Reading the user id is wrapped so that any exception simply leaves userId empty, and
            // the request goes out without the user_id parameter instead of failing.
            try {
                userId = Apps.USERID;
            } catch (Exception unused) {

            }
            // user_id is added only when an id is present. Otherwise the request carries only
            // nomobile=1.
            if (!TextUtils.isEmpty(userId)) {
                url = url + "&user_id=" + userId;
            }
            // The download runs synchronously on this background thread. Anything it throws is
            // handled by the outer catches at the end of the method, which set the network error
            // message rather than the generic one.
            String page = this.nav.get(url);
            // A null or empty response ends the load with the generic error, before any parsing is
            // tried.
            if (page == null || page.isEmpty()) {
                audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                return null;
            }

            // Parse failures are swallowed on purpose. link1 then stays null, and the check below
            // turns that into the generic player error.
            try {

                this.link1 = Jsoup.parse(page).body();
            } catch (Exception unused2) {
            }
            // Every path through the else block below ends in a return, so the final return of the
            // method is reached only through the outer catches.
            if (this.link1 == null) {
                audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                return null;
            } else {
                //описание
                try {
                    // The description is overwritten whenever the page has a non-empty one, unlike
                    // most fields below, which are filled only while empty. A missing or empty
                    // element leaves kratkoe as it was.
                    Element selectFirst = this.link1.selectFirst("[itemprop=description]");
                    if (selectFirst != null && selectFirst.hasText()) {
                        audioPlayer.kratkoe = selectFirst.text();
                    }
                } catch (Exception unused3) {
                }
                //плюсики
                String text = "";
                try {
                    // The like count is always re-read. A missing element therefore leaves text
                    // empty, and plus is reset to an empty string rather than keeping a count from
                    // an earlier load.
                    Element selectFirst2 = this.link1.selectFirst("[data-type=likes]");
                    text = (selectFirst2 == null || !selectFirst2.hasText()) ? "" : selectFirst2.text();
                } catch (Exception unused4) {
                }
                // The like count is kept only when it is non-empty and not "0". Example: "12"
                // stays "12", while "0" and "" both become "".
                audioPlayer.plus = (TextUtils.isEmpty(text) || !text.equals("0")) && !TextUtils.isEmpty(text) ? text : "";
                //минусы
                String text1 = "";
                try {
                    Element selectFirst3 = this.link1.selectFirst("[data-type=dislikes]");
                    if (selectFirst3 != null && selectFirst3.hasText()) {
                        text1 = selectFirst3.text();
                    }
                } catch (Exception unused5) {
                }
                // Dislikes go through the same non-empty, non-zero filter as likes. For example,
                // "5" stays "5", while "0" or a missing element resets minus to "".
                audioPlayer.minus = (TextUtils.isEmpty(text1) || !text1.equals("0")) && !TextUtils.isEmpty(text1) ? text1 : "";
                String select = "";
                try {
                    // ownText takes only the text placed directly in the block, not text in its
                    // child elements. delebook is assigned even when the block is missing, which
                    // resets it to "".
                    Element selectFirst4 = this.link1.selectFirst("div._79758c._f1ae22");
                    if (selectFirst4 != null) {
                        select = selectFirst4.ownText();
                    }
                    // This notice text is shown by onPostExecute when no tracks were loaded.
                    this.delebook = select;
                } catch (Exception unused6) {
                }
                //автор (берётся только первый непустой блок)
                if (TextUtils.isEmpty(audioPlayer.autor)) {
                    // The author is searched only while the fragment has none. Only the first
                    // block with non-empty text is examined: if it does not mention "Автор", all
                    // four author fields are cleared and the search still stops at the break
                    // below.
                    ArrayList<Element> stock = null;
                    try {
                        stock = this.link1.select("div._8f5765");
                    } catch (Exception e) {

                    }
                    try {
                        if (stock != null && !stock.isEmpty()) {
                            for (Element element : stock) {
                                String blockText = "";
                                try {
                                    blockText = element.text();

                                } catch (Exception e) {

                                }
                                // Blocks with empty text are skipped without ending the search.
                                // Only a non-empty block reaches the break at the end of the loop
                                // body.
                                if (TextUtils.isEmpty(blockText)) {
                                    continue;
                                }
                                if (blockText.contains("Автор")) {
                                    // Links are taken only from inside the matched block. Each
                                    // href goes through changeUrl before it is stored.
                                    Elements a = element.select("a");
                                    // With exactly one link, the second author is cleared so a
                                    // stale value cannot remain. With more than two links, only
                                    // the first two are used.
                                    if (a.size() == 1) {
                                        audioPlayer.autor2 = "";
                                        audioPlayer.auto2rUrl = "";
                                    }
                                    // A block that names an author but has no links clears both
                                    // author slots, so no name survives without its URL.
                                    if (a.size() == 0) {
                                        audioPlayer.autor = "";
                                        audioPlayer.autorUrl = "";
                                        audioPlayer.autor2 = "";
                                        audioPlayer.auto2rUrl = "";
                                    } else {
                                        // i counts the links in document order. Position 0 fills
                                        // autor and autorUrl, position 1 fills autor2 and
                                        // auto2rUrl, and later links are read but not stored.
                                        int i = 0;
                                        for (Element element2 : a) {
                                            if (i == 0) {
                                                audioPlayer.autor = element2.text();
                                                try {
                                                    String attr = element2.attr("href");
                                                    audioPlayer.autorUrl = audioPlayer.changeUrl(attr);
                                                } catch (Exception unused8) {
                                                    audioPlayer.autorUrl = "";
                                                }
                                            } else if (i == 1) {
                                                audioPlayer.autor2 = element2.text();
                                                try {
                                                    String attr2 = element2.attr("href");
                                                    audioPlayer.auto2rUrl = audioPlayer.changeUrl(attr2);
                                                } catch (Exception unused9) {
                                                    audioPlayer.auto2rUrl = "";
                                                }
                                            }
                                            i++;
                                        }
                                    }
                                } else {
                                    audioPlayer.autor = "";
                                    audioPlayer.autorUrl = "";
                                    audioPlayer.autor2 = "";
                                    audioPlayer.auto2rUrl = "";
                                }
                                // This break runs for the first non-empty block whether it matched
                                // or not, so later blocks are never checked for the author.
                                break;
                            }
                        }
                    } catch (Exception unused10) {
                        // Any exception during the scan leaves no partial author data: all four
                        // author fields are cleared together.
                        audioPlayer.autor = "";
                        audioPlayer.autorUrl = "";
                        audioPlayer.autor2 = "";
                        audioPlayer.auto2rUrl = "";
                    }
                }
                //чтец
                if (TextUtils.isEmpty(audioPlayer.deklamator)) {
                    // The reader is looked up only while deklamator is empty, using the same block
                    // selector as the author, but here non-matching blocks are skipped and the
                    // search continues.
                    ArrayList<Element> stock = null;
                    try {
                        stock = this.link1.select("div._8f5765");
                    } catch (Exception e) {

                    }
                    try {
                        if (stock != null && !stock.isEmpty()) {
                            for (Element element : stock) {
                                String blockText = "";
                                try {
                                    blockText = element.text();
                                } catch (Exception e) {

                                }
                                // The loop scans the blocks until one contains "Читает" and stops
                                // there. If no block matches, the reader fields keep their current
                                // values.
                                if (!TextUtils.isEmpty(blockText) && blockText.contains("Читает")) {
                                    Elements a3 = element.select("a");
                                    if (a3.size() == 1) {
                                        audioPlayer.deklamator2 = "";
                                        audioPlayer.deklamator2Url = "";
                                    }
                                    // A matching block without links clears both reader slots, so
                                    // the track default further down can take over.
                                    if (a3.size() == 0) {
                                        audioPlayer.deklamator = "";
                                        audioPlayer.deklamatorUrl = "";
                                        audioPlayer.deklamator2 = "";
                                        audioPlayer.deklamator2Url = "";
                                    } else {
                                        // As with authors, only the first two links are stored and
                                        // any further links are counted but ignored.
                                        int i = 0;
                                        for (Element element2 : a3) {
                                            if (i == 0) {
                                                audioPlayer.deklamator = element2.text();
                                                try {
                                                    audioPlayer.deklamatorUrl = audioPlayer.changeUrl(element2.attr("href"));
                                                } catch (Exception unused11) {
                                                    audioPlayer.deklamatorUrl = "";
                                                }
                                            } else if (i == 1) {
                                                audioPlayer.deklamator2 = element2.text();
                                                try {
                                                    audioPlayer.deklamator2Url = audioPlayer.changeUrl(element2.attr("href"));
                                                } catch (Exception unused12) {
                                                    audioPlayer.deklamator2Url = "";
                                                }
                                            }
                                            i++;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception unused13) {
                        // A failure anywhere in the reader scan clears all four reader fields, so
                        // name and URL never disagree.
                        audioPlayer.deklamator = "";
                        audioPlayer.deklamatorUrl = "";
                        audioPlayer.deklamator2 = "";
                        audioPlayer.deklamator2Url = "";
                    }
                }
                //серия
                if (TextUtils.isEmpty(audioPlayer.cikle) || TextUtils.isEmpty(audioPlayer.urlCikle)) {
                    // The series is re-read when either its name or its URL is missing, so a name
                    // stored without a URL gets refreshed too. It comes from a different block
                    // selector than the author and reader.
                    ArrayList<Element> stock = null;
                    try {
                        stock = this.link1.select("div._40d1c3");
                    } catch (Exception e) {

                    }
                    if (stock != null && !stock.isEmpty()) {
                        for (Element element : stock) {
                            String blockText = "";
                            try {
                                blockText = element.text();
                            } catch (Exception e) {

                            }
                            if (!TextUtils.isEmpty(blockText) && blockText.contains("Серия")) {
                                try {
                                    // Name and URL both come from the first link in the block and
                                    // are guarded separately. A block without links throws in both
                                    // steps and leaves both fields unchanged, and an empty href
                                    // leaves urlCikle unchanged.
                                    audioPlayer.cikle = element.select("a").first().text();
                                } catch (Exception unused15) {
                                }
                                try {
                                    String attr3 = element.select("a").first().attr("href");
                                    if (!TextUtils.isEmpty(attr3)) {
                                        audioPlayer.urlCikle = audioPlayer.changeUrl(attr3);
                                    }
                                } catch (Exception unused16) {

                                }
                                // Only the first block mentioning "Серия" is used, even if it had
                                // no usable link.
                                break;
                            }
                        }
                    }
                }

                //время
                if (TextUtils.isEmpty(audioPlayer.fulltextimetplay)) {
                    // The running time is read only while fulltextimetplay is empty, from the same
                    // block list as the author, and converted to hh:mm:00 when both parts can be
                    // found.
                    ArrayList<Element> stock = null;
                    try {
                        stock = this.link1.select("div._8f5765");
                    } catch (Exception e) {

                    }
                    if (stock != null && !stock.isEmpty()) {
                        for (Element element : stock) {
                            String blockText = "";
                            try {
                                blockText = element.text();
                            } catch (Exception e) {

                            }
                            if (!TextUtils.isEmpty(blockText) && blockText.contains("Время")) {
                                String time = blockText;
                                try {
                                    // ownText keeps only this element's direct text, without text
                                    // from child elements. If the call throws, the full text read
                                    // above is used instead.
                                    time = element.ownText();
                                } catch (Exception unused19) {
                                }
                                if (!TextUtils.isEmpty(time)) {
                                    try {
                                        // Removing the "Время:" label and then every whitespace
                                        // run leaves compact text such as "12ч.30мин." or
                                        // "45мин.", which the branches below cut apart by letter.
                                        time = time.replace("Время:", "");
                                    } catch (Exception unused20) {
                                    }
                                }
                                if (!TextUtils.isEmpty(time)) {
                                    try {
                                        time = time.replaceAll("\\s+", "");
                                    } catch (Exception unused21) {
                                    }
                                }
                                if (!TextUtils.isEmpty(time)) {
                                    // The letter "ч" selects the hours branch. Text with only "м"
                                    // goes to the minutes-only branch, and text with neither
                                    // letter is stored below in its compact, unconverted form.
                                    if (time.contains("ч")) {
                                        //часы и минуты
                                        String hours = "";
                                        try {
                                            // Hours are everything before the first "ч". For
                                            // example, "12ч.30мин." gives "12", which already has
                                            // two digits and needs no padding.
                                            hours = time.substring(0, time.indexOf("ч"));
                                        } catch (Exception unused22) {

                                        }
                                        if (!TextUtils.isEmpty(hours)) {
                                            try {
                                                hours = hours.trim();
                                            } catch (Exception unused23) {

                                            }
                                        }
                                        if (!TextUtils.isEmpty(hours)) {
                                            try {
                                                hours = hours.replaceAll("\\s+", "");
                                            } catch (Exception unused24) {

                                            }
                                        }
                                        // Only a single digit is padded, so "5" becomes "05",
                                        // while values of two or more digits are left as they are.
                                        if (!TextUtils.isEmpty(hours) && hours.length() == 1) {
                                            hours = "0" + hours;
                                        }
                                        String minutes = "";
                                        // Without any "м" the minutes stay empty, so text with
                                        // hours alone, such as "5ч.", keeps its compact form and
                                        // never becomes a hh:mm:00 value.
                                        if (time.contains("м")) {
                                            try {
                                                // Whitespace is already gone at this point, so "5 ч.
                                                // 3 мин." is now "5ч.3мин.". Hours are "5" and
                                                // minutes are the text between "ч." and the last
                                                // "мин", here "3". Both are padded to "05" and "03",
                                                // giving "05:03:00". With no "мин", lastIndexOf is
                                                // -1, the substring throws, and the minutes stay
                                                // empty.
                                                minutes = time.substring(time.indexOf("ч.") + 2, time.lastIndexOf("мин"));
                                            } catch (Exception unused30) {
                                                minutes = "";
                                            }
                                        }
                                        if (!TextUtils.isEmpty(minutes)) {
                                            try {
                                                minutes = minutes.trim();
                                            } catch (Exception unused31) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(minutes)) {
                                            try {
                                                minutes = minutes.replaceAll("\\s+", "");
                                            } catch (Exception unused33) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(minutes) && minutes.length() == 1) {
                                            minutes = "0" + minutes;
                                        }
                                        // If hours or minutes could not be extracted, time keeps
                                        // the raw whitespace-free text rather than a hh:mm:00
                                        // value.
                                        if (!TextUtils.isEmpty(hours) && !TextUtils.isEmpty(minutes)) {
                                            time = hours + ":" + minutes + ":00";
                                        }
                                    } else if (time.contains("м")) {
                                        //только минуты
                                        String minutes = "";
                                        try {
                                            // Minutes only: "45мин." is cut at the last "м" to
                                            // "45", which gives "00:45:00". A single digit "7"
                                            // becomes "00:07:00".
                                            minutes = time.substring(0, time.lastIndexOf("м"));
                                        } catch (Exception unused26) {
                                        }
                                        if (!TextUtils.isEmpty(minutes)) {
                                            try {
                                                minutes = minutes.trim();
                                            } catch (Exception unused27) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(minutes)) {
                                            try {
                                                minutes = minutes.replaceAll("\\s+", "");
                                            } catch (Exception unused28) {
                                            }
                                        }
                                        if (!TextUtils.isEmpty(minutes) && minutes.length() == 1) {
                                            minutes = "0" + minutes;
                                        }
                                        // If the cut produced nothing, for example because the
                                        // text starts with "м", time keeps its compact form
                                        // instead of "00::00".
                                        if (!TextUtils.isEmpty(minutes)) {
                                            time = "00:" + minutes + ":00";
                                        }
                                    }
                                }
                                // Only a non-empty result is stored. The loop stops at the first
                                // block mentioning "Время" even when no time could be read from
                                // it.
                                if (!TextUtils.isEmpty(time)) {
                                    audioPlayer.fulltextimetplay = time;
                                }
                                break;
                            }
                        }
                    }
                }
                //размер книги
                if (TextUtils.isEmpty(audioPlayer.size)) {
                    // The total size is read only while size is empty. text() on an empty
                    // selection returns "", so a page without the size block leaves size
                    // untouched.
                    long bytes = 0;
                    try {
                        String sizeText = this.link1.select("div#total_size").text();
                        if (!TextUtils.isEmpty(sizeText)) {
                            String sizeValue = sizeText.trim();
                            if (!TextUtils.isEmpty(sizeValue)) {
                                try {
                                    // The size block must hold a plain integer. Any other text
                                    // fails to parse, leaves bytes at 0, and so leaves size empty.
                                    bytes = Long.parseLong(sizeValue);
                                } catch (Exception unused42) {
                                }
                            }
                            // Example: "2048" parses to 2048 bytes and is passed to
                            // humanReadableByteCount. A value of 0 is skipped, and if the
                            // formatter throws, size is set back to "".
                            if (bytes > 0) {
                                try {
                                    audioPlayer.size = AudioPlayerTestNew.humanReadableByteCount(bytes);
                                } catch (Exception unused43) {

                                    audioPlayer.size = "";
                                }
                            }
                        }
                    } catch (Exception unused44) {
                    }
                }
                //раздел
                if (TextUtils.isEmpty(audioPlayer.razdel) || TextUtils.isEmpty(audioPlayer.urlRazdel) || (!TextUtils.isEmpty(audioPlayer.razdel) && audioPlayer.razdel.contains("#"))) {
                    // The section is re-read when its name or URL is missing, or when the stored
                    // name contains "#". onPostExecute never displays a name with "#", so such a
                    // value is replaced whenever the page has the section link.
                    Element selectFirst5 = null;
                    try {
                        selectFirst5 = this.link1.selectFirst("div._7e215f > a");
                    } catch (Exception e) {

                    }
                    if (selectFirst5 != null) {
                        try {
                            audioPlayer.razdel = selectFirst5.text();
                        } catch (Exception unused45) {
                            // A failure reading the text clears the name, while an empty href
                            // leaves the previous urlRazdel in place.
                            audioPlayer.razdel = "";
                        }
                        String attr4 = "";
                        try {
                            attr4 = selectFirst5.attr("href");
                        } catch (Exception unused46) {
                        }
                        if (!TextUtils.isEmpty(attr4)) {
                            audioPlayer.urlRazdel = audioPlayer.changeUrl(attr4);
                        }
                    }
                }
                //обложка
                if (TextUtils.isEmpty(audioPlayer.urlImage)) {
                    // The cover is the src of the first img inside the first cover block. If
                    // either is absent, first() returns null, the chained call throws, and the
                    // catch leaves urlImage empty.
                    try {
                        String attr5 = this.link1.select("div._306524").first().select("img").first().attr("src");
                        if (!TextUtils.isEmpty(attr5)) {
                            audioPlayer.urlImage = audioPlayer.changeUrl(attr5);
                        }
                    } catch (Exception unused47) {
                    }
                }
                //если нет id
                if (TextUtils.isEmpty(audioPlayer.id)) {
                    String urlTail = "";
                    try {
                        // bookFolder is taken from the last path segment, for example "/audio/abc"
                        // gives "abc". With a trailing slash that segment is empty, so the whole
                        // URL is used. onPostExecute replaces it with id whenever id is set.
                        urlTail = audioPlayer.http.substring(audioPlayer.http.lastIndexOf("/") + 1);
                    } catch (Exception unused48) {
                    }
                    if (!TextUtils.isEmpty(urlTail)) {
                        audioPlayer.bookFolder = urlTail.trim();
                    } else if (!TextUtils.isEmpty(audioPlayer.http)) {
                        audioPlayer.bookFolder = audioPlayer.http;
                    }
                }
                //серия и другие озвучки
                if (audioPlayer.arrayTitle.isEmpty() && audioPlayer.arrayHrev.isEmpty()) {
                    // The series lists are built from the page only when both are empty.
                    // arrayTitle, arrayHrev and serials grow in step, with header rows paired with
                    // an empty href, so an index means the same entry in all three.
                    try {
                        // The title block and the item list are looked up only inside the series
                        // container, so matches elsewhere on the page are ignored here.
                        Element seriaBlock = this.link1.select("div._79758c._49d1b4").first();
                        Element seriaTitle = null;
                        Elements seriaItems = null;
                        if (seriaBlock != null) {
                            seriaTitle = seriaBlock.select("div._40d1c3").first();
                            seriaItems = seriaBlock.select("div._0a3ec5");
                        }
                        // When the page has a series block with items, other-voice entries are
                        // listed first under their own header, followed by the series header and
                        // its items. Without a series block, only the other-voice entries are
                        // listed, under a different header.
                        if (seriaTitle != null && seriaItems != null && seriaItems.size() > 0) {
                            try {
                                // Other-voice entries are searched across the whole page, not only
                                // inside the series block.
                                Elements stock = this.link1.select("[data-type=other-voice]");
                                if (stock != null && !stock.isEmpty()) {
                                    // A header row goes into all three lists: the caption in
                                    // arrayTitle, an empty string in arrayHrev, and a Serial with
                                    // an empty link.
                                    audioPlayer.arrayTitle.add("Серия и другая озвучка:");
                                    audioPlayer.arrayHrev.add("");
                                    audioPlayer.serials.add(new Serial("Серия и другая озвучка:", ""));
                                    for (Element otherVoice : stock) {
                                        String voice = "";
                                        try {
                                            voice = otherVoice.select("[data-type=other-voice-reader]").first().text();
                                        } catch (Exception unused68) {
                                        }
                                        String voiceHref = "";
                                        try {
                                            voiceHref = otherVoice.select("[data-type=other-voice-book]").first().attr("href");
                                        } catch (Exception unused69) {
                                        }
                                        // An other-voice entry is listed only when both the reader
                                        // name and the book link were found. Otherwise it is
                                        // skipped without a row.
                                        if (!TextUtils.isEmpty(voice) && !TextUtils.isEmpty(voiceHref)) {
                                            String voiceTitle = audioPlayer.title;
                                            if (!TextUtils.isEmpty(voiceTitle)) {
                                                try {
                                                    // Any "(читает ...)" suffix is cut from the title so
                                                    // the other reader's name can be appended. If the
                                                    // title has no such suffix, indexOf is -1, the
                                                    // substring throws, and the title stays whole. If
                                                    // the cut leaves nothing, the full title is restored
                                                    // below.
                                                    voiceTitle = voiceTitle.substring(0, voiceTitle.indexOf("(читает"));
                                                } catch (Exception unused70) {
                                                }
                                            }
                                            if (TextUtils.isEmpty(voiceTitle)) {
                                                voiceTitle = audioPlayer.title;
                                            }
                                            try {
                                                // Example: for a book titled "Book" with no reader
                                                // suffix and another reader "B", the row reads "Book
                                                // (читает B)" and its href is the changeUrl form of
                                                // the found link.
                                                audioPlayer.arrayTitle.add(voiceTitle + " (читает " + voice + ")");
                                                audioPlayer.arrayHrev.add(audioPlayer.changeUrl(voiceHref));
                                                audioPlayer.serials.add(new Serial(voiceTitle + " (читает " + voice + ")", audioPlayer.changeUrl(voiceHref)));
                                                audioPlayer.donthrefcycly = true;
                                            } catch (Exception unused71) {

                                            }
                                        }
                                    }
                                }
                            } catch (Exception unused67) {
                            }
                            // The series header is added after the other-voice rows whether or not
                            // any were found, and its caption is the text of the series title
                            // block.
                            audioPlayer.arrayTitle.add(seriaTitle.text());
                            audioPlayer.arrayHrev.add("");
                            audioPlayer.serials.add(new Serial(seriaTitle.text(), ""));
                            for (Element seriaItem : seriaItems) {
                                String titlePart = "";
                                try {
                                    // The row title is the whole text of the item block, including
                                    // any link text. The href comes from the block's first link,
                                    // and items with empty text are dropped.
                                    titlePart = seriaItem.text().trim();
                                } catch (Exception unused64) {
                                }
                                String urlPart = "";
                                try {
                                    urlPart = seriaItem.select("a").first().attr("href").trim();
                                } catch (Exception unused65) {
                                }
                                // Series items without a link are still listed, paired with an
                                // empty href. donthrefcycly is set only when at least one linked
                                // entry was added, and onPostExecute shows the list only then.
                                if (!urlPart.isEmpty() && !titlePart.isEmpty()) {
                                    audioPlayer.donthrefcycly = true;
                                    audioPlayer.arrayTitle.add(titlePart);
                                    audioPlayer.arrayHrev.add(audioPlayer.changeUrl(urlPart));
                                    audioPlayer.serials.add(new Serial(titlePart, audioPlayer.changeUrl(urlPart)));
                                } else if (!titlePart.isEmpty()) {
                                    audioPlayer.arrayTitle.add(titlePart);
                                    audioPlayer.arrayHrev.add("");
                                    audioPlayer.serials.add(new Serial(titlePart, ""));
                                }
                            }
                        } else {
                            // Without a usable series block only other voices are listed, under
                            // their own header. If there are none, the three lists stay empty and
                            // donthrefcycly is left as it was.
                            Elements stock = this.link1.select("[data-type=other-voice]");
                            if (stock != null && !stock.isEmpty()) {
                                audioPlayer.arrayTitle.add("В другой озвучке:");
                                audioPlayer.arrayHrev.add("");
                                audioPlayer.serials.add(new Serial("В другой озвучке:", ""));
                                for (Element otherVoice : stock) {
                                    String voice = "";
                                    try {
                                        voice = otherVoice.select("[data-type=other-voice-reader]").first().text();
                                    } catch (Exception unused74) {
                                    }
                                    String voiceHref = "";
                                    try {
                                        voiceHref = otherVoice.select("[data-type=other-voice-book]").first().attr("href");
                                    } catch (Exception unused75) {
                                    }
                                    // Same rules as in the series branch: both name and link are
                                    // required, and any "(читает" suffix of the current title is
                                    // cut before the other reader is appended.
                                    if (!TextUtils.isEmpty(voice) && !TextUtils.isEmpty(voiceHref)) {
                                        String voiceTitle = audioPlayer.title;
                                        if (!TextUtils.isEmpty(voiceTitle)) {
                                            try {
                                                voiceTitle = voiceTitle.substring(0, voiceTitle.indexOf("(читает"));
                                            } catch (Exception unused76) {
                                            }
                                        }
                                        if (TextUtils.isEmpty(voiceTitle)) {
                                            voiceTitle = audioPlayer.title;
                                        }
                                        try {
                                            audioPlayer.arrayTitle.add(voiceTitle + " (читает " + voice + ")");
                                            audioPlayer.arrayHrev.add(audioPlayer.changeUrl(voiceHref));
                                            audioPlayer.serials.add(new Serial(voiceTitle + " (читает " + voice + ")", audioPlayer.changeUrl(voiceHref)));
                                            audioPlayer.donthrefcycly = true;
                                        } catch (Exception unused77) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception unused80) {
                    }
                } else {
                    // The lists already exist, so serials is rebuilt from them by position.
                    // Entries with an empty title or href are skipped. If arrayHrev is shorter
                    // than arrayTitle, the get throws and that entry counts as having no href.
                    int i = 0;
                    // serials is only appended to, never cleared, so any entries it already holds
                    // stay, and the rebuilt ones follow them.
                    for (String entryTitle : audioPlayer.arrayTitle) {
                        String entryHref = "";
                        try {
                            entryHref = audioPlayer.arrayHrev.get(i);
                        } catch (Exception unused81) {
                        }
                        if (entryTitle != null && !entryTitle.isEmpty() && entryHref != null && !entryHref.isEmpty()) {
                            audioPlayer.serials.add(new Serial(entryTitle, audioPlayer.changeUrl(entryHref)));
                        }
                        i++;
                    }
                    // donthrefcycly is set even when no Serial was added, so onPostExecute shows
                    // the existing lists again as long as both have rows.
                    audioPlayer.donthrefcycly = true;
                }
                //треки
                Element tracksElement = this.link1.select("div._d7eb6b").first().nextElementSibling();
                // A matching block with no following sibling skips the whole track step and falls
                // through to the generic error at the end of this branch.
                if (tracksElement != null) {
                    try {
                        String tracksHtml = tracksElement.html();
                        String json = "";
                        try {
                            // The track JSON is cut out of the element's HTML, from the first
                            // {"id" to the last closing brace. If {"id" is absent, indexOf returns
                            // -1 and substring throws. json then stays empty, and the check below
                            // reports the error.
                            json = tracksHtml.substring(tracksHtml.indexOf("{\"id\""), tracksHtml.lastIndexOf("}") + 1).trim();
                        } catch (Exception unused83) {
                        }
                        // Every Song and Playsong created below carries the reader's name, so this
                        // default has to be set before the track loop. The author is used first,
                        // then the literal "Чтец".
                        if (audioPlayer.deklamator.isEmpty()) {
                            if (!audioPlayer.autor.isEmpty()) {
                                audioPlayer.deklamator = audioPlayer.autor;
                            } else {
                                audioPlayer.deklamator = "Чтец";
                            }
                        }
                        // The reader default above is set before this check, so it applies even
                        // when the JSON is missing and the load fails.
                        if (TextUtils.isEmpty(json)) {
                            audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                            return null;
                        }
                        try {
                            // Text that is not valid JSON makes the constructor throw, and the
                            // catch at the end of this block sets the generic error.
                            JSONObject objBook = new JSONObject(json);
                            // The JSON id is used only when the fragment has none. getInt throws
                            // for a non-numeric value, and id then stays empty.
                            if (TextUtils.isEmpty(audioPlayer.id) && !objBook.isNull("id")) {
                                try {
                                    // A numeric id becomes a string with the "book" prefix, for
                                    // example 123 becomes "book123".
                                    audioPlayer.id = "book" + objBook.getInt("id");
                                } catch (Exception unused84) {
                                }
                            }
                            String urlPrefix = "";
                            if (!objBook.isNull("mp3_url_prefix")) {
                                try {
                                    urlPrefix = objBook.getString("mp3_url_prefix");
                                } catch (Exception unused85) {
                                }
                                if (!TextUtils.isEmpty(urlPrefix)) {
                                    if (!urlPrefix.startsWith("http")) {
                                        if (urlPrefix.startsWith("//")) {
                                            urlPrefix = "https:" + urlPrefix;
                                        } else if (urlPrefix.startsWith("/")) {
                                            urlPrefix = "https:/" + urlPrefix;
                                        } else {
                                            urlPrefix = "https://" + urlPrefix;
                                        }
                                    }
                                    if (!urlPrefix.endsWith("/")) {
                                        urlPrefix = urlPrefix + "/";
                                    }
                                }
                            }
                            // Tracks are read only when a usable mp3 prefix exists. With no
                            // prefix, or an empty track array, the method returns with no songs
                            // added and no error set. onPostExecute then reports the generic error
                            // because playsongs is empty.
                            if (!objBook.isNull("tracks") && !TextUtils.isEmpty(urlPrefix)) {
                                // getJSONArray throws when "tracks" is not an array, and the catch
                                // below then reports the generic error.
                                JSONArray tracks = objBook.getJSONArray("tracks");
                                // An empty track array returns without setting an error.
                                // onPostExecute then finds playsongs empty and reports it as a
                                // failed load.
                                if (tracks == null || tracks.length() <= 0) {
                                    return null;
                                }
                                // Each track is a JSON array read by position: 0 feeds idSong, 1 is
                                // the title, 2 feeds duration, and 4 is the file path. A missing or
                                // mistyped slot keeps its default of 0 or "". Song gets track + 1 as
                                // its one-based number, while Playsong also gets the zero-based
                                // track.
                                for (int track = 0; track < tracks.length(); track++) {
                                    // All per-track values start fresh on each pass, so a failed
                                    // read in one track never carries a value over from the
                                    // previous track.
                                    String file = "";
                                    String urlSong = "";
                                    String trackTitle = "";
                                    int duration = 0;
                                    int idSong = 0;
                                    try {
                                        duration = tracks.getJSONArray(track).getInt(2);
                                    } catch (Exception unused86) {
                                    }
                                    try {
                                        idSong = tracks.getJSONArray(track).getInt(0);
                                    } catch (Exception unused87) {
                                    }
                                    try {
                                        urlSong = tracks.getJSONArray(track).getString(4);
                                    } catch (Exception unused88) {
                                    }
                                    if (!TextUtils.isEmpty(urlSong)) {
                                        if (urlSong.startsWith("/")) {
                                            urlSong = urlSong.replaceFirst("/", "");
                                        }
                                        file = urlSong;
                                        // If no file path was read, urlSong stays empty and no
                                        // prefix is added.
                                        urlSong = urlPrefix + urlSong;
                                    }
                                    try {
                                        trackTitle = tracks.getJSONArray(track).getString(1);
                                    } catch (Exception unused89) {
                                    }
                                    if (TextUtils.isEmpty(trackTitle)) {
                                        // The title falls back to the bare file name, then to the
                                        // book title plus the zero-based index. Example: the first
                                        // track of a book titled "X" with no name and no path
                                        // becomes "X 0".
                                        trackTitle = !TextUtils.isEmpty(file) ? file : audioPlayer.title + " " + track;
                                    }
                                    // Both lists get one entry per track, in array order. If
                                    // creating or adding an entry throws, the rest of that track
                                    // is skipped and the loop moves on to the next one.
                                    try {
                                        audioPlayer.songList.add(new Song(duration, idSong, track + 1, urlSong, trackTitle, audioPlayer.deklamator, audioPlayer.urlImage));
                                        audioPlayer.playsongs.add(new Playsong(duration, track, track + 1, urlSong, trackTitle, audioPlayer.deklamator, audioPlayer.urlImage, file, idSong));
                                    } catch (Exception unused92) {
                                    }
                                }
                                // On success null is returned with error still empty. The filled
                                // songList and playsongs are the real result.
                                return null;
                            }
                            // Reached when "tracks" is null in the JSON or no usable prefix was
                            // found. No songs are added and no error is set, so onPostExecute
                            // reports the empty playlist.
                            return null;
                        } catch (Exception unused93) {
                            audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                            return null;
                        }
                    } catch (Exception unused94) {
                        audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                        return null;
                    }
                }
                // Reached only when the track block was found but had no following sibling
                // element.
                audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
                return null;
            }
        } catch (HttpStatusException | UnknownHostException | ConnectException | ConnectionShutdownException | MalformedURLException | RuntimeException unused100) {
            // RuntimeException is in this list, so any unchecked exception not caught nearer, such
            // as a null access while parsing, is also reported with the network message, replacing
            // any earlier error.
            audioPlayer.error = audioPlayer.content.getResources().getString(R.string.error_network_uncnown);
        } catch (Exception unused101) {
            // Checked exceptions not listed above get the same network message, so every failure
            // of the page load ends with a non-empty error.
            audioPlayer.error = audioPlayer.content.getResources().getString(R.string.error_network_uncnown);
        }
        return null;
    }

    /**
     * Runs on the main thread after doInBackground. str is always null and is not read. The method
     * reports problems first, then binds and saves the data when content is set, and finally hides
     * the loading indicators.
     */
    @SuppressLint({"ResourceType"})
    public void onPostExecute(String str) {
        // An error from doInBackground takes precedence. The empty-playlist toast is shown only
        // when no error was set, so at most one of the two toasts appears, and the rest of the
        // method runs either way.
        if (!TextUtils.isEmpty(audioPlayer.error)) {
            // Error toasts are centered, with white centered text on a red background, whenever
            // the default toast view can be reached.
            Toast makeText = Toast.makeText(audioPlayer.content, audioPlayer.error, Toast.LENGTH_LONG);
            // On newer Android, getView() can return null for text toasts. The styling then throws,
            // the catch skips it, and a plain toast is still shown.
            makeText.setGravity(Gravity.CENTER, 0, 0);
            try {
                TextView textView = makeText.getView().findViewById(android.R.id.message);
                View view = makeText.getView();
                if (!(textView == null || view == null)) {
                    textView.setTextColor(Color.WHITE);
                    try {
                        // setTextAlignment exists only from API 17, so older versions keep the
                        // default alignment.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } catch (Exception unused) {
                    }
                    view.setBackgroundColor(Color.RED);
                }
            } catch (Exception unused2) {
            }
            makeText.show();
        } else if (audioPlayer.playsongs == null || audioPlayer.playsongs.size() == 0) {
            // With no error but no tracks, the generic message is loaded into error first, so the
            // toast shows real text. If content is null, error keeps its empty value.
            if (audioPlayer.content != null)
                audioPlayer.error = audioPlayer.content.getResources().getString(R.string.pleer_error_string);
            Toast makeText1 = Toast.makeText(audioPlayer.content, audioPlayer.error, Toast.LENGTH_LONG);
            makeText1.setGravity(Gravity.CENTER, 0, 0);
            try {
                TextView textView2 = makeText1.getView().findViewById(android.R.id.message);
                View view2 = makeText1.getView();
                if (!(textView2 == null || view2 == null)) {
                    textView2.setTextColor(Color.WHITE);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            textView2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    } catch (Exception unused3) {
                    }
                    view2.setBackgroundColor(Color.RED);
                }
            } catch (Exception unused4) {
            }
            makeText1.show();
        }

        // All binding and saving below need the context. When content is null, only the indicator
        // step at the end of the method runs.
        if (audioPlayer.content != null) {
            // A book id, when set, takes priority over the folder name taken from the URL path.
            if (audioPlayer.id != null && !audioPlayer.id.isEmpty()) {
                // This is where an id learned from the page JSON, such as "book123", replaces the
                // folder name that doInBackground took from the path.
                audioPlayer.bookFolder = audioPlayer.id;
            } else if (audioPlayer.http != null && !audioPlayer.http.isEmpty()) {
                String http = audioPlayer.http;
                String urlTail = "";
                try {
                    // Same rule as in doInBackground: the last path segment is used, or the whole
                    // URL when that segment is empty.
                    urlTail = http.substring(http.lastIndexOf("/") + 1);
                } catch (Exception unused5) {
                }

                if (!TextUtils.isEmpty(urlTail)) {
                    audioPlayer.bookFolder = urlTail.trim();
                } else if (!TextUtils.isEmpty(http)) {
                    audioPlayer.bookFolder = http;
                }
            }
            try {
                // Rows are built from songList alone. Example: a track titled "Ch 1" with duration
                // 90 becomes "Ch 1" followed by formatMs(90000) in brackets, and if formatting
                // fails or returns empty the row is just "Ch 1".
                if (audioPlayer.songList != null && audioPlayer.songList.size() > 0) {
                    ArrayList arrayList = new ArrayList();
                    Iterator it = audioPlayer.songList.iterator();
                    while (it.hasNext()) {
                        Song song = (Song) it.next();
                        if (song.getDuration() > 0) {
                            StringBuilder sb = new StringBuilder(song.getTitle());
                            String duration = "";
                            try {
                                // getDuration is multiplied by 1000 before formatting, so it is
                                // treated here as seconds. Tracks with a duration of 0 or less are
                                // listed by title only.
                                duration = audioPlayer.formatMs(song.getDuration() * 1000);
                            } catch (Exception unused7) {
                            }
                            if (!TextUtils.isEmpty(duration)) {
                                sb.append(" (");
                                sb.append(duration);
                                sb.append(")");
                            }
                            arrayList.add(sb.toString());
                        } else {
                            arrayList.add(song.getTitle());
                        }
                    }
                    if (arrayList.size() > 0) {
                        // There is exactly one row per song, in songList order, so a spinner
                        // position is also a songList index. The subtitle step below relies on
                        // this.
                        audioPlayer.SpinnerPlaylist.setAdapter(new SpinAdapter(audioPlayer.content, arrayList));

                        try {
                            audioPlayer.SpinnerPlaylist.setPrompt("Плейлист: " + audioPlayer.title);
                        } catch (Exception unused8) {
                        }

                        audioPlayer.SpinnerPlaylist.setOnItemSelectedListener(new PlaylistSpinnerListener(this));
                    }
                }
            } catch (Exception unused9) {
            }


            // The series list is shown only when both lists have rows and doInBackground set
            // donthrefcycly, either for a linked entry or after reusing existing lists.
            if (audioPlayer.arrayTitle.size() > 0 && audioPlayer.arrayHrev.size() > 0 && audioPlayer.donthrefcycly) {
                if (audioPlayer.listSeria.getVisibility() == View.GONE)
                    audioPlayer.listSeria.setVisibility(View.VISIBLE);
                SongAdapter adapter = new SongAdapter(audioPlayer.http, audioPlayer.fragmentManager, audioPlayer.content, audioPlayer.arrayTitle, audioPlayer.arrayHrev);
                audioPlayer.listSeria.setAdapter(adapter);
            }

            // The trimmed folder name with a trailing newline is kept as a second key variant.
            // Both variants are checked for the saved position and for the stored book.
            if (!TextUtils.isEmpty(audioPlayer.bookFolder) && TextUtils.isEmpty(audioPlayer.bookFolderTemp)) {
                // bookFolderTemp is filled only while empty, so a variant set earlier is not
                // overwritten. Example: folder "abc" gives "abc\n".
                audioPlayer.bookFolderTemp = audioPlayer.bookFolder.trim() + "\n";
            }

            // The saved track position is looked up under the plain folder key first, then under
            // the newline variant, and defaults to 0.
            if (audioPlayer.sPref != null && audioPlayer.sPref.contains(audioPlayer.bookFolder + "_songList")) {
                audioPlayer.selectedPosition = audioPlayer.sPref.getInt(audioPlayer.bookFolder + "_songList", 0);
            } else if (audioPlayer.sPref != null && audioPlayer.sPref.contains(audioPlayer.bookFolderTemp + "_songList")) {
                audioPlayer.selectedPosition = audioPlayer.sPref.getInt(audioPlayer.bookFolderTemp + "_songList", 0);
            } else {
                audioPlayer.selectedPosition = 0;
            }

            // setSelection fires onItemSelected, which only records the position: the user did not
            // pick it. The subtitle names the restored track, counted from 1.
            if (audioPlayer.SpinnerPlaylist != null && !audioPlayer.songList.isEmpty()) {
                try {
                    // If get throws, for example for a saved position past the end of songList,
                    // the catch leaves the subtitle with its old text.
                    audioPlayer.SpinnerPlaylist.setSelection(audioPlayer.selectedPosition);
                    audioPlayer.subtitleTextView.setText(audioPlayer.songList.get(audioPlayer.selectedPosition).getTitle() + " (" + (audioPlayer.selectedPosition + 1) + " из " + audioPlayer.songList.size() + ")");
                } catch (Exception unused10) {
                }
            }

            // Reader, author and cover are bound only when bookSeria is set. Otherwise these views
            // keep whatever they showed before.
            if (audioPlayer.bookSeria) {
                // The reader link appears only when both name and URL are known. Otherwise the
                // view is hidden, which also hides a value left from an earlier load.
                if (audioPlayer.deklamator != null && !audioPlayer.deklamator.isEmpty() && audioPlayer.deklamatorUrl != null && !audioPlayer.deklamatorUrl.isEmpty()) {
                    audioPlayer.bookDeklam1.setVisibility(View.VISIBLE);
                    audioPlayer.bookDeklam1.setText(audioPlayer.deklamator);
                    // A tap opens the detail screen with the reader URL, name and current section,
                    // replacing the fragment container and adding a back-stack entry so Back
                    // returns to the player.
                    audioPlayer.bookDeklam1.setOnClickListener(v -> {
                        Fragment fragment = new detailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("href", audioPlayer.deklamatorUrl);
                        bundle.putString("title", audioPlayer.deklamator);
                        bundle.putString("razdel", audioPlayer.razdel);
                        fragment.setArguments(bundle);
                        // commitAllowingStateLoss lets the transaction go through even after the
                        // state has been saved.
                        audioPlayer.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                    });
                } else {
                    audioPlayer.bookDeklam1.setVisibility(View.GONE);
                }

                if (audioPlayer.autor != null && !audioPlayer.autor.isEmpty() && audioPlayer.autorUrl != null && !audioPlayer.autorUrl.isEmpty()) {
                    audioPlayer.bookAutor1.setVisibility(View.VISIBLE);
                    audioPlayer.bookAutor1.setText(audioPlayer.autor);
                    // Same pattern for the first author. The second author and second reader are
                    // parsed and saved but not shown in this step.
                    audioPlayer.bookAutor1.setOnClickListener(v -> {
                        Fragment fragment2 = new detailFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("href", audioPlayer.autorUrl);
                        bundle2.putString("title", audioPlayer.autor);
                        bundle2.putString("razdel", audioPlayer.razdel);
                        fragment2.setArguments(bundle2);
                        audioPlayer.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment2, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                    });
                }else{
                    audioPlayer.bookAutor1.setVisibility(View.GONE);
                }

                if (audioPlayer.urlImage != null && !audioPlayer.urlImage.isEmpty()) {
                    try {
                        // The cover is loaded into artworkView, and the default drawable is shown
                        // if loading fails.
                        audioPlayer.glide.load(audioPlayer.urlImage).error(R.drawable.default_podcast_xhdpi).into(audioPlayer.artworkView);
                    } catch (Exception unused11) {
                    }
                }
            }
            // Section names containing "#" are never displayed. The click handler is attached only
            // when a section URL exists as well.
            if (!TextUtils.isEmpty(audioPlayer.razdel) && !audioPlayer.razdel.contains("#")) {
                audioPlayer.boookRazdel.setText(audioPlayer.razdel);

                if (!TextUtils.isEmpty(audioPlayer.urlRazdel)) {
                    audioPlayer.boookRazdel.setOnClickListener(v -> {
                        // The section is checked again at click time, because it may have changed
                        // since the listener was set.
                        if (!audioPlayer.razdel.isEmpty()) {
                            Fragment fragment4 = new detailFragment();
                            Bundle bundle4 = new Bundle();
                            bundle4.putString("href", audioPlayer.urlRazdel);
                            bundle4.putString("title", audioPlayer.razdel);
                            bundle4.putString("razdel", audioPlayer.razdel);
                            fragment4.setArguments(bundle4);
                            audioPlayer.fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment4, "detailnew").addToBackStack("detail").commitAllowingStateLoss();
                        }
                    });
                }
            }

            // The duration label is set only from a non-empty value, so otherwise its earlier text
            // remains.
            if (audioPlayer.fulltextimetplay != null && !audioPlayer.fulltextimetplay.isEmpty()) {
                audioPlayer.timefull.setText(audioPlayer.fulltextimetplay);
            }

            // Same fill-only-while-empty rule as above, so the value used by the save check below
            // is always the one derived first.
            if (!TextUtils.isEmpty(audioPlayer.bookFolder) && TextUtils.isEmpty(audioPlayer.bookFolderTemp)) {
                audioPlayer.bookFolderTemp = audioPlayer.bookFolder.trim() + "\n";
            }

            // Any exception in the save block, including from the preference checks, is swallowed,
            // so the description, backup and indicator steps still run.
            try {
                //В БД запись, если её нет

                if (audioPlayer.playsongs == null || audioPlayer.playsongs.size() <= 0 || audioPlayer.sPref == null || audioPlayer.sPref.contains(audioPlayer.bookFolder + "_reading") || audioPlayer.sPref.contains(audioPlayer.bookFolderTemp + "_reading")) {
                    // The database write happens only when tracks exist, preferences are available
                    // and neither folder key carries the "_reading" mark. In this branch only an
                    // empty playlist leads to an extra toast, and a book already marked as saved
                    // does nothing.
                    if (audioPlayer.playsongs == null || audioPlayer.playsongs.isEmpty()) {
                        // The page notice, when one was read, replaces the fixed "not loaded" text
                        // in this second toast.
                        if (!TextUtils.isEmpty(this.delebook)) {
                            Toast makeText2 = Toast.makeText(audioPlayer.content, this.delebook, Toast.LENGTH_LONG);
                            makeText2.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView textView3 = makeText2.getView().findViewById(android.R.id.message);
                                View view3 = makeText2.getView();
                                if (!(textView3 == null || view3 == null)) {
                                    textView3.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            textView3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception unused12) {
                                    }
                                    view3.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception unused13) {
                            }
                            makeText2.show();
                        } else {
                            // Shown when the page gave no notice text, in the same red, centered
                            // style as the error toasts.
                            Toast makeText3 = Toast.makeText(audioPlayer.content, "Плейлист не загружен!", Toast.LENGTH_LONG);
                            makeText3.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView textView4 = makeText3.getView().findViewById(android.R.id.message);
                                View view4 = makeText3.getView();
                                if (!(textView4 == null || view4 == null)) {
                                    textView4.setTextColor(Color.WHITE);
                                    try {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            textView4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception unused14) {
                                    }
                                    view4.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception unused15) {
                            }
                            makeText3.show();
                        }
                    }
                } else {
                    try {
                        // Building the configuration can throw if Realm was never initialised. In
                        // that case Realm is initialised and the build is tried once more.
                        audioPlayer.myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                    } catch (Exception unused16) {

                        try {
                            Realm.init(audioPlayer.content);
                            audioPlayer.myConfig = new RealmConfiguration.Builder().name("read_list_news.realm").build();
                        } catch (Exception unused17) {

                        }
                    }

                    try {
                        // getInstance opens a Realm for this thread. executeTransactionAsync runs
                        // the transaction in the background and then calls one of the two
                        // callbacks below.
                        Realm update_realm = Realm.getInstance(audioPlayer.myConfig);
                        update_realm.executeTransactionAsync(new Realm.Transaction() {
                            public void execute(Realm realm) {
                                // In an empty database the book is created without a duplicate
                                // check. Otherwise it is created only if no record matches either
                                // the id or the newline folder variant.
                                if (!realm.isEmpty()) {

                                    // An empty id is replaced by the folder name, so the stored
                                    // record always gets a non-empty key when bookFolder is set.
                                    if (TextUtils.isEmpty(audioPlayer.id)) {
                                        audioPlayer.id = audioPlayer.bookFolder.trim();
                                    }

                                    if (!TextUtils.isEmpty(audioPlayer.bookFolder) && TextUtils.isEmpty(audioPlayer.bookFolderTemp)) {
                                        audioPlayer.bookFolderTemp = audioPlayer.bookFolder.trim() + "\n";
                                    }

                                    // The existing-record check compares the stored id with both
                                    // the id and the newline folder variant, so a book saved under
                                    // either key is not written twice.
                                    if (realm.where(book.class).equalTo("id", audioPlayer.id).or().equalTo("id", audioPlayer.bookFolderTemp).findAll().size() == 0) {
                                        // Every field gathered by doInBackground is copied into
                                        // the new record, along with the series, track and feed
                                        // lists.
                                        book new_book = realm.createObject(book.class);
                                        new_book.setId(audioPlayer.id);
                                        new_book.getSerilas().addAll(audioPlayer.serials);
                                        new_book.getRealmList().addAll(audioPlayer.playsongs);
                                        new_book.getFeeds().addAll(audioPlayer.feeds);
                                        new_book.setTitleBook(audioPlayer.title);
                                        new_book.setCategoryBook(audioPlayer.razdel);
                                        new_book.setCountMinus(audioPlayer.minus);
                                        new_book.setCikle(audioPlayer.cikle);
                                        new_book.setUrlCikle(audioPlayer.urlCikle);
                                        new_book.setUrlCategoryBook(audioPlayer.urlRazdel);
                                        new_book.setCountPlus(audioPlayer.plus);
                                        new_book.setTime(audioPlayer.fulltextimetplay);
                                        new_book.setAutor1Href(audioPlayer.autorUrl);
                                        new_book.setAutor2Href(audioPlayer.auto2rUrl);
                                        new_book.setDeklamator1Href(audioPlayer.deklamatorUrl);
                                        new_book.setDeklamator2Href(audioPlayer.deklamator2Url);
                                        new_book.setUrlBook(audioPlayer.http);
                                        new_book.setUrlImage(audioPlayer.urlImage);
                                        new_book.setAutor1(audioPlayer.autor);
                                        new_book.setAutor2(audioPlayer.autor2);
                                        new_book.setDeklamator1(audioPlayer.deklamator);
                                        new_book.setDeklamator2(audioPlayer.deklamator2);
                                        new_book.setKratkoeOpisanie(audioPlayer.kratkoe);
                                        new_book.setSize(audioPlayer.size);
                                    }

                                } else {
                                    // In an empty database the id is stored as loaded. Unlike the
                                    // other branch, it is not replaced by the folder name first.
                                    book new_book = realm.createObject(book.class);
                                    new_book.setId(audioPlayer.id);
                                    new_book.getSerilas().addAll(audioPlayer.serials);
                                    new_book.getRealmList().addAll(audioPlayer.playsongs);
                                    new_book.getFeeds().addAll(audioPlayer.feeds);
                                    new_book.setTitleBook(audioPlayer.title);
                                    new_book.setCategoryBook(audioPlayer.razdel);
                                    new_book.setCountMinus(audioPlayer.minus);
                                    new_book.setCikle(audioPlayer.cikle);
                                    new_book.setUrlCikle(audioPlayer.urlCikle);
                                    new_book.setUrlCategoryBook(audioPlayer.urlRazdel);
                                    new_book.setCountPlus(audioPlayer.plus);
                                    new_book.setTime(audioPlayer.fulltextimetplay);
                                    new_book.setAutor1Href(audioPlayer.autorUrl);
                                    new_book.setAutor2Href(audioPlayer.auto2rUrl);
                                    new_book.setDeklamator1Href(audioPlayer.deklamatorUrl);
                                    new_book.setDeklamator2Href(audioPlayer.deklamator2Url);
                                    new_book.setUrlBook(audioPlayer.http);
                                    new_book.setUrlImage(audioPlayer.urlImage);
                                    new_book.setAutor1(audioPlayer.autor);
                                    new_book.setAutor2(audioPlayer.autor2);
                                    new_book.setDeklamator1(audioPlayer.deklamator);
                                    new_book.setDeklamator2(audioPlayer.deklamator2);
                                    new_book.setKratkoeOpisanie(audioPlayer.kratkoe);
                                    new_book.setSize(audioPlayer.size);
                                }
                            }

                        }, () -> {
                            // The mark is written under the plain folder key only, while the check
                            // before the write accepts either the plain key or the newline
                            // variant.
                            try {
                                // On success the book is marked as saved, so later loads skip the
                                // write.
                                audioPlayer.sPref.edit().putInt(audioPlayer.bookFolder + "_reading", 1).apply();
                            } catch (Exception unused29) {
                            }

                        }, error -> {
                            // transaction failed and was automatically canceled
                            try {
                                // On failure the mark is removed, so the next load tries the write
                                // again.
                                audioPlayer.sPref.edit().remove(audioPlayer.bookFolder + "_reading").apply();
                            } catch (Exception unused30) {
                            }
                        });
                        if (!update_realm.isClosed()) {
                            update_realm.close();
                        }
                    } catch (Exception unused30) {
                        try {
                            // If opening Realm or starting the transaction throws, the mark is
                            // cleared in the same way as after a failed transaction.
                            audioPlayer.sPref.edit().remove(audioPlayer.bookFolder + "_reading").apply();
                        } catch (Exception unused31) {
                        }
                    }
                }

            } catch (Exception unused31) {
            }
            if (audioPlayer.kratkoe != null && !audioPlayer.kratkoe.isEmpty()) {
                try {
                    // The handler reads kratkoe when it is tapped, not when it is attached, so the
                    // dialog always shows the current description. Each tap builds and shows a new
                    // dialog.
                    audioPlayer.opisani.setOnClickListener(view -> {
                        // The builder and the dialog are stored on the fragment so that tapping
                        // the text can dismiss the dialog.
                        audioPlayer.dialogBuilder = new AlertDialog.Builder(audioPlayer.content);
                        // If the inflater service is unavailable, the tap does nothing and no
                        // dialog is created.
                        LayoutInflater layoutInflater = (LayoutInflater) audioPlayer.content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (layoutInflater != null) {
                            View inflate = layoutInflater.inflate(R.layout.layout_dialog, null);
                            TextView textView = inflate.findViewById(R.id.text_dialog);
                            textView.setText(audioPlayer.kratkoe);
                            audioPlayer.dialogBuilder.setView(inflate);
                            audioPlayer.b = audioPlayer.dialogBuilder.create();
                            audioPlayer.b.show();
                            // Tapping the description text closes the dialog.
                            textView.setOnClickListener(v -> {
                                if (audioPlayer.b != null) {
                                    audioPlayer.b.dismiss();
                                }
                            });
                        }
                    });
                } catch (Exception unused33) {
                }
            }

            try {

                // A backup is requested after every load that reaches this point, whether or not a
                // record was saved.
                BackupAgent.requestBackup(audioPlayer.content);
            } catch (Exception unused34) {
            }

        }
        // The loading indicators are hidden in every case, including when content is null.
        if (audioPlayer.gifImageView != null && audioPlayer.gifImageView.getVisibility() == View.VISIBLE) {
            audioPlayer.gifImageView.setVisibility(View.GONE);
        }
        // Each indicator is hidden only when it exists and is currently visible, so a missing view
        // is simply skipped.
        if (audioPlayer.numberProgressBar != null && audioPlayer.numberProgressBar.getVisibility() == View.VISIBLE) {
            audioPlayer.numberProgressBar.setVisibility(View.GONE);
        }
    }
}
