/*
 * Makes the cells of one column of a viewer editable in place for KeyValue rows, with one instance
 * per column. The column index given to the constructor decides whether getValue and setValue read
 * and write the key or the value of the row's entry. Each edit opens a plain text cell editor on
 * the viewer's control, and after a value is stored the viewer refreshes so that every row shows
 * the change.
 */
package com.privavik.eclipse.code.ui.terminal.plus.preferences;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class KeyValueEditingSuport extends EditingSupport {

	/**
	 * Column selectors for the constructor. Only KEY is ever compared, so any other index, VALUE
	 * included, selects the value.
	 */
	public static final int KEY = 0;
	public static final int VALUE = 1;
	private int column;

	public KeyValueEditingSuport(ColumnViewer viewer, int column) {
		super(viewer);
		this.column = column;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new TextCellEditor is created for each edit request, parented on the viewer's control.
		return new TextCellEditor((Composite) getViewer().getControl());
	}

	@Override
	protected boolean canEdit(Object element) {
		return element instanceof KeyValue;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof KeyValue) {
			final KeyValue entry = (KeyValue) element;
			// Any column index other than KEY edits the value. The text cell editor takes a string:
			// a new row and a variable stored without a value give null, edited as "".
			if (column == KEY) {
				return StringUtils.defaultString(entry.getKey());
			} else {
				return StringUtils.defaultString(entry.getValue());
			}
		} else {
			return null;
		}
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof KeyValue) {
			final KeyValue entry = (KeyValue) element;
			if (column == KEY) {
				entry.setKey(value.toString());
			} else {
				entry.setValue(value.toString());
			}
		}
		// refresh(true) also updates the labels of existing rows, so the edited text shows at
		// once; it runs even when the element is not a KeyValue.
		getViewer().refresh(true);

	}

}
