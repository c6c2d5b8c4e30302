package com.privavik.eclipse.jsf.core;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;

/**
 * The JSF plug-in's preference store. The flow designer's fonts default to the workbench's text
 * font, which exists only once a display does: their defaults are set the first time one of them
 * is read, not when the plug-in starts. Everything else goes to the plug-in's own store.
 */
class LazyFontInitStore implements IPreferenceStore {

    private static final String[] FONT_PREFS = {JSFConstants.TITLE_FONT_PREF, JSFConstants.DETAIL_FONT_PREF,
            JSFConstants.CONNECTION_FONT_PREF};

    private final IPreferenceStore store;

    private boolean fontsInitialized;

    LazyFontInitStore(IPreferenceStore theStore) {
        store = theStore;
    }

    /**
     * Sets the font defaults on the first read of a font preference made where a display exists.
     */
    private void initFontDefault(String name) {
        if (fontsInitialized || !isFontPreference(name) || Display.getCurrent() == null) {
            return;
        }
        fontsInitialized = true;
        for (int i = 0; i < FONT_PREFS.length; i++) {
            PreferenceConverter.setDefault(store, FONT_PREFS[i], JFaceResources.getTextFont().getFontData());
        }
    }

    static boolean isFontPreference(String name) {
        for (int i = 0; i < FONT_PREFS.length; i++) {
            if (FONT_PREFS[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void addPropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener listener) {
        store.addPropertyChangeListener(listener);
    }

    public boolean contains(String name) {
        initFontDefault(name);
        return store.contains(name);
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        store.firePropertyChangeEvent(name, oldValue, newValue);
    }

    public boolean getBoolean(String name) {
        initFontDefault(name);
        return store.getBoolean(name);
    }

    public boolean getDefaultBoolean(String name) {
        initFontDefault(name);
        return store.getDefaultBoolean(name);
    }

    public double getDefaultDouble(String name) {
        initFontDefault(name);
        return store.getDefaultDouble(name);
    }

    public float getDefaultFloat(String name) {
        initFontDefault(name);
        return store.getDefaultFloat(name);
    }

    public int getDefaultInt(String name) {
        initFontDefault(name);
        return store.getDefaultInt(name);
    }

    public long getDefaultLong(String name) {
        initFontDefault(name);
        return store.getDefaultLong(name);
    }

    public String getDefaultString(String name) {
        initFontDefault(name);
        return store.getDefaultString(name);
    }

    public double getDouble(String name) {
        initFontDefault(name);
        return store.getDouble(name);
    }

    public float getFloat(String name) {
        initFontDefault(name);
        return store.getFloat(name);
    }

    public int getInt(String name) {
        initFontDefault(name);
        return store.getInt(name);
    }

    public long getLong(String name) {
        initFontDefault(name);
        return store.getLong(name);
    }

    public String getString(String name) {
        initFontDefault(name);
        return store.getString(name);
    }

    public boolean isDefault(String name) {
        initFontDefault(name);
        return store.isDefault(name);
    }

    public boolean needsSaving() {
        return store.needsSaving();
    }

    public void putValue(String name, String value) {
        store.putValue(name, value);
    }

    public void removePropertyChangeListener(org.eclipse.jface.util.IPropertyChangeListener listener) {
        store.removePropertyChangeListener(listener);
    }

    public void setDefault(String name, double value) {
        store.setDefault(name, value);
    }

    public void setDefault(String name, float value) {
        store.setDefault(name, value);
    }

    public void setDefault(String name, int value) {
        store.setDefault(name, value);
    }

    public void setDefault(String name, long value) {
        store.setDefault(name, value);
    }

    public void setDefault(String name, String defaultObject) {
        store.setDefault(name, defaultObject);
    }

    public void setDefault(String name, boolean value) {
        store.setDefault(name, value);
    }

    public void setToDefault(String name) {
        initFontDefault(name);
        store.setToDefault(name);
    }

    public void setValue(String name, double value) {
        store.setValue(name, value);
    }

    public void setValue(String name, float value) {
        store.setValue(name, value);
    }

    public void setValue(String name, int value) {
        store.setValue(name, value);
    }

    public void setValue(String name, long value) {
        store.setValue(name, value);
    }

    public void setValue(String name, String value) {
        store.setValue(name, value);
    }

    public void setValue(String name, boolean value) {
        store.setValue(name, value);
    }
}
