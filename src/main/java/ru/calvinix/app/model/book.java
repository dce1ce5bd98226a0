/*
 * Holds one book record as a Realm-persisted object, with text fields for titles, links, people,
 * counts and descriptions, plus three RealmList fields. Each public getter and setter delegates to
 * a realmGet$ or realmSet$ method from the generated proxy interface. On a plain instance those
 * methods just read or write the matching field. A managed Realm proxy subclass overrides the
 * realmGet$/realmSet$ methods, so the same public calls reach the database when the object is
 * managed. The constructor injects the Realm context only when the instance is such a proxy.
 */
package ru.calvinix.app.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.ru_calvinix_app_model_bookRealmProxyInterface;

/**
 * Implementing the generated proxy interface directly means this class must supply every
 * realmGet$/realmSet$ method it declares, including one pair per persisted field.
 */
public class book extends RealmObject implements ru_calvinix_app_model_bookRealmProxyInterface {
    /**
     * Starts null on a new unmanaged book; no annotation here marks it as a primary key, and
     * nothing generates a value for it.
     */
    public String id;
    /**
     * Public fields are the backing store only on an unmanaged instance; on a managed proxy,
     * reading them directly skips the overridden accessors, so callers should use the getters.
     */
    public String titleBook, categoryBook, urlDownload, urlImage, bitrate, time, urlBook;
    public String urlCategoryBook,  size, KratkoeOpisanie, autor1, autor1Href, autor2, autor2Href;
    /**
     * Raw RealmList fields with no element type; they start null on a new unmanaged book, and no
     * public setter exists for them, only realmSet$realmList, realmSet$feeds and realmSet$serilas.
     */
    public RealmList realmList, feeds, serilas;

    /**
     * countPlus and countMinus are stored as String, so a caller doing arithmetic must parse them
     * itself and handle null or non-numeric text.
     */
    public String getCountPlus() {
        return realmGet$countPlus();
    }

    public void setCountPlus(String countPlus) {
        realmSet$countPlus(countPlus);
    }

    public String getCountMinus() {
        return realmGet$countMinus();
    }

    public void setCountMinus(String countMinus) {
        realmSet$countMinus(countMinus);
    }

    /**
     * Every value here is nullable text with no default, so getGod on a fresh unmanaged book
     * returns null until setGod is called.
     */
    public String countPlus, countMinus, god;
    public String deklamator1, deklamator1Href, deklamator2, deklamator2Href;

    /**
     * cikle and urlCikle are set independently; setting one neither clears nor updates the other.
     */
    public String getCikle() {
        return realmGet$cikle();
    }

    public void setCikle(String cikle) {
        realmSet$cikle(cikle);
    }

    public String getUrlCikle() {
        return realmGet$urlCikle();
    }

    public void setUrlCikle(String urlCikle) {
        realmSet$urlCikle(urlCikle);
    }

    public String cikle, urlCikle;

    /**
     * Each deklamator name has an Href companion stored separately, so either one may be null
     * while the other is set.
     */
    public String getDeklamator1() {
        return realmGet$deklamator1();
    }

    public void setDeklamator1(String deklamator1) {
        realmSet$deklamator1(deklamator1);
    }

    public String getDeklamator1Href() {
        return realmGet$deklamator1Href();
    }

    public void setDeklamator1Href(String deklamator1Href) {
        realmSet$deklamator1Href(deklamator1Href);
    }

    public String getDeklamator2() {
        return realmGet$deklamator2();
    }

    public void setDeklamator2(String deklamator2) {
        realmSet$deklamator2(deklamator2);
    }

    public String getDeklamator2Href() {
        return realmGet$deklamator2Href();
    }

    public void setDeklamator2Href(String deklamator2Href) {
        realmSet$deklamator2Href(deklamator2Href);
    }

    public String getAutor1Href() {
        return realmGet$autor1Href();
    }

    public void setAutor1Href(String autor1Href) {
        realmSet$autor1Href(autor1Href);
    }

    public String getAutor2Href() {
        return realmGet$autor2Href();
    }

    public void setAutor2Href(String autor2Href) {
        realmSet$autor2Href(autor2Href);
    }

    public String getGod() {
        return realmGet$god();
    }

