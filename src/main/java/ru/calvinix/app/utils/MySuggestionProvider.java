/*
 * Keeps each submitted search query in the platform's recent-suggestions database and returns the
 * saved queries to the search box as suggestions.
 */
package ru.calvinix.app.utils;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, offered as suggestions by the search box.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "ru.calvinix.app.utils.MySuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
