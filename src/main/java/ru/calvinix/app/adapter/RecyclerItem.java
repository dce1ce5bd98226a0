/*
 * Holds the data of one list entry as public String fields plus an int size, with getters and a
 * few setters. Each constructor fills a different subset and leaves the rest null (size 0). Every
 * constructor takes only Strings, and each takes a different number of them (2, 3, 4, 5, 6, 18,
 * 19, 20 or 21), so the argument count alone picks which fields get set. No constructor sets
 * temurl or size; only their setters or the public fields do.
 */
package ru.calvinix.app.adapter;

public class RecyclerItem {
    public String url;
    public String kratkoe;
    public String title;
    public String urlImage;
    public String autor1Href;
    public String autor2Href;
    public String deklamator1Href;
    public String deklamator2Href;
    public String id;
    public String autor1;
    public String autor2;
    public String deklamator1;
    public String deklamator2;
    public String time;
    /**
     * Several fields on one line. loadprocent is filled only by the 19- and 21-argument
     * constructors, and razdel1 and urlrazdel1 only by the 20- and 21-argument ones; each stays
     * null otherwise.
     */
    public String razdel,urlrazdel,loadprocent,plus,minus,razdel1,urlrazdel1;
    public String temurl;
    /**
     * Primitive, so it reads 0 until setSize is called.
     */
    public int size;

    public String getLoadprocent() {
        return loadprocent;
    }

    public String getMinus() {
        return minus;
    }

    public String getRazdel1() {
        return razdel1;
    }

    public String getUrlrazdel1() {
        return urlrazdel1;
    }

    //не в plus не в minus
    public RecyclerItem(String title, String url) {
        this.url = url;
        this.title = title;
    }
    //в plus не в minus
    public RecyclerItem(String title, String url,String plus,String urlrazdel)
    {
        this.url= url;
        this.title=title;
        this.plus =plus;
    }

    /**
     * Eighteen Strings whose order differs from the assignment order below. Because every
     * parameter is a String, a swapped argument still compiles and lands in the wrong field. This
     * form leaves loadprocent, razdel1, urlrazdel1 and temurl null.
     */
    public RecyclerItem(String plus,String minus,String time,String autor1Href,
                        String autor2Href,String deklamator1Href,String deklamator2Href,
                        String id,String razdel,String urlrazdel,String autor1,String autor2,String kratkoe,
                        String deklamator1,String deklamator2,String urlImage,String url,
                        String title) {
        this.plus = plus;
        this.time = time;
        this.autor1Href=autor1Href;
        this.autor2Href=autor2Href;
        this.deklamator1Href=deklamator1Href;
        this.deklamator2Href=deklamator2Href;
        this.id=id;
        this.url = url;
        this.urlImage = urlImage;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel=urlrazdel;
        this.razdel=razdel;
        this.minus=minus;
    }




    /**
     * Same as the 18-argument form with loadprocent added in front, 19 Strings in all.
     */
    public RecyclerItem(String loadprocent,String plus,String minus,String time,String autor1Href,
                        String autor2Href,String deklamator1Href,String deklamator2Href,
                        String id,String razdel,String urlrazdel,String autor1,String autor2,String kratkoe,
                        String deklamator1,String deklamator2,String urlImage,String url,
                        String title) {
        this.loadprocent = loadprocent;
        this.plus = plus;
        this.time = time;
        this.autor1Href=autor1Href;
        this.autor2Href=autor2Href;
        this.deklamator1Href=deklamator1Href;
        this.deklamator2Href=deklamator2Href;
        this.id=id;
        this.url = url;
        this.urlImage = urlImage;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel=urlrazdel;
        this.razdel=razdel;
        this.minus=minus;
    }

