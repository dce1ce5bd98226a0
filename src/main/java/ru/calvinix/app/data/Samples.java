/*
 * Holds Sample, an immutable record of one track's metadata that is built by a single constructor
 * call and then read through getters. MediaItem wraps a Sample to expose it as a playlist entry.
 * Every field is final and public, so the getters add no checks. The only value that the
 * constructor transforms is the duration.
 */
package ru.calvinix.app.data;

public class Samples {

    public static class Sample {
        public final String artworkUrl;
        public final String title;
        public final String seriatitle;
        public final String mediaUrl;
        public final String deklamator;
        public final String bookfolder;
        public final int indexplay;
        public final int size;
        public final int duration;
        public final long idserver;


        /**
         * The parameter order differs from the field order: bookfolder comes first, and seriatitle
         * comes before title. Positional calls must follow this signature, because the three
         * String arguments cannot be told apart by type.
         */
        public Sample(String bookfolder, String seriatitle, String title, String mediaUrl, String deklamator, int indexplay, String artworkUrl, int size, int duration, long idserver) {
            this.seriatitle = seriatitle;
            this.mediaUrl = mediaUrl;
            this.title = title;
            this.deklamator = deklamator;
            this.bookfolder = bookfolder;
            this.indexplay = indexplay;
            this.artworkUrl = artworkUrl;
            this.size = size;
            // The stored duration is the argument times 1000, so 90 becomes 90000. The product is
            // int arithmetic, so an argument above 2147483 wraps around to a wrong value.
            this.duration = (duration * 1000);
            this.idserver = idserver;
        }

        public String getArtworkUrl() {
            return this.artworkUrl;
        }

        public String getBookfolder() {
            return this.bookfolder;
        }

        public String getDeklamator() {
            return this.deklamator;
        }

        public int getDuration() {
            return this.duration;
        }

        public long getIdserver() {
            return this.idserver;
        }

        public int getIndexplay() {
            return this.indexplay;
        }

        public String getMediaUrl() {
            return this.mediaUrl;
        }

        public String getSeriatitle() {
            return this.seriatitle;
        }

        public int getSize() {
            return this.size;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
