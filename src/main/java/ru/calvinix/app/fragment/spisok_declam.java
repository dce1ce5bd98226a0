/*
 * Reuses the authors index fragment unchanged, only pointing its address and screen title at
 * readers.
 */
package ru.calvinix.app.fragment;

import ru.calvinix.app.R;

/**
 * Readers index: spisok_autor on the site's reader index.
 */
public class spisok_declam extends spisok_autor {
    public spisok_declam() {
        http = "https://pda.izib.uk/reader";
        title = R.string.declamators;
    }
}
