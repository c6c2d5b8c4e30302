package com.privavik.eclipse.hibernate.ui;

/**
 * Told by a FormEntry what the user does with it.
 */
public interface IFormEntryListener {

	/** The text was typed into and not yet committed. */
	void textDirty(FormEntry entry);

	/** The typed text was committed (focus left, or Enter). */
	void textValueChanged(FormEntry entry);

	/** The entry's browse button was pressed. */
	void browseButtonSelected(FormEntry entry);

	void focusGained(FormEntry entry);
}
