/*
 * Base for widgets that show a notice: NoticeService drives refresh and setVisible, and
 * getImageDescriptor returns null while no notice is held.
 */
package com.privavik.eclipse.code.ui.notice;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class AbstractNoticeControl {

	protected Notice notice;

	public abstract void setVisible(boolean visible);

	public abstract void refresh();

	protected ImageDescriptor getImageDescriptor() {
		if (notice == null) {
			return null;
		}
		return notice.getIconDescriptor();
	}
}
