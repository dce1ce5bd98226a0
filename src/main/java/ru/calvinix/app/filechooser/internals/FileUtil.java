/*
 * Static helper for file names: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and a name
 * ending in a dot gives "".
 */
package ru.calvinix.app.filechooser.internals;

import java.io.File;

public final class FileUtil {

    /**
     * The text after the file name's last dot, or "" when it has none.
     */
    public static String getExtensionWithoutDot(File file) {
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
