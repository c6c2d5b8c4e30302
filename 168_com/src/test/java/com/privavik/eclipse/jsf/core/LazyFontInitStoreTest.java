package com.privavik.eclipse.jsf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The JSF plug-in's store: the flow designer's fonts get the workbench text font as their default
 * when one of them is first read on the display thread; other preferences are the plug-in's own.
 */
public class LazyFontInitStoreTest {

    @Test
    public void theFirstFontReadGivesAllThreeFontsTheTextFontAndLeavesTheRest() {
        Display.getDefault();
        PreferenceStore plugin = new PreferenceStore();
        plugin.setDefault("startmode", "design");
        LazyFontInitStore store = new LazyFontInitStore(plugin);

        assertEquals("", plugin.getDefaultString(JSFConstants.CONNECTION_FONT_PREF));
        assertEquals("design", store.getString("startmode"));
        assertEquals("", plugin.getDefaultString(JSFConstants.CONNECTION_FONT_PREF));

        FontData[] title = PreferenceConverter.getFontDataArray(store, JSFConstants.TITLE_FONT_PREF);

        String textFont = PreferenceConverter.getStoredRepresentation(JFaceResources.getTextFont().getFontData());
        assertEquals(textFont, PreferenceConverter.getStoredRepresentation(title));
        assertEquals(textFont, plugin.getDefaultString(JSFConstants.DETAIL_FONT_PREF));
        assertEquals(textFont, plugin.getDefaultString(JSFConstants.CONNECTION_FONT_PREF));
        assertTrue(store.isDefault(JSFConstants.TITLE_FONT_PREF));
    }
}
