package com.privavik.eclipse.imageeditor.palette;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;

/**
 * The image editor's palette preferences, kept in the plug-in's preference store under its palette properties
 * (default: left side, open, 125 pixels wide).
 */
public class ImageEditorPalettePreferences implements FlyoutPaletteComposite.FlyoutPreferences {

	static final int DEFAULT_WIDTH = 125;

	private IPreferenceStore getStore() {
		IPreferenceStore store = ImageEditorPlugin.getDefault().getPreferenceStore();
		store.setDefault(ImageEditorPlugin.PROPERTY_PALETTE_POSITION, SWT.LEFT);
		store.setDefault(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH, DEFAULT_WIDTH);
		store.setDefault(ImageEditorPlugin.PROPERTY_PALETTE_STATE, 0);
		return store;
	}

	public int getDockLocation() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_POSITION);
	}

	public void setDockLocation(int location) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_POSITION, location);
	}

	public int getPaletteState() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_STATE);
	}

	public void setPaletteState(int state) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_STATE, state);
	}

	public int getPaletteWidth() {
		return getStore().getInt(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH);
	}

	public void setPaletteWidth(int width) {
		getStore().setValue(ImageEditorPlugin.PROPERTY_PALETTE_WIDTH, width);
	}
}
