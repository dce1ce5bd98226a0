/*
 * Immutable track value: each field is set once in a constructor and read through a getter. The
 * two-argument form fills the rest with zeros and empty strings.
 */
package ru.calvinix.app.model;

/**
 * One track of a book as the player and the download screens list it. A downloaded file known
 * only by its title and URL has no duration, id, number, reader or cover.
 */
public class Song {
    /**
     * Whole seconds, unlike the milliseconds used by MediaProgress.
     */
    private final int duration;
    private final int id;
    private final int numberBook;
    private final String urlBook;
    private final String title;
    private final String artist;
    private final String urlImage;

    /**
     * @param duration   length in seconds
     * @param id         the site's track id; above 0 it names the direct download file
     * @param numberBook one-based track number
     * @param urlBook    the track's mp3 URL
     */
    public Song(int duration, int id, int numberBook, String urlBook, String title, String artist, String urlImage) {
        this.duration = duration;
        this.id = id;
        this.numberBook = numberBook;
        this.urlBook = urlBook;
        this.title = title;
        this.artist = artist;
        this.urlImage = urlImage;
    }

    public Song(String title, String urlBook) {
        // Empty strings, not nulls, so getArtist and getUrlImage never return null for such a
        // track.
        this(0, 0, 0, urlBook, title, "", "");
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public int getNumberBook() {
        return numberBook;
    }

    public String getUrlBook() {
        return urlBook;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrlImage() {
        return urlImage;
    }
}