    /**
     * Twenty-one Strings: razdel1, urlrazdel1 and loadprocent come first, then the 18 of the
     * 18-argument form in the same order, so only temurl and size stay unset.
     */
    public RecyclerItem(String razdel1,String urlrazdel1,String loadprocent,String plus,String minus,String time,String autor1Href,
                        String autor2Href,String deklamator1Href,String deklamator2Href,
                        String id,String razdel,String urlrazdel,String autor1,String autor2,String kratkoe,
                        String deklamator1,String deklamator2,String urlImage,String url,
                        String title) {
        this.loadprocent = loadprocent;
        this.plus = plus;
        this.time = time;
        this.autor1Href=autor1Href;
        this.autor2Href=autor2Href;
        this.deklamator1Href=deklamator1Href;
        this.deklamator2Href=deklamator2Href;
        this.id=id;
        this.url = url;
        this.urlImage = urlImage;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel=urlrazdel;
        this.razdel=razdel;
        this.minus=minus;
        this.razdel1=razdel1;
        this.urlrazdel1=urlrazdel1;
    }

    /**
     * Twenty Strings: razdel1 and urlrazdel1 before the 18-argument list, without loadprocent.
     * Dropping or adding one argument here silently selects the 19- or 21-argument constructor and
     * shifts every value by one field.
     */
    public RecyclerItem(String razdel1,String urlrazdel1,String plus,String minus,String time,String autor1Href,
                        String autor2Href,String deklamator1Href,String deklamator2Href,
                        String id,String razdel,String urlrazdel,String autor1,String autor2,String kratkoe,
                        String deklamator1,String deklamator2,String urlImage,String url,
                        String title) {
        this.plus = plus;
        this.time = time;
        this.autor1Href=autor1Href;
        this.autor2Href=autor2Href;
        this.deklamator1Href=deklamator1Href;
        this.deklamator2Href=deklamator2Href;
        this.id=id;
        this.url = url;
        this.urlImage = urlImage;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel=urlrazdel;
        this.razdel=razdel;
        this.minus=minus;
        this.razdel1=razdel1;
        this.urlrazdel1=urlrazdel1;
    }

    /**
     * Here title is the second argument, but in the five- and six-argument forms it comes last.
     */
    public RecyclerItem(String id,String title, String url) {
        this.url = url;
        this.title = title;
        this.id=id;
    }

    public RecyclerItem(String id,String kratkoe, String urlImage, String url,String title) {
        this.url = url;
        this.urlImage = urlImage;
        this.kratkoe= kratkoe;
        this.title = title;
        this.id=id;
    }

    //ок для автора
    public RecyclerItem(String id,String autor1Href, String autor1, String urlImage, String url, String title) {
        this.autor1Href=autor1Href;
        this.id=id;
        this.url = url;
        this.urlImage = urlImage;
        this.autor1=autor1;
        this.title = title;
    }

    public String getDeklamator1Href() {
        return deklamator1Href;
    }

    public String getDeklamator2Href() {
        return deklamator2Href;
    }

    public String getAutor2() {
        return autor2;
    }

    public String getAutor1() {
        return autor1;
    }

    public String getDeklamator1() {
        return deklamator1;
    }

    public String getAutor2Href() {
        return autor2Href;
    }

    public String getAutor1Href() {
        return autor1Href;
    }

    public String getDeklamator2() {
        return deklamator2;
    }

    public String getKratkoe() {
        return kratkoe;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getRazdel() {
        return razdel;
    }

    /**
     * Only some fields have setters; the rest, such as plus or urlImage, change only through the
     * public fields or a constructor.
     */
    public void setMinus(String minus) {
        this.minus = minus;
    }

    public String getUrlrazdel() {
        return urlrazdel;
    }

    public String getPlus() {
        return plus;
    }

    public String getTemurl() {
        return temurl;
    }

    public int getSize() {
        return size;
    }

    public void setAutor1(String autor1) {
        this.autor1 = autor1;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRazdel1(String razdel1) {
        this.razdel1 = razdel1;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAutor2(String autor2) {
        this.autor2 = autor2;
    }

    public void setTemurl(String temurl) {
        this.temurl = temurl;
    }

    public void setUrlrazdel1(String urlrazdel1) {
        this.urlrazdel1 = urlrazdel1;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
