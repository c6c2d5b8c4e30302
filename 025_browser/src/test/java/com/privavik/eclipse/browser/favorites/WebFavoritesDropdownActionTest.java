package com.privavik.eclipse.browser.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

public class WebFavoritesDropdownActionTest {

	@Test
	public void addedPageIsStoredOnceAndReadBackInOrder() {
		PreferenceStore prefs = new PreferenceStore();
		WebLocation home = new WebLocation("Home", "http://127.0.0.1:8765/");
		WebLocation docs = new WebLocation("Docs", "http://127.0.0.1:8765/docs.html");
		assertTrue(WebFavoritesDropdownAction.addFavorite(new WebFavoritesModel(prefs), home));
		assertTrue(WebFavoritesDropdownAction.addFavorite(new WebFavoritesModel(prefs), docs));
		assertFalse(WebFavoritesDropdownAction.addFavorite(new WebFavoritesModel(prefs), new WebLocation("Home", "http://127.0.0.1:8765/")));

		WebFavoritesModel reloaded = new WebFavoritesModel(prefs);
		assertEquals(2, reloaded.getFavorites().size());
		assertEquals(home, reloaded.getFavorites().get(0));
		assertEquals(docs, reloaded.getFavorites().get(1));
	}
}