    public void setGod(String god) {
        realmSet$god(god);
    }

    public String getAutor1() {
        return realmGet$autor1();

    }

    public void setAutor1(String autor1) {
        realmSet$autor1(autor1);
    }

    public String getAutor2() {
        return realmGet$autor2();
    }

    public void setAutor2(String autor2) {
        realmSet$autor2(autor2);
    }

    public String getKratkoeOpisanie() {
        return realmGet$KratkoeOpisanie();
    }

    public void setKratkoeOpisanie(String kratkoeOpisanie) {
        realmSet$KratkoeOpisanie(kratkoeOpisanie);
    }

    public String getUrlCategoryBook() {
        return realmGet$urlCategoryBook();
    }

    public void setUrlCategoryBook(String urlCategoryBook) {
        realmSet$urlCategoryBook(urlCategoryBook);
    }

    public void setSize(String size) {
        realmSet$size(size);
    }

    public String getSize() {
        return realmGet$size();
    }

    /**
     * For a plain new book() the instanceof check is false and no context is injected; only a
     * proxy subclass instance takes that branch.
     */
    public book() {
        // Managed proxies need their Realm context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTitleBook() {
        return realmGet$titleBook();
    }

    public void setTitleBook(String titleBook) {
        realmSet$titleBook(titleBook);
    }

    public String getCategoryBook() {
        return realmGet$categoryBook();
    }

    public void setCategoryBook(String categoryBook) {
        realmSet$categoryBook(categoryBook);
    }

    public String getUrlDownload() {
        return realmGet$urlDownload();
    }

    public void setUrlDownload(String urlDownload) {
        realmSet$urlDownload(urlDownload);
    }

    public String getUrlImage() {
        return realmGet$urlImage();
    }

    public void setUrlImage(String urlImage) {
        realmSet$urlImage(urlImage);
    }

    /**
     * Returns whatever was last set through setId or realmSet$id, or null on an unmanaged book
     * that never had one.
     */
    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public String getBitrate() {
        return realmGet$bitrate();
    }

    public void setBitrate(String bitrate) {
        realmSet$bitrate(bitrate);
    }

    public String getTime() {
        return realmGet$time();
    }

    public void setTime(String time) {
        realmSet$time(time);
    }

    public String getUrlBook() {
        return realmGet$urlBook();
    }

    public void setUrlBook(String urlBook) {
        realmSet$urlBook(urlBook);
    }

    /**
     * The list getters hand back the stored RealmList reference, possibly null on an unmanaged
     * book. Changes made through the returned list therefore affect this book.
     */
    public RealmList getRealmList() {
        return realmGet$realmList();
    }

    public RealmList getFeeds() {
        return realmGet$feeds();
    }

    public RealmList getSerilas() {
        return realmGet$serilas();
    }

    /**
     * These realmGet$ methods are the plain-field versions the interface requires; each returns
     * its field unchanged. The public getters call them rather than the fields so that a proxy's
     * overrides take effect.
     */
    @Override
    public String realmGet$KratkoeOpisanie() {
        return KratkoeOpisanie;
    }

    @Override
    public String realmGet$autor1() {
        return autor1;
    }

    @Override
    public String realmGet$autor1Href() {
        return autor1Href;
    }

    @Override
    public String realmGet$autor2() {
        return autor2;
    }

    @Override
    public String realmGet$autor2Href() {
        return autor2Href;
    }

    @Override
    public String realmGet$bitrate() {
        return bitrate;
    }

    @Override
    public String realmGet$categoryBook() {
        return categoryBook;
    }

    @Override
    public String realmGet$cikle() {
        return cikle;
    }

    @Override
    public String realmGet$countMinus() {
        return countMinus;
    }

    @Override
    public String realmGet$countPlus() {
        return countPlus;
    }

    @Override
    public String realmGet$deklamator1() {
        return deklamator1;
    }

    @Override
    public String realmGet$deklamator1Href() {
        return deklamator1Href;
    }

    @Override
    public String realmGet$deklamator2() {
        return deklamator2;
    }

    @Override
    public String realmGet$deklamator2Href() {
        return deklamator2Href;
    }

    /**
     * Returns the list object itself, not a copy.
     */
    @Override
    public RealmList realmGet$feeds() {
        return feeds;
    }

