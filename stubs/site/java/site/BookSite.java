// Stand-in for the book site (pda.izib.uk and the other hosts the app names for it): an HTTPS server that builds its pages from books.txt.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:443 and answers every host alike (pda.izib.uk, izib.uk, books.example,
 * updates.example; stubs/site/hosts maps them here). Pages have the shapes the app's parsers read;
 * links are absolute https://pda.izib.uk URLs.
 * TLS is Conscrypt's, the provider Robolectric installs first, as the JDK's own TLS fails to start once
 * it is (its EC groups then come from Conscrypt, which rejects the binary curves).
 * <pre>
 * /                          new books (highest id first); ?sort_pop=1 by plays; ?p=N page N
 * /genreN                    books of genre N, sub-genres included; /genre1?subcategory=K one sub-genre; sort_pop, p
 * /author/SLUG, /reader/SLUG that author's / reader's books; sort_pop, p
 * /search?q=TEXT             books whose title, author, reader or series holds TEXT (any case); p
 * /series/SLUG               the series in order (series page layout); p
 * /book/ID-SLUG              book page with the tracks JSON; /book/ID-SLUG/play.ajax counts a play
 * /author, /reader           author / reader index, by name, ?p=N page N. The app names no URL or markup
 *                            for it, so each row is the plainest: in div#index_list,
 *                            &lt;div class="index_row"&gt;&lt;a href="https://pda.izib.uk/author/SLUG"&gt;Name&lt;/a&gt;
 *                            &lt;span class="index_count"&gt;book count&lt;/span&gt;&lt;/div&gt;, and the lists' pager
 *                            (last link of div#books_list__pn div._8a09a3 = page count)
 * /comments/KEY             reviews of an author, reader or book, KEY being the last segment of its page URL (SLUG,
 *                            ID-SLUG). The app names no URL or markup for them, so the plainest: in div#comments,
 *                            &lt;div class="comment"&gt;&lt;span class="comment_name"&gt;Name&lt;/span&gt;
 *                            &lt;div class="comment_text"&gt;Text&lt;/div&gt;&lt;/div&gt;, oldest first
 * /comments/KEY/add.ajax     ?name=N&amp;text=T adds a review (in memory, like play counts) and answers with the page
 * /fileTRACKID.mp3           silent MPEG audio (32 kbit/s, 32 kHz, mono) with ID3v2 title, reader, book and cover
 * /covers/bookID.jpg         cover, one colour per book
 * /audiobook.html, /app-release_audibook.apk   update page and its package
 * </pre>
 * Other query keys (user_id, nomobile) are ignored; an unknown page is 404. MP3, covers and the
 * package answer Range requests with 206.
 */
public final class BookSite {

    static final String SITE = "https://pda.izib.uk";
    static final String FILES = "https://izib.uk/";
    static final String UPDATES = "https://updates.example";
    static final int PAGE = 5;

    static final class Named {
        final String slug, name;
        Named(String slug, String name) { this.slug = slug; this.name = name; }
    }

    static final class Track {
        final int id, seconds;
        final String title;
        final Book book;
        Track(int id, String title, int seconds, Book book) { this.id = id; this.title = title; this.seconds = seconds; this.book = book; }
    }

    static final class Book {
        int id, genre, sub, seriesNo, likes, dislikes;
        String slug, title, description;
        Named author, reader, series;
        final AtomicInteger plays = new AtomicInteger();
        final List<Track> tracks = new ArrayList<>();
        String url() { return SITE + "/book/" + id + "-" + slug; }
        int seconds() { return tracks.stream().mapToInt(t -> t.seconds).sum(); }
    }

    private final Map<Integer, String> genres = new LinkedHashMap<>();
    private final Map<Integer, String> subs = new LinkedHashMap<>();
    private final Map<String, Named> authors = new LinkedHashMap<>(), readers = new LinkedHashMap<>(), series = new LinkedHashMap<>();
    private final Map<Integer, Book> books = new LinkedHashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();
    private final Map<String, List<String[]>> comments = new HashMap<>();
    private String release = "", beta = "";
    private HttpsServer server;

    /** Reads the data file and serves it on 127.0.0.1:443 with the key in a PKCS12 key store. */
    public static BookSite start(Path data, Path keyStore, char[] password) throws Exception {
        BookSite site = new BookSite();
        site.load(data);
        site.server = serve(InetAddress.getLoopbackAddress(), keyStore, password, "book-site", site::handle);
        return site;
    }

    public void stop() {
        stop(server);
    }

    /** Serves the handler on address:443 with tls(keyStore, password), on daemon threads of the given name. */
    public static HttpsServer serve(InetAddress address, Path keyStore, char[] password, String name, HttpHandler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore, password)));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    /** Stops a server that serve started, and its threads. */
    public static void stop(HttpsServer server) {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** TLS with the key in a PKCS12 key store, on Conscrypt (the provider Robolectric puts first). */
    public static SSLContext tls(Path keyStore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "genre": genres.put(Integer.parseInt(f[1]), f[2]); break;
                case "sub": subs.put(Integer.parseInt(f[1]), f[2]); break;
                case "author": authors.put(f[1], new Named(f[1], f[2])); break;
                case "reader": readers.put(f[1], new Named(f[1], f[2])); break;
                case "series": series.put(f[1], new Named(f[1], f[2])); break;
                case "book": {
                    Book b = new Book();
                    b.id = Integer.parseInt(f[1]);
                    b.slug = f[2];
                    b.title = f[3];
                    String[] genre = f[4].split("\\.");
                    b.genre = Integer.parseInt(genre[0]);
                    b.sub = genre.length > 1 ? Integer.parseInt(genre[1]) : 0;
                    b.author = authors.get(f[5]);
                    b.reader = readers.get(f[6]);
                    b.series = series.get(f[7]);
                    b.seriesNo = Integer.parseInt(f[8]);
                    b.likes = Integer.parseInt(f[9]);
                    b.dislikes = Integer.parseInt(f[10]);
                    b.plays.set(Integer.parseInt(f[11]));
                    b.description = f[12];
                    books.put(b.id, b);
                    break;
                }
                case "track": {
                    Book b = books.get(Integer.parseInt(f[1]));
                    Track t = new Track(b.id * 100 + b.tracks.size() + 1, f[2], Integer.parseInt(f[3]), b);
                    b.tracks.add(t);
                    tracks.put(t.id, t);
                    break;
                }
                case "comment": comments.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]}); break;
                case "update": release = f[1]; beta = f[2]; break;
                default: throw new IOException("unknown record: " + line);
            }
        }
    }

    // ---- requests

    private static final Pattern GENRE = Pattern.compile("/genre(\\d+)");
    private static final Pattern PERSON = Pattern.compile("/(author|reader|series)/([^/]+)");
    private static final Pattern BOOK = Pattern.compile("/book/(\\d+)-([^/]+)(/play\\.ajax)?");
    private static final Pattern COMMENTS = Pattern.compile("/comments/([^/]+)(/add\\.ajax)?");
    private static final Pattern MP3 = Pattern.compile("/file(\\d+)\\.mp3");
    private static final Pattern COVER = Pattern.compile("/covers/book(\\d+)\\.jpg");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            int page = Math.max(1, number(q.get("p")));
            boolean popular = "1".equals(q.get("sort_pop"));
            Matcher m;
            if (path.equals("/")) {
                html(ex, listPage(sorted(b -> true, popular), page));
            } else if ((m = GENRE.matcher(path)).matches() && genres.containsKey(number(m.group(1)))) {
                int genre = number(m.group(1)), sub = number(q.get("subcategory"));
                if (sub != 0 && (genre != 1 || !subs.containsKey(sub))) {
                    notFound(ex);
                } else {
                    html(ex, listPage(sorted(b -> b.genre == genre && (sub == 0 || b.sub == sub), popular), page));
                }
            } else if (path.equals("/author") || path.equals("/reader")) {
                html(ex, indexPage(path.equals("/author") ? authors : readers, path.equals("/author"), page));
            } else if ((m = PERSON.matcher(path)).matches()) {
                String kind = m.group(1), slug = m.group(2);
                if (kind.equals("author") && authors.containsKey(slug)) {
                    html(ex, listPage(sorted(b -> b.author.slug.equals(slug), popular), page));
                } else if (kind.equals("reader") && readers.containsKey(slug)) {
                    html(ex, listPage(sorted(b -> b.reader.slug.equals(slug), popular), page));
                } else if (kind.equals("series") && series.containsKey(slug)) {
                    List<Book> list = books.values().stream().filter(b -> b.series != null && b.series.slug.equals(slug))
                            .sorted(Comparator.comparingInt((Book b) -> b.seriesNo).thenComparingInt(b -> b.id)).collect(Collectors.toList());
                    html(ex, seriesPage(list, page));
                } else {
                    notFound(ex);
                }
            } else if (path.equals("/search")) {
                String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
                html(ex, searchPage(text.isEmpty() ? List.of() : sorted(b -> matches(b, text), false), page));
            } else if ((m = BOOK.matcher(path)).matches() && books.containsKey(number(m.group(1)))
                    && books.get(number(m.group(1))).slug.equals(m.group(2))) {
                Book b = books.get(number(m.group(1)));
                if (m.group(3) != null) {
                    b.plays.incrementAndGet();
                    send(ex, 200, "text/plain; charset=utf-8", new byte[0]);
                } else {
                    html(ex, bookPage(b));
                }
            } else if ((m = COMMENTS.matcher(path)).matches() && commented(m.group(1))) {
                String key = m.group(1), text = q.getOrDefault("text", "").trim();
                synchronized (comments) {
                    if (m.group(2) != null && !text.isEmpty()) {
                        comments.computeIfAbsent(key, k -> new ArrayList<>()).add(new String[] {q.getOrDefault("name", "").trim(), text});
                    }
                    html(ex, commentsPage(comments.getOrDefault(key, List.of())));
                }
            } else if ((m = MP3.matcher(path)).matches() && tracks.containsKey(number(m.group(1)))) {
                ranged(ex, "audio/mpeg", mp3(tracks.get(number(m.group(1)))));
            } else if ((m = COVER.matcher(path)).matches() && books.containsKey(number(m.group(1)))) {
                ranged(ex, "image/jpeg", cover(books.get(number(m.group(1)))));
            } else if (path.equals("/audiobook.html")) {
                html(ex, updatePage());
            } else if (path.equals("/app-release_audibook.apk")) {
                ranged(ex, "application/vnd.android.package-archive", apk());
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    /** Query keys to values, decoded as UTF-8 ("+" is a space); a value that does not decode is kept raw. */
    public static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
            q.putIfAbsent(kv[0], value);
        }
        return q;
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean matches(Book b, String text) {
        return (b.title + "\n" + b.author.name + "\n" + b.reader.name + "\n" + (b.series == null ? "" : b.series.name))
                .toLowerCase(Locale.ROOT).contains(text);
    }

    /** An author or reader slug, or a book's ID-SLUG. */
    private boolean commented(String key) {
        Matcher m = Pattern.compile("(\\d+)-(.+)").matcher(key);
        return authors.containsKey(key) || readers.containsKey(key)
                || (m.matches() && books.containsKey(number(m.group(1))) && books.get(number(m.group(1))).slug.equals(m.group(2)));
    }

    /** Newest first, or by plays (then newest) for the popularity sort. */
    private List<Book> sorted(Predicate<Book> filter, boolean popular) {
        Comparator<Book> newest = Comparator.comparingInt((Book b) -> b.id).reversed();
        Comparator<Book> order = popular ? Comparator.comparingInt((Book b) -> b.plays.get()).reversed().thenComparing(newest) : newest;
        return books.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    // ---- pages

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static StringBuilder head() {
        return new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Аудиокниги</title></head><body>\n");
    }

    private static <T> List<T> pageOf(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** The pager: links 1 … page count, the last one giving the count. */
    private static void pager(StringBuilder h, String id, int count) {
        int pages = Math.max(1, (count + PAGE - 1) / PAGE);
        h.append("<div id=\"").append(id).append("\"><div class=\"_8a09a3\">");
        for (int i = 1; i <= pages; i++) h.append(" <a href=\"?p=").append(i).append("\">").append(i).append("</a>");
        h.append("</div></div>\n");
    }

    private static void link(StringBuilder h, String cls, String href, String text) {
        h.append("<div class=\"").append(cls).append("\"><a href=\"").append(href).append("\">").append(esc(text)).append("</a></div>\n");
    }

    private static String hoursMinutes(Book b) {
        int minutes = (b.seconds() + 30) / 60;
        return minutes / 60 + ":" + String.format(Locale.ROOT, "%02d", minutes % 60);
    }

    /**
     * One book card. Lists put the author, reader and series links in that order and link the
     * category; the series page puts the reader first and the series last, with the category as text.
     */
    private void card(StringBuilder h, Book b, boolean seriesPage) {
        String id = "book" + b.id;
        h.append("<div class=\"_aab9b7 _5c0f1a\" id=\"").append(id).append("\">\n")
                .append("<a class=\"_bce453\" href=\"").append(b.url()).append("\"><img src=\"").append(SITE).append("/covers/").append(id).append(".jpg\" alt=\"\"></a>\n")
                .append("<div class=\"_3dc935\"><a href=\"").append(b.url()).append("\">").append(esc(b.title)).append("</a>")
                .append(" <span class=\"_08dd3a\">(").append(hoursMinutes(b)).append(")</span>")
                .append(" <div id=\"").append(id).append("_desc\">").append(esc(b.description)).append("</div></div>\n");
        if (!seriesPage) link(h, "_eeab32", SITE + "/author/" + b.author.slug, b.author.name);
        link(h, "_eeab32", SITE + "/reader/" + b.reader.slug, b.reader.name);
        if (b.series != null) link(h, "_eeab32", SITE + "/series/" + b.series.slug, b.series.name);
        if (seriesPage) {
            h.append("<div class=\"_680f12\">").append(esc(genres.get(b.genre))).append("</div>\n");
        } else {
            link(h, "_680f12", SITE + "/genre" + b.genre, genres.get(b.genre));
        }
        h.append("<span data-type=\"likes\">").append(b.likes).append("</span> <span data-type=\"dislikes\">")
                .append(b.dislikes).append("</span>\n</div>\n");
    }

    private String listPage(List<Book> list, int page) {
        return cards(list, page, "<div id=\"books_list\">", "books_list__pn", false);
    }

    private String searchPage(List<Book> list, int page) {
        return cards(list, page, "<div class=\"_cb0a41\">", "__pn", false);
    }

    private String seriesPage(List<Book> list, int page) {
        return cards(list, page, "<div class=\"_3148a3\">", "books_list__pn", true);
    }

    private String cards(List<Book> list, int page, String container, String pagerId, boolean seriesPage) {
        StringBuilder h = head().append(container).append('\n');
        for (Book b : pageOf(list, page)) card(h, b, seriesPage);
        h.append("</div>\n");
        pager(h, pagerId, list.size());
        return h.append("</body></html>\n").toString();
    }

    private String indexPage(Map<String, Named> people, boolean isAuthor, int page) {
        List<Named> list = people.values().stream().sorted(Comparator.comparing(n -> n.name)).collect(Collectors.toList());
        StringBuilder h = head().append("<div id=\"index_list\">\n");
        for (Named n : pageOf(list, page)) {
            long count = books.values().stream().filter(b -> (isAuthor ? b.author : b.reader) == n).count();
            h.append("<div class=\"index_row\"><a href=\"").append(SITE).append(isAuthor ? "/author/" : "/reader/").append(n.slug)
                    .append("\">").append(esc(n.name)).append("</a> <span class=\"index_count\">").append(count).append("</span></div>\n");
        }
        h.append("</div>\n");
        pager(h, "books_list__pn", list.size());
        return h.append("</body></html>\n").toString();
    }

    private static String commentsPage(List<String[]> list) {
        StringBuilder h = head().append("<div id=\"comments\">\n");
        for (String[] c : list) {
            h.append("<div class=\"comment\"><span class=\"comment_name\">").append(esc(c[0]))
                    .append("</span> <div class=\"comment_text\">").append(esc(c[1])).append("</div></div>\n");
        }
        return h.append("</div>\n</body></html>\n").toString();
    }

    private String bookPage(Book b) {
        int minutes = (b.seconds() + 30) / 60;
        long size = b.tracks.stream().mapToLong(t -> mp3(t).length).sum();
        StringBuilder h = head();
        h.append("<div class=\"_c10a44\">").append(esc(b.title)).append("</div>\n")
                .append("<div class=\"_306524\"><img src=\"").append(SITE).append("/covers/book").append(b.id).append(".jpg\" alt=\"\"></div>\n");
        link(h, "_7e215f", SITE + "/genre" + b.genre, genres.get(b.genre));
        h.append("<div class=\"_8f5765\">Автор: <a href=\"").append(SITE).append("/author/").append(b.author.slug).append("\">")
                .append(esc(b.author.name)).append("</a></div>\n")
                .append("<div class=\"_8f5765\">Читает: <a href=\"").append(SITE).append("/reader/").append(b.reader.slug).append("\">")
                .append(esc(b.reader.name)).append("</a></div>\n")
                .append("<div class=\"_8f5765\">Время: ").append(minutes / 60).append(" ч. ")
                .append(String.format(Locale.ROOT, "%02d", minutes % 60)).append(" мин.</div>\n")
                .append("<div itemprop=\"description\">").append(esc(b.description)).append("</div>\n")
                .append("<span data-type=\"likes\">").append(b.likes).append("</span> <span data-type=\"dislikes\">")
                .append(b.dislikes).append("</span>\n")
                .append("<div id=\"total_size\">").append(size).append("</div>\n");
        if (b.series != null) {
            h.append("<div class=\"_79758c _49d1b4\">\n<div class=\"_40d1c3\">Серия: <a href=\"").append(SITE).append("/series/")
                    .append(b.series.slug).append("\">").append(esc(b.series.name)).append("</a></div>\n");
            // One entry a number: this book, else the reading by this book's reader, else the first.
            Map<Integer, Book> entries = new TreeMap<>();
            for (Book o : books.values()) {
                Book had = entries.get(o.seriesNo);
                if (o.series == b.series && (had == null || o == b || (had != b && had.reader != b.reader && o.reader == b.reader))) {
                    entries.put(o.seriesNo, o);
                }
            }
            entries.values().forEach(o -> {
                        h.append("<div class=\"_0a3ec5\">").append(o.seriesNo).append(". ");
                        if (o == b) h.append(esc(o.title));
                        else h.append("<a href=\"").append(o.url()).append("\">").append(esc(o.title)).append("</a>");
                        h.append("</div>\n");
                    });
            h.append("</div>\n");
        }
        for (Book o : books.values()) {
            if (o != b && o.title.equals(b.title) && o.author == b.author) {
                h.append("<div data-type=\"other-voice\"><span data-type=\"other-voice-reader\">").append(esc(o.reader.name))
                        .append("</span> <a data-type=\"other-voice-book\" href=\"").append(o.url()).append("\">слушать</a></div>\n");
            }
        }
        h.append("<div class=\"_d7eb6b\"></div>\n<script>var player = {\"id\":").append(b.id)
                .append(",\"mp3_url_prefix\":\"").append(FILES).append("\",\"tracks\":[");
        for (Track t : b.tracks) {
            if (t != b.tracks.get(0)) h.append(',');
            h.append('[').append(t.id).append(",\"").append(json(t.title)).append("\",").append(t.seconds)
                    .append(",0,\"file").append(t.id).append(".mp3\"]");
        }
        return h.append("]};</script>\n</body></html>\n").toString();
    }

    /** A JSON string body, also safe inside a script element. */
    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/");
    }

    private String updatePage() {
        StringBuilder h = head();
        h.append("<a id=\"relese\" href=\"").append(UPDATES).append("/app-release_audibook.apk\">").append(esc(release)).append("</a>\n");
        if (!beta.isEmpty()) {
            h.append("<a id=\"beta\" href=\"").append(UPDATES).append("/app-release_audibook.apk\">").append(esc(beta)).append("</a>\n");
        }
        return h.append("</body></html>\n").toString();
    }

    // ---- files

    /** A solid 80x110 JPEG in the book's own colour. */
    static byte[] cover(Book b) {
        int w = 80, hgt = 110;
        BufferedImage image = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * hgt];
        Arrays.fill(pixels, Color.HSBtoRGB((b.id * 0.23f) % 1f, 0.6f, 0.75f));
        image.setRGB(0, 0, w, hgt, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * An ID3v2.4 tag (TIT2 track title, TPE1 reader, TALB book, APIC cover) and silent MPEG-1 Layer III
     * frames: 32 kbit/s, 32 kHz, mono, 144 bytes and 36 ms each, for the track's length.
     */
    static byte[] mp3(Track t) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        id3Frame(frames, "TIT2", text(t.title));
        id3Frame(frames, "TPE1", text(t.book.reader.name));
        id3Frame(frames, "TALB", text(t.book.title));
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        apic.write(3);
        apic.writeBytes("image/jpeg".getBytes(StandardCharsets.ISO_8859_1));
        apic.writeBytes(new byte[] {0, 3, 0});
        apic.writeBytes(cover(t.book));
        id3Frame(frames, "APIC", apic.toByteArray());
        int count = Math.round(t.seconds * 32000f / 1152f);
        byte[] out = new byte[10 + frames.size() + count * 144];
        out[0] = 'I'; out[1] = 'D'; out[2] = '3'; out[3] = 4;
        syncsafe(out, 6, frames.size());
        System.arraycopy(frames.toByteArray(), 0, out, 10, frames.size());
        for (int i = 10 + frames.size(); i < out.length; i += 144) {
            out[i] = (byte) 0xFF; out[i + 1] = (byte) 0xFB; out[i + 2] = 0x18; out[i + 3] = (byte) 0xC4;
        }
        return out;
    }

    private static byte[] text(String s) {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[utf8.length + 1];
        body[0] = 3;
        System.arraycopy(utf8, 0, body, 1, utf8.length);
        return body;
    }

    private static void id3Frame(ByteArrayOutputStream out, String id, byte[] body) {
        byte[] header = new byte[10];
        System.arraycopy(id.getBytes(StandardCharsets.ISO_8859_1), 0, header, 0, 4);
        syncsafe(header, 4, body.length);
        out.writeBytes(header);
        out.writeBytes(body);
    }

    private static void syncsafe(byte[] b, int at, int n) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) ((n >> (7 * (3 - i))) & 0x7F);
    }

    /** The update package: a zip holding the release version. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // A real Android package must hold at least an AndroidManifest.xml to install, but
            // this zip holds only version.txt.
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(release.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    // ---- responses

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/html; charset=utf-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** 200 with the whole body, or 206 for "Range: bytes=N-" / "bytes=N-M", 416 past the end. */
    private static void ranged(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, type, body);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (start >= body.length || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) start, (int) end + 1));
    }
}
