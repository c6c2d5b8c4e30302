/*
 * Serves read-only preference values from a list of SyntaxColoringSetting objects. Each supported
 * typed getter finds the setting that owns the key through getItem and asks that setting for the
 * value, so reads follow the settings' current state. Setters, default setters and listener
 * methods do nothing, no change events are fired, and needsSaving is always false. Double, float
 * and long reads always return 0, and a key that no setting owns reads as false, 0 or an empty
 * string.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.preferences.SyntaxColoringPage.SyntaxColoringSetting;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

public class PreviewPreferenceStore implements IPreferenceStore {
	
	/**
	 * The list is kept as given and searched again on every lookup, so changes to it show up in
	 * later reads.
	 */
	private List<SyntaxColoringSetting> items;
	
	public PreviewPreferenceStore( List<SyntaxColoringSetting> items ) {
		this.items = items;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
	}

	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
	}

	/**
	 * True when any setting uses the name as its color, enabled, style or extra style key; a null
	 * name throws NullPointerException at name.equals.
	 */
	public boolean contains(String name) {
		for( SyntaxColoringSetting item: items ) {
			if( name.equals( item.getColorKey() ) || name.equals( item.getEnabledKey() ) || name.equals( item.getStyleKey() ) || name.equals( item.getExtraStyleKey() ) ) return true;
		}
		return false;
	}

	public boolean getBoolean(String name) {
		SyntaxColoringSetting item = getItem( name );
		// A key that no setting owns falls back to false instead of failing.
		return item!=null ? item.getBoolean( name ) : false;
	}

	public boolean getDefaultBoolean(String name) {
		SyntaxColoringSetting item = getItem( name );
		return item!=null ? item.getDefaultBoolean( name ) : false;
	}

	public double getDefaultDouble(String name) {
		return 0;
	}

	public float getDefaultFloat(String name) {
		return 0;
	}

	public int getDefaultInt(String name) {
		SyntaxColoringSetting item = getItem( name );
		return item!=null ? item.getDefaultInt( name ) : 0;
	}

	public long getDefaultLong(String name) {
		return 0;
	}

	public String getDefaultString(String name) {
		SyntaxColoringSetting item = getItem( name );
		return item!=null ? item.getDefaultString( name ) : "";
	}

	public double getDouble(String name) {
		return 0;
	}

	public float getFloat(String name) {
		return 0;
	}

	public int getInt(String name) {
		SyntaxColoringSetting item = getItem( name );
		return item!=null ? item.getInt( name ) : 0;
	}

	public long getLong(String name) {
		return 0;
	}

	public String getString(String name) {
		SyntaxColoringSetting item = getItem( name );
		return item!=null ? item.getString( name ) : "";
	}

	/**
	 * Reports no key as holding its default, whatever the stored value.
	 */
	public boolean isDefault(String name) {
		return false;
	}

	public boolean needsSaving() {
		return false;
	}

	public void putValue(String name, String value) {
	}

	public void setDefault(String name, double value) {
	}

	public void setDefault(String name, float value) {
	}

	public void setDefault(String name, int value) {
	}

	public void setDefault(String name, long value) {
	}

	public void setDefault(String name, String value) {
	}

	public void setDefault(String name, boolean value) {
	}

	public void setToDefault(String name) {
	}

	public void setValue(String name, double value) {
	}

	public void setValue(String name, float value) {
	}

	public void setValue(String name, int value) {
	}

	public void setValue(String name, long value) {
	}

	public void setValue(String name, String value) {
	}

	public void setValue(String name, boolean value) {
	}
	
	/**
	 * Scans the settings in list order and checks each one's enabled, color, style and extra style
	 * keys before moving to the next. If two settings share a key, the earlier one wins. Returns
	 * null when nothing matches, which the getters turn into their fallback values.
	 */
	private SyntaxColoringSetting getItem( String name ) {
		for( SyntaxColoringSetting setting: items ) {
			if( name.equals( setting.getEnabledKey() ) ) return setting;
			if( name.equals( setting.getColorKey() ) ) return setting;
			if( name.equals( setting.getStyleKey() ) ) return setting;
			if( name.equals( setting.getExtraStyleKey() ) ) return setting;
		}
		return null;
	}
	
}
