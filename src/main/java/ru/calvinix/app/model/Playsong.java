/*
 * Realm model of one stored track, with public fields filled by a single all-arguments
 * constructor; only urlBook has a getter.
 */
package ru.calvinix.app.model;

import io.realm.RealmObject;

/**
 * Realm-persisted track of a book (an element of book.realmList). index is zero-based, number is
 * the one-based track number; urlBook is the track's audio URL and file its file name.
 */
public class Playsong extends RealmObject {
    public int duration, index, number, idSong;
    public String urlBook, title, deklamator, urlImage, file;

    public Playsong(int durationSec, int index, int number, String url, String title, String deklamator,
                    String urlImage, String file, int idSong) {
        // The durationSec argument is stored as duration, so the field holds whole seconds.
        this.duration = durationSec;
        this.index = index;
        this.number = number;
        this.urlBook = url;
        this.title = title;
        this.deklamator = deklamator;
        this.urlImage = urlImage;
        this.file = file;
        this.idSong = idSong;
    }

    public String getUrlBook() {
        return urlBook;
    }
}
