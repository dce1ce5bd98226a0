/*
 * Realm model pairing a series book's title with its page URL, set only by the constructor.
 */
package ru.calvinix.app.model;

import io.realm.RealmObject;

/**
 * Realm-persisted link to another book of the same series (an element of book.serilas).
 */
public class Serial extends RealmObject {
    public String title, url;

    public Serial(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
