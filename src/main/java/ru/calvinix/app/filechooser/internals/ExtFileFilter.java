/*
 * Filters directory listings by applying up to three checks in a fixed order: hidden status,
 * directory-only mode, and then a case-insensitive extension list.
 */
package ru.calvinix.app.filechooser.internals;

import java.io.File;
import java.io.FileFilter;

public class ExtFileFilter implements FileFilter {
    public boolean m_allowHidden;
    public boolean m_onlyDirectory;
    public String[] m_ext;

    public ExtFileFilter(boolean onlyDirectories, boolean allowHidden, String... exts) {
        m_allowHidden = allowHidden;
        m_onlyDirectory = onlyDirectories;
        m_ext = exts;
    }

    /**
     * A null extension array accepts everything that survives the first two checks. An empty array
     * rejects every file but still lets directories through. For example, "song.MP3" passes when
     * the list is {"mp3"}.
     */
    public boolean accept(File pathname) {
        if (!m_allowHidden && pathname.isHidden())
            return false;

        if (m_onlyDirectory && !pathname.isDirectory())
            return false;

        if (m_ext == null)
            return true;

        if (pathname.isDirectory())
            return true;

        String fileExt = FileUtil.getExtensionWithoutDot(pathname);

        for (String e : m_ext) {
            if (fileExt.equalsIgnoreCase(e))
                return true;
        }

        return false;
    }
}
