package com.privavik.eclipse.code.common.portability.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;

/**
 * A group of check or radio buttons, with all its buttons handed out together (for tab orders).
 */
public class SelectionButtonDialogFieldGroup extends org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup {

	private final int buttonCount;

	public SelectionButtonDialogFieldGroup(int buttonsStyle, String[] buttonNames, int nColumns) {
		super(buttonsStyle, buttonNames, nColumns);
		this.buttonCount = buttonNames.length;
	}

	/** The buttons once the group is filled into a composite; empty before. */
	public List<Button> getButtons() {
		List<Button> buttons = new ArrayList<>();
		for (int i = 0; i < buttonCount; i++) {
			Button button = getSelectionButton(i);
			if (button != null) {
				buttons.add(button);
			}
		}
		return buttons;
	}
}
