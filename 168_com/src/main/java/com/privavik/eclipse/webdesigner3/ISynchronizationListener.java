package com.privavik.eclipse.webdesigner3;

/**
 * Told when a web designer turns the synchronization of its design page with its source page on or
 * off.
 */
public interface ISynchronizationListener {

	void synchronizationChanged(WebDesigner3 theWebDesigner, boolean theNewState);
}
