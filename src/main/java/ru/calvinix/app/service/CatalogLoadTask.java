/*
 * Fetches one catalog page's HTML through Navigator on a background thread and parses its book
 * cards with Jsoup into five parallel lists. On the main thread it rebuilds the service's
 * listItems from those lists and tells the callback whether any items exist. On the first page
 * load it also reads the pagination block to set the service's page count and onepage flag.
 * doInBackground writes the service fields page, onepage and mCurrentState. AsyncTask always runs
 * onPostExecute after doInBackground, so the lists are complete before they are read.
 */
package ru.calvinix.app.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import ru.calvinix.app.adapter.RecyclerItem;
import ru.calvinix.app.helper.Navigator;

class CatalogLoadTask extends AsyncTask<Void, Void, MediaService.State> {

    private final String url;
    private final MediaService.Callback callback;
    /**
     * Parallel lists with one entry per card at the same index. Every branch below adds one
     * element per card to each list, so onPostExecute can join them by index.
     */
    private final ArrayList arrayHrev = new ArrayList();
    private final ArrayList arrayTitle = new ArrayList();
    private final ArrayList arrayHrefImage = new ArrayList();
    private final ArrayList arrayAutor = new ArrayList();
    private final ArrayList arrayId = new ArrayList();
    private final Navigator nav;

    private Element link = null;
    private String html = null;

    private final MediaService mediaService;

    public CatalogLoadTask(MediaService service, String url, MediaService.Callback callback) {
        super();

        mediaService = service;
        this.url = url;
        this.callback = callback;

        nav = Navigator.getInstance(service.getApplicationContext());
    }

