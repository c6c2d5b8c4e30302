package com.privavik.eclipse.webdesigner3.wizard;

import java.util.Collections;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * A list field whose entries can be checked; in single mode checking an entry unchecks the
 * others, as for the options of a selection that allows one choice.
 */
public class CheckboxListDialogField<E> extends CheckedListDialogField<E> {

	private boolean multiCheck = true;

	public CheckboxListDialogField(IListAdapter<E> adapter, String[] buttonLabels, ILabelProvider labelProvider) {
		super(adapter, buttonLabels, labelProvider);
	}

	/** Whether more than one entry may be checked; going to single mode keeps the first checked. */
	public void setMultiCheck(boolean multi) {
		multiCheck = multi;
		if (!multi && getCheckedSize() > 1) {
			setCheckedElements(Collections.singleton(getCheckedElements().get(0)));
		}
	}

	public boolean isMultiCheck() {
		return multiCheck;
	}

	/** The checked entries, in list order. */
	public Object[] getChecked() {
		return getCheckedElements().toArray();
	}

	@SuppressWarnings("unchecked")
	protected TableViewer createTableViewer(Composite parent) {
		TableViewer viewer = super.createTableViewer(parent);
		((CheckboxTableViewer) viewer).addCheckStateListener((CheckStateChangedEvent e) -> {
			if (!multiCheck && e.getChecked()) {
				setCheckedElements(Collections.singleton((E) e.getElement()));
			}
		});
		return viewer;
	}
}
