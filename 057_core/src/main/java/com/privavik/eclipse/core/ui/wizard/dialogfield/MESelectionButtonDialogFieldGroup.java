package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MESelectionButtonDialogFieldGroup extends SelectionButtonDialogFieldGroup
{
	private int horizontalSpacing= 0;
	private final int buttonCount;
	private boolean buttonsCreated;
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
		if (!buttonsCreated) {
			buttonsCreated= true;
			for (int i= 0; i < buttonCount; i++) {
				List<Control> before= Arrays.asList(composite.getChildren());
				Control last= createSelectionButton(i, composite, null);
				// controls added with the button are laid out right after it
				for (Control child : composite.getChildren()) {
					if (!before.contains(child) && child != last) {
						child.moveBelow(last);
						last= child;
					}
				}
			}
		}
		return composite;
	}

	/**
	 * The button at the index, made by the base group (which adds its own selection listener, so
	 * <code>listener</code> is null). Subclasses may change its layout data and add controls after it.
	 */
	protected Button createSelectionButton(int index, Composite group, SelectionListener listener)
	{
		return getSelectionButton(index);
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
