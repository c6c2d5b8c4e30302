// Stand-in for the patched SWT's window event of a MozillaBrowser (served by no registry).
package org.eclipse.swt.browser;

public class MozillaWindowEvent {

	/** The browser that shows the new window, set by the listener. */
	public MozillaBrowser browser;

	public MozillaWindowEvent(MozillaBrowser source) {
		// the source is the browser that asks for the new window
	}
}