    @Override
    public String realmGet$god() {
        return god;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$realmList() {
        return realmList;
    }

    @Override
    public RealmList realmGet$serilas() {
        return serilas;
    }

    @Override
    public String realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$time() {
        return time;
    }

    @Override
    public String realmGet$titleBook() {
        return titleBook;
    }

    @Override
    public String realmGet$urlBook() {
        return urlBook;
    }

    @Override
    public String realmGet$urlCategoryBook() {
        return urlCategoryBook;
    }

    @Override
    public String realmGet$urlCikle() {
        return urlCikle;
    }

    @Override
    public String realmGet$urlDownload() {
        return urlDownload;
    }

    @Override
    public String realmGet$urlImage() {
        return urlImage;
    }

    /**
     * The realmSet$ methods assign the argument as given, with no null check, trimming or
     * validation, so passing null clears a value. Here the field starts with uppercase K and the
     * parameter with lowercase k, so the bare assignment targets the field without this.
     */
    @Override
    public void realmSet$KratkoeOpisanie(String kratkoeOpisanie) {
        KratkoeOpisanie = kratkoeOpisanie;
    }

    @Override
    public void realmSet$autor1(String autor1) {
        this.autor1 = autor1;
    }

    @Override
    public void realmSet$autor1Href(String autor1Href) {
        this.autor1Href = autor1Href;
    }

    @Override
    public void realmSet$autor2(String autor2) {
        this.autor2 = autor2;
    }

    @Override
    public void realmSet$autor2Href(String autor2Href) {
        this.autor2Href = autor2Href;
    }

    @Override
    public void realmSet$bitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void realmSet$categoryBook(String categoryBook) {
        this.categoryBook = categoryBook;
    }

    @Override
    public void realmSet$cikle(String cikle) {
        this.cikle = cikle;
    }

    @Override
    public void realmSet$countMinus(String countMinus) {
        this.countMinus = countMinus;
    }

    @Override
    public void realmSet$countPlus(String countPlus) {
        this.countPlus = countPlus;
    }

    @Override
    public void realmSet$deklamator1(String deklamator1) {
        this.deklamator1 = deklamator1;
    }

    @Override
    public void realmSet$deklamator1Href(String deklamator1Href) {
        this.deklamator1Href = deklamator1Href;
    }

    @Override
    public void realmSet$deklamator2(String deklamator2) {
        this.deklamator2 = deklamator2;
    }

    @Override
    public void realmSet$deklamator2Href(String deklamator2Href) {
        this.deklamator2Href = deklamator2Href;
    }

    /**
     * Replaces the stored list reference; the previous list is neither cleared nor merged into the
     * new one.
     */
    @Override
    public void realmSet$feeds(RealmList feeds) {
        this.feeds = feeds;
    }

    @Override
    public void realmSet$god(String god) {
        this.god = god;
    }

    @Override
    public void realmSet$id(String id) {
        // Changes only this object's field; nothing here checks whether another book already has
        // the same id.
        this.id = id;
    }

    @Override
    public void realmSet$realmList(RealmList realmList) {
        this.realmList = realmList;
    }

    @Override
    public void realmSet$serilas(RealmList serilas) {
        this.serilas = serilas;
    }

    @Override
    public void realmSet$size(String size) {
        this.size = size;
    }

    @Override
    public void realmSet$time(String time) {
        this.time = time;
    }

    @Override
    public void realmSet$titleBook(String titleBook) {
        this.titleBook = titleBook;
    }

    @Override
    public void realmSet$urlBook(String urlBook) {
        this.urlBook = urlBook;
    }

    @Override
    public void realmSet$urlCategoryBook(String urlCategoryBook) {
        this.urlCategoryBook = urlCategoryBook;
    }

    @Override
    public void realmSet$urlCikle(String urlCikle) {
        this.urlCikle = urlCikle;
    }

    @Override
    public void realmSet$urlDownload(String urlDownload) {
        this.urlDownload = urlDownload;
    }

    @Override
    public void realmSet$urlImage(String urlImage) {
        // Stores the value as given; no URL format check happens before assignment.
        this.urlImage = urlImage;
    }
}
