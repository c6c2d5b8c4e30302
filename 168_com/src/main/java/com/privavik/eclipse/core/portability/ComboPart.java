package com.privavik.eclipse.core.portability;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A combo on a form page. With a toolkit that paints borders itself it is a flat combo adapted
 * to the toolkit, else a native one; the methods reach whichever was made.
 */
public class ComboPart {

	private Control combo;

	public ComboPart() {
	}

	public ComboPart(Composite parent, FormToolkit toolkit, int style) {
		createControl(parent, toolkit, style);
	}

	public void createControl(Composite parent, FormToolkit toolkit, int style) {
		if (toolkit != null && toolkit.getBorderStyle() == SWT.NULL) {
			CCombo c = new CCombo(parent, style | SWT.FLAT);
			toolkit.adapt(c, true, false);
			combo = c;
		} else {
			combo = new Combo(parent, style | SWT.DROP_DOWN);
			if (toolkit != null) {
				toolkit.adapt(combo, true, false);
			}
		}
	}

	public Control getControl() {
		return combo;
	}

	public void addSelectionListener(SelectionListener listener) {
		if (combo instanceof CCombo) ((CCombo) combo).addSelectionListener(listener);
		else ((Combo) combo).addSelectionListener(listener);
	}

	public void add(String item) {
		if (combo instanceof CCombo) ((CCombo) combo).add(item);
		else ((Combo) combo).add(item);
	}

	public void add(String item, int index) {
		if (combo instanceof CCombo) ((CCombo) combo).add(item, index);
		else ((Combo) combo).add(item, index);
	}

	public void setItems(String[] items) {
		if (combo instanceof CCombo) ((CCombo) combo).setItems(items);
		else ((Combo) combo).setItems(items);
	}

	public void select(int index) {
		if (combo instanceof CCombo) ((CCombo) combo).select(index);
		else ((Combo) combo).select(index);
	}

	public int getSelectionIndex() {
		return combo instanceof CCombo ? ((CCombo) combo).getSelectionIndex() : ((Combo) combo).getSelectionIndex();
	}

	/** The chosen item's text, or the typed text when nothing is chosen. */
	public String getSelection() {
		int index = getSelectionIndex();
		if (index < 0) {
			return getText();
		}
		return combo instanceof CCombo ? ((CCombo) combo).getItem(index) : ((Combo) combo).getItem(index);
	}

	public String getText() {
		return combo instanceof CCombo ? ((CCombo) combo).getText() : ((Combo) combo).getText();
	}

	public void setText(String text) {
		if (combo instanceof CCombo) ((CCombo) combo).setText(text);
		else ((Combo) combo).setText(text);
	}

	public void setVisibleItemCount(int count) {
		if (combo instanceof CCombo) ((CCombo) combo).setVisibleItemCount(count);
		else ((Combo) combo).setVisibleItemCount(count);
	}
}
