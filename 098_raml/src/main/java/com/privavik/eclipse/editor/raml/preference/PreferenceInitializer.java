/*
 * Registers the RAML editor's default preference values in the plug-in's preference store. There
 * are six token kinds: map, traits, resource, method, comment and key. For each one it sets a
 * default RGB colour, and bold, italic and underline flags that are all false. It then sets the
 * default validation severity. These defaults take effect only where no value of the user's own is
 * stored.
 */
package com.privavik.eclipse.editor.raml.preference;

import com.privavik.eclipse.editor.raml.RamlPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences
	 * ()
	 */
	public void initializeDefaultPreferences() {
		IPreferenceStore store = RamlPlugin.getDefault().getPreferenceStore();
		// PreferenceConverter stores the RGB as a string default, so readers must fetch it with
		// PreferenceConverter under the same key.
		PreferenceConverter.setDefault(store,
				"colorMapPreference", new RGB(57,
						127, 127));
		store.setDefault("boldMapPreference", false);
		store.setDefault("italicMapPreference", false);
		store.setDefault("underlineMapPreference",
				false);

		PreferenceConverter.setDefault(store,
				"colorTraitsPreference", new RGB(142,
						3, 135));
		store.setDefault("boldTraitsPreference",
				false);
		store.setDefault("italicTraitsPreference",
				false);
		store.setDefault(
				"underlineTraitsPreference", false);

		PreferenceConverter
				.setDefault(store,
						"colorResourcePreference",
						new RGB(159, 99, 31));
		store.setDefault("boldResourcePreference",
				false);
		store.setDefault("italicResourcePreference",
				false);
		store.setDefault(
				"underlineResourcePreference", false);

		PreferenceConverter
				.setDefault(store,
						"colorMethodPreference",
						new RGB(40, 75, 153));
		store.setDefault("boldMethodPreference",
				false);
		store.setDefault("italicMethodPreference",
				false);
		store.setDefault("underlineMethodPreference",
				false);

		PreferenceConverter.setDefault(store,
				"colorCommentPreference", new RGB(64,
						97, 185));
		store.setDefault("boldCommentPreference",
				false);
		store.setDefault("italicCommentPreference",
				false);
		store.setDefault("underlineCommentPreference",
				false);

		// This is the same colour as traits, so keys and traits look alike by default.
		PreferenceConverter.setDefault(store,
				"colorKeyPreference", new RGB(142, 3,
						135));
		store.setDefault("boldKeyPreference", false);
		store.setDefault("italicKeyPreference", false);
		store.setDefault("underlineKeyPreference",
				false);

		// The value must equal one of the value strings in the preference page's combo, here the
		// Warning entry, so the combo can select it.
		store.setDefault("validation",
				"syntaxValidationWarning");
	}

}
