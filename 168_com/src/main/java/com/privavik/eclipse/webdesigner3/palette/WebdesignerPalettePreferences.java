/*
 * Persists the flyout palette's dock location, state and width as integers in the plugin's
 * preference store. Each getter and setter pair shares one fixed key, so a value saved by a setter
 * is what the matching getter reads back. A key that was never stored reads as the store's
 * default, which is 0 unless a default is registered.
 */
package com.privavik.eclipse.webdesigner3.palette;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

public final class WebdesignerPalettePreferences implements
		FlyoutPaletteComposite.FlyoutPreferences {

	/**
	 * The plugin singleton and its store are looked up again on every read and write; nothing is
	 * cached here.
	 */
	private static int getPropertyValue(String id) {
		return WebDesigner3Plugin.getDefault().getPreferenceStore().getInt(id);
	}

	private static void setPropertyValue(String id, int newValue) {
		WebDesigner3Plugin.getDefault().getPreferenceStore().setValue(id,
				newValue);
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#getDockLocation()
	 */
	public int getDockLocation() {
		// The same key is written by setDockLocation; renaming it on one side alone would lose the
		// saved position.
		return getPropertyValue("PalettePosition");
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#getPaletteState()
	 */
	public int getPaletteState() {
		return getPropertyValue("PaletteState");
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#getPaletteWidth()
	 */
	public int getPaletteWidth() {
		return getPropertyValue("PaletteSize");
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#setDockLocation(int)
	 */
	public void setDockLocation(int location) {
		setPropertyValue("PalettePosition", location);
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#setPaletteState(int)
	 */
	public void setPaletteState(int state) {
		setPropertyValue("PaletteState", state);
	}

	/**
	 * @see FlyoutPaletteComposite.FlyoutPreferences#setPaletteWidth(int)
	 */
	public void setPaletteWidth(int width) {
		setPropertyValue("PaletteSize", width);
	}
}
