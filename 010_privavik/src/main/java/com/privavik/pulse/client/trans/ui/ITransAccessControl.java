/*
 * Access policy consulted by trans widgets. It decides whether controls and actions are visible
 * and enabled, and whether model elements may be displayed or edited. It can also substitute text
 * and tooltips and wrap viewer listeners for each widget. TransCanvas stores one under a widget
 * data key and resolves it through parent composites.
 */
package com.privavik.pulse.client.trans.ui;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public interface ITransAccessControl {
	public boolean isVisible(Control control);
	public boolean isEnabled(Control control);
	
	public boolean isVisible(ITransAction action);
	public boolean isEnabled(ITransAction action);
	
	public boolean canDisplay(Object element);
	public boolean canEdit(Object element);
	
	/**
	 * Returns the text to show in place of the given one; TransCanvas.setToolTipText passes its
	 * tooltip through this method.
	 */
	public String wrapToolTipText(Widget widget, String text);
	public String wrapText(Widget widget, String text);

	public ISelectionChangedListener wrapSelectionListener(Control control, ISelectionChangedListener listener);
	public IDoubleClickListener wrapDoubleClickListener(Control control, IDoubleClickListener listener);
	public IOpenListener wrapOpenListener(Control control, IOpenListener listener);
}
