package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MESelectionButtonDialogFieldGroup extends SelectionButtonDialogFieldGroup
{
	private int horizontalSpacing= 0;
	private final int buttonCount;
	public MESelectionButtonDialogFieldGroup(int buttonsStyle, String[] buttonLabels, int columns)
	{
		super(buttonsStyle, buttonLabels, columns);
		this.buttonCount= buttonLabels.length;
	}

	public Composite getSelectionButtonsGroup(Composite parent)
	{
		Composite composite= super.getSelectionButtonsGroup(parent);
		// Assumes the base group uses a GridLayout. Any other layout makes this cast throw.
		GridLayout layout= (GridLayout)composite.getLayout();
		layout.makeColumnsEqualWidth= false;
		// Spacing is read only when the group is built. Call setHorizontalSpacing first, since
		// later changes have no effect.
		layout.horizontalSpacing= getHorizontalSpacing();
		return composite;
	}

	public void setHorizontalSpacing(int spacing)
	{
		this.horizontalSpacing= spacing;
	}

	public int getHorizontalSpacing()
	{
		return this.horizontalSpacing;
	}
	
	
	/**
	 * Returns the index of the first selected button, or -1 if none is selected.
	 */
	public int getSelectedIndex()
	{
		// With several buttons selected, the lowest index wins. An empty array gives -1.
		for (int i=0;i<buttonCount;i++)
		{
			if (isSelected(i)) return i;
		}
		return -1;
    }
}
