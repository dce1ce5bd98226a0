/*
 * Copies a file or a whole folder tree from src to dst by recursion: folders are created and
 * walked entry by entry, and plain files are streamed across.
 */
package ru.calvinix.app.fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder with everything in it into another folder (the downloads to a newly chosen
 * download folder).
 */
public class Copyer {

    private final File src;
    private final File dst;

    public Copyer(File src, File dst) {
        this.src = src;
        this.dst = dst;
    }

    public void copy() throws IOException {
        copy(src, dst);
    }

    /**
     * A missing target folder is created and an existing one is reused; an existing target file is
     * truncated by FileOutputStream and overwritten. Any failure throws and stops the copy, and
     * entries already copied stay in place.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) {
                throw new IOException("Cannot create " + to);
            }
            final String[] names = from.list();
            if (names == null) {
                throw new IOException("Cannot list " + from);
            }
            for (String name : names) {
                copy(new File(from, name), new File(to, name));
            }
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            // Data moves in 64 KiB chunks, so a 150 KiB file takes three reads of 64, 64 and 22
            // KiB.
            final byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }
}