    @Override
    protected MediaService.State doInBackground(Void... voids) {

        try {
            // nav.get blocks, which is why it runs here. On a null or empty response the lists
            // stay empty, the state is returned unchanged, and onPostExecute leaves listItems as
            // it was.
            html = nav.get(url);

            if (html == null || html.isEmpty()) {
                return mediaService.mCurrentState;
            }

            try {
                // A parse failure leaves link null, which skips all card parsing.
                link = Jsoup.parse(html).body();
            } catch (Exception ignored) {
            }

            if (link != null) {

                // Pagination is read only while both counters are still 1, before the total is
                // known. After that, page holds the last page number and later loads skip this
                // block.
                if (mediaService.page == 1 && mediaService.currentPage == 1) {
                    try {
                        // The last anchor in the pager is taken as the last page number. For
                        // example, a text of " 12 " sets page to 12 and onepage to false. A
                        // missing pager makes first() return null, and the NPE falls to the catch
                        // below, which resets to a single page. A non-numeric text such as an
                        // arrow does the same through NumberFormatException.
                        Element lastPageLink = link
                                .select("div#books_list__pn").first()
                                .select("div._8a09a3").first()
                                .select("a").last();

                        if (lastPageLink != null) {
                            String lastPageText = lastPageLink.text();
                            if (lastPageText != null && !lastPageText.isEmpty()) {
                                mediaService.onepage = false;
                                mediaService.page = Integer.parseInt(lastPageText.trim());
                            } else {
                                mediaService.page = 1;
                                mediaService.onepage = true;

                            }

                        } else {
                            mediaService.page = 1;
                            mediaService.onepage = true;

                        }

                    } catch (NumberFormatException | NullPointerException e) {
                        mediaService.onepage = true;
                        mediaService.page = 1;
                    }
                }

                // If div#books_list is absent, first() returns null. The NPE goes to the outer
                // catch and ends parsing with no cards. A card must carry both classes to be
                // picked up.
                for (Element card : link.select("div#books_list").first().select("div._aab9b7._5c0f1a")) {
                    String id_code = "";

                    try {
                        id_code = card.attr("id").trim();
                    } catch (Exception ignored) {
                    }

                    try {
                        this.arrayTitle.add(card.select("div._3dc935 > a").first().text());
                    } catch (Exception ignored) {
                        this.arrayTitle.add("");
                    }

                    Element descDiv = null;

                    // When the card has no id, the id is taken from the description div with
                    // "_desc" removed. For example, "123_desc" becomes "123". If neither id
                    // exists, an empty id keeps the lists aligned.
                    if (TextUtils.isEmpty(id_code)) {

                        try {
                            descDiv = card.selectFirst("div._3dc935 > div");
                        } catch (Exception ignored) {
                        }
                        if (descDiv != null) {
                            String descId = "";
                            try {
                                descId = descDiv.attr("id");
                            } catch (Exception ignored) {
                            }

                            if (!TextUtils.isEmpty(descId)) {
                                descId = descId.replace("_desc", "");
                                this.arrayId.add(descId);
                            } else {
                                this.arrayId.add("");
                            }

                        } else {
                            this.arrayId.add("");
                        }

                    } else {
                        this.arrayId.add(id_code);
                    }

                    String href = "";
                    try {
                        href = card.select("a._bce453").first().attr("href");
                    } catch (Exception ignored) {
                        // The failure path adds its placeholder here and sets href to null, so the
                        // block below adds nothing more for this card.
                        this.arrayHrev.add("");
                        href = null;
                    }

                    try {

                        if (href != null && !href.isEmpty()) {
                            this.arrayHrev.add(mediaService.changeUrl(href));
                        } else if (href != null) {
                            // keep the lists aligned when the link has no href
                            this.arrayHrev.add("");
                        }

                    } catch (Exception ignored) {
                        this.arrayHrev.add("");
                    }

                    try {
                        // Elements.attr reads the src of the first matched img that has one, or ""
                        // when there is none. The value still goes through changeUrl.
                        arrayHrefImage.add(mediaService.changeUrl(card.select("img").attr("src")));
                    } catch (Exception ignored) {
                        this.arrayHrefImage.add("");
                    }

                    Element firstLink = null;
                    try {
                        firstLink = card.select("div._eeab32").first().select("a").first();
                    } catch (Exception ignored) {
                    }

                    String firstHref = "";
                    if (firstLink != null) {

                        try {
                            firstHref = firstLink.attr("href");
                        } catch (Exception ignored) {
                        }

                    }
                    try {
                        // An author is recorded only when the first link in div._eeab32 points to
                        // a path containing "/auth". Any other link, or no link, yields "".
                        if (!TextUtils.isEmpty(firstHref) && firstHref.contains("/auth"))
                            arrayAutor.add(firstLink.text());
                        else
                            arrayAutor.add("");
                    } catch (Exception ignored) {
                        arrayAutor.add("");
                    }

                }

            }

        } catch (Exception ignore) {
            //ignore exeprion
        }

        // The state moves to INITIALIZED only when the author, href, title and id lists all have
        // entries; the image list is not checked. Because the lists stay aligned, this means at
        // least one card was parsed. Otherwise the previous mCurrentState is kept.
        if (arrayAutor != null && arrayAutor.size() > 0 && arrayHrev != null && arrayHrev.size() > 0 && arrayTitle != null && arrayTitle.size() > 0 && arrayId.size() > 0)
            mediaService.mCurrentState = MediaService.State.INITIALIZED;

        return mediaService.mCurrentState;
    }

    @Override
    protected void onPostExecute(MediaService.State state) {
        // The old list is replaced only when this load produced cards. An empty result keeps the
        // previous items, so the callback can still report true.
        if (arrayTitle.size() > 0) {

            if (mediaService.listItems != null && mediaService.listItems.size() > 0) {
                try {
                    mediaService.listItems.clear();
                } catch (Exception ignored) {
                }
            }
            if (mediaService.listItems == null)
                mediaService.listItems = new ArrayList<>();

            for (int i = 0; i < arrayTitle.size(); i++) {

                try {
                    // The casts come from raw lists. The second field is always "". An exception
                    // here drops only this one item.
                    mediaService.listItems.add(
                            new RecyclerItem(
                                    (String) arrayId.get(i),
                                    "",
                                    (String) arrayAutor.get(i),
                                    (String) arrayHrefImage.get(i),
                                    (String) arrayHrev.get(i),
                                    (String) arrayTitle.get(i)
                            ));
                } catch (Exception ignored) {
                }

            }

        }

        if (mediaService.listItems == null)
            mediaService.listItems = new ArrayList<>();

        if (callback != null) {
            // Reports true exactly when listItems ends up non-empty, whether the items are new or
            // kept from before.
            if (mediaService.listItems.size() > 0)
                callback.onMusicCatalogReady(true);
            else
                callback.onMusicCatalogReady(false);
        }
    }

}
