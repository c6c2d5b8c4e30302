/*
 * Loads favorites from a preference store and saves them back, using one pair of keys per entry:
 * "0.name"/"0.url", "1.name"/"1.url" and so on. The constructor runs loadFavorites once to build
 * the list that getFavorites hands out. saveFavorites writes that same list back and clears keys
 * left over from a longer earlier list.
 */
package com.privavik.eclipse.browser.favorites;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Model used by the favorites viewer and content provider
 */
public class WebFavoritesModel {

    private IPreferenceStore prefs;
    private List favorites;
    /**
     * Number of index slots last read from or written to the store, used to decide which trailing
     * keys to clear.
     */
    private int favoritesCount;

    public WebFavoritesModel(IPreferenceStore prefStore) {
        this.prefs = prefStore;
        loadFavorites();
    }

    /**
     * Returns a list of purely data objects
     */
    public List getFavorites() {
        // Returns the live list, so callers that change it change what saveFavorites writes.
        return favorites;
    }

    /**
     * Saves the Favorites list
     */
    public void saveFavorites() {
        int newCount = favorites.size();
        for (int i = 0; i < newCount; i++) {
            WebLocation cur = (WebLocation) favorites.get(i);
            prefs.setValue(new StringBuffer().append(i).append(".name").toString(), cur //$NON-NLS-1$
                    .getName());
            prefs.setValue(new StringBuffer().append(i).append(".url").toString(), cur //$NON-NLS-1$
                    .getUrl());
        }
        // For example, if 5 entries were loaded and 3 remain, keys 3 and 4 are reset to their
        // defaults, so a later load stops at index 3.
        if (newCount < favoritesCount) {
            for (int i = newCount; i < favoritesCount; i++) {
                prefs.setToDefault(new StringBuffer().append(i).append(".name").toString()); //$NON-NLS-1$
                prefs.setToDefault(new StringBuffer().append(i).append(".url").toString()); //$NON-NLS-1$
            }
        }
        favoritesCount = newCount;                
    }

    private void loadFavorites() {
        // 100 is only the initial capacity, not a limit.
        favorites = new ArrayList(100);
        String name, url;
        int i = 0;
        for (;;) {
            name = prefs.getString(new StringBuffer().append(i).append(
                    ".name").toString());//$NON-NLS-1$
            url = prefs.getString(new StringBuffer().append(i).append(".url").toString());//$NON-NLS-1$
            // Reading stops at the first index whose name or URL is empty, so entries stored after
            // a gap are not loaded.
            if (name != null && url != null && name.length() > 0 && url.length() > 0)
                favorites.add(new WebLocation(name, url));
            else
                break;
            i++;
        }
        favoritesCount = i;
    }

}
