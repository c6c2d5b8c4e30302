package com.privavik.eclipse.hibernate.ui;

/**
 * Told by a RadioGroupViewer when the user picks the other of its two buttons.
 */
public interface IRadioChangeListener {

	void radioChanged(RadioChangeEvent event);
}
