/*
 * A checked list dialog field whose list lets the user select only one row at a time, by removing
 * multi-selection from the style it inherits.
 */
package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.CheckedListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;

public class SingleSelectCheckedListDialogField extends CheckedListDialogField {

    public SingleSelectCheckedListDialogField(IListAdapter adapter, 
            String[] customButtonLabels, ILabelProvider lprovider) {
        super(adapter, customButtonLabels, lprovider );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField#getListStyle()
	 */
	protected int getListStyle() {
	    int style = super.getListStyle();
	    // ANDing with the complement clears just the SWT.MULTI bit, so every other style bit from
	    // the parent stays as it was.
	    style = style &~ SWT.MULTI;
	    return style;
	}

}
