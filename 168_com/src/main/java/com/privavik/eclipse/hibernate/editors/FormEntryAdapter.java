package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.hibernate.ui.FormEntry;
import com.privavik.eclipse.hibernate.ui.IFormEntryListener;

/**
 * A form entry listener that does nothing; subclasses override what they need.
 */
public class FormEntryAdapter implements IFormEntryListener {

	public void textDirty(FormEntry entry) {
	}

	public void textValueChanged(FormEntry entry) {
	}

	public void browseButtonSelected(FormEntry entry) {
	}

	public void focusGained(FormEntry entry) {
	}
}
