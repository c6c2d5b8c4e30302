/*
 * Policy consulted by Trans widgets. It decides whether controls and actions are visible and
 * enabled and whether objects may be displayed or edited, and it wraps per-control text and viewer
 * listeners. TransCanvas finds it as widget data under ACCESS_CONTORL_DATA_KEY on itself or the
 * nearest ancestor.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public interface ITransAccessControl {
    boolean isVisible(Control control);

    boolean isEnabled(Control control);

    boolean isVisible(ITransAction action);

    boolean isEnabled(ITransAction action);

    boolean canDisplay(Object o);

    boolean canEdit(Object o);

    /**
     * The wrap methods return the text or listener to use in place of the one passed in;
     * TransCanvas installs the result of wrapToolTipText as its tooltip.
     */
    public String wrapToolTipText(Widget widget, String text);

    public String wrapText(Widget widget, String text);

    public ISelectionChangedListener wrapSelectionListener(Control control,
            ISelectionChangedListener listener);

    IDoubleClickListener wrapDoubleClickListener(Control control,
            IDoubleClickListener listener);

    IOpenListener wrapOpenListener(Control control, IOpenListener listener);

}
