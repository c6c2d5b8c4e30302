package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.CommonUI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Field editor page that reloads an editor when its preference changes in the store from outside
 * this page. An editor the user has already changed here is left alone.
 */
public abstract class ExtFieldEditorPreferencePage extends
		FieldEditorPreferencePage {
	private IPreferenceStore store;
	private List<FieldEditor> editors;
	private HashSet<FieldEditor> modifiedEditors;
	private boolean noUpdate = false;

	public ExtFieldEditorPreferencePage() {
		this(FLAT);
	}

	/**
	 * Constructs a FieldEditorPreferencePage with the desired layout style. 
	 * 
	 * @param style - either GRID or FLAT.
	 * @see FieldEditorPreferencePage#GRID
	 * @see FieldEditorPreferencePage#FLAT
	 */
	protected ExtFieldEditorPreferencePage(int style) {
		super(style);
	}
	
	/**
	 * @param title - the title for this PreferencePage.
	 * @param style - either GRID or FLAT.
	 * @see FieldEditorPreferencePage#GRID
	 * @see FieldEditorPreferencePage#FLAT
	 */
	protected ExtFieldEditorPreferencePage(String title,
			int style) {
		super(title,style);
	}

	/** 
	 * @param title - the title for this PreferencePage.
	 * @param image - the image for this PreferencePage.
	 * @param style - either GRID or FLAT.
	 * @see FieldEditorPreferencePage#GRID
	 * @see FieldEditorPreferencePage#FLAT
	 */
	protected ExtFieldEditorPreferencePage(String title,
			ImageDescriptor image,
			int style) {
		super(title,image,style);
	}

	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getSource() == getPreferenceStore()) {
			// a value was stored from outside this page
			if (loadEditors() && !noUpdate) {
				for (FieldEditor fldEd : editors) {
					if (fldEd.getPreferenceName().equals(event.getProperty())) {
						// if the current field editor is not modified by UI, load preference value
						if (!getModifiedEditors().contains(fldEd)) {
							fldEd.load();
						}
					}
				}
			}
		} else if (event.getSource() instanceof FieldEditor && FieldEditor.VALUE.equals(event.getProperty())) {
			// An editor counts as modified while its new value differs from the stored string, and
			// a null value always counts. Reverting to the stored value clears the mark.
			if (event.getNewValue() != null && event.getNewValue().toString().equals(store.getString(((FieldEditor)event.getSource()).getPreferenceName()))) {
				getModifiedEditors().remove((FieldEditor)event.getSource()); 
			} else {
				getModifiedEditors().add((FieldEditor)event.getSource()); 
			}
		}
	};
	
	protected void performDefaults() {
		// Store events raised while defaults are applied must not reload editors. The finally
		// block restores the flag even if the superclass throws.
		noUpdate = true;
		try {
			super.performDefaults();
		} finally {
			noUpdate = false;
		}
	}
	
	protected HashSet<FieldEditor> getModifiedEditors() {
		if (modifiedEditors == null) {
			modifiedEditors = new HashSet<FieldEditor>();
		}
		return modifiedEditors;
	}
	
	/**
	 * Both the getter and the setter keep this page registered as a listener on exactly one store.
	 */
	public IPreferenceStore getPreferenceStore() {
		IPreferenceStore res = super.getPreferenceStore();
		addListenerIfRequired(res);
		return res;
	}

	public void setPreferenceStore(IPreferenceStore store) {
		addListenerIfRequired(store);
		super.setPreferenceStore(store);
	}

	public boolean performOk() {
		// Saving writes the editors to the store, and the resulting events must not reload editors
		// mid-save. Once saved, no edit is pending, so the modified set is cleared.
		noUpdate = true;
		try {
			boolean result = super.performOk();
			getModifiedEditors().clear();
			return result;
		} finally {
			noUpdate = false;
		}
	}

	@SuppressWarnings("unchecked")
	protected boolean loadEditors() {
		if (editors == null) {
			try {
				// The editor list is private to FieldEditorPreferencePage and is read by
				// reflection. On failure an empty list is used, so outside changes simply stop
				// reloading editors.
				Field f = FieldEditorPreferencePage.class.getDeclaredField("fields");
				f.setAccessible(true);
				editors =  (List<FieldEditor>)f.get(this);
				
			} catch (Exception e) {
				CommonUI.getDefault().log("Cannot retrieve list of editors", e);
				editors = new ArrayList<FieldEditor>();
			}
		}
		if (editors != null) {
			return true;
		} else {
			return false;
		}
	}
	

	private void addListenerIfRequired(IPreferenceStore newStore) {
		// Moves the listener from the old store to the new one. Passing null only unregisters.
		if (newStore != store) {
			if (store != null) {
				store.removePropertyChangeListener(this);
			}
			store = newStore;
			if (store != null) {
				store.addPropertyChangeListener(this);
			}
		}
	}
	
	public void dispose() {
		// Unregistering first stops the store calling back into a disposed page.
		addListenerIfRequired(null);
		super.dispose();
	}

}
