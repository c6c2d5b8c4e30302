/*
 * Supplies subclasses with a 16x16 icon for the current notice, chosen by the notice's icon kind
 * from the web icon set; subclasses decide how to show, hide and refresh themselves.
 */
package com.privavik.eclipse.theming.ui.notice;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractNoticeControl {

	protected Notice notice;

	abstract public void setVisible(boolean visible);

	abstract public void refresh();

	protected ImageDescriptor getImageDescriptor() {

		if (notice == null) {
			return null;
		}

		// The notice's icon must not be null, since switching on a null enum throws
		// NullPointerException.
		switch (notice.getNoticeIcon()) {

		case GIFT: {
			IconColor color = IconColor.red;
			IconColor fillColor = null;
			// Only the gift icon gets a fill color: white when the dark theme is in use, none
			// otherwise.
			if (PlatformUIUtil.isDarkThemeUsed()) {
				fillColor = IconColor.white;
			}
			return WebIcon.lookupByID("fontawesome:gift", false).createImageDescriptor(color, fillColor, 16, 16);
		}

		case CALENDAR: {
			IconColor color = IconColor.blue;
			return WebIcon.lookupByID("materialdesign:calendar-clock", false).createImageDescriptor(color, null, 16, 16);
		}
		
		case BOOK: {
			IconColor color = IconColor.blue;
			return WebIcon.lookupByID("materialdesign:book-open-page-variant", false).createImageDescriptor(color, null, 16, 16);
		}

		case TWEET: {
			IconColor color = IconColor.blue;
			return WebIcon.lookupByID("materialdesign:twitter", false).createImageDescriptor(color, null, 16, 16);
		}
		
		case ALERT: {
			IconColor color = IconColor.red;
			return WebIcon.lookupByID("fontawesome:exclamation-circle", false).createImageDescriptor(color, null, 16, 16);
		}
		
		}
		
		// Reached only for an icon kind without a case; each of the five current kinds returns
		// above.
		return null;
		
	
	}
	
}
