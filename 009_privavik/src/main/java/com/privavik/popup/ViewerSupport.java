/*
 * Policy interface that decides visibility, enablement, label and tooltip for controls, items,
 * elements and named widgets, and takes a JFace selection, double-click or open listener for a
 * control, returning a listener of the same type.
 */
package com.privavik.popup;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public interface ViewerSupport {

	public boolean isControlVisible(Control control);

	public boolean isControlEnabled(Control control);

	public boolean isItemVisible(ImageTextItem item);

	public boolean isItemEnabled(ImageTextItem item);

	public boolean isElementVisible(Object element);

	public boolean isElementEnabled(Object element);

	public String getWidgetLabel(Widget widget, String name);

	public String getWidgetTooltip(Widget widget, String name);
	
	/**
	 * Each wrap method takes the control plus the listener and returns a listener of the same
	 * JFace type.
	 */
	public ISelectionChangedListener wrapSelectionListener(Control control, ISelectionChangedListener listener);

	public IDoubleClickListener wrapDoubleClickListener(Control control, IDoubleClickListener listener);

	public IOpenListener wrapOpenListener(Control control, IOpenListener listener);

}
