// Stand-in for the patched SWT's listener of window.open requests of a MozillaBrowser (served by no registry).
package org.eclipse.swt.browser;

public interface MozillaOpenWindowListener {

	/** Sets event.browser to the browser that shows the new window's page, or leaves it null to refuse it. */
	void open(MozillaWindowEvent event);
}
