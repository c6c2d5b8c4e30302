package com.privavik.eclipse.reporting.validator;

import static org.junit.Assert.assertFalse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class ExcludeFromValidationActionDelegateTest {

	@Test
	public void isDisabledWithoutSelectedResources() {
		ExcludeFromValidationActionDelegate delegate = new ExcludeFromValidationActionDelegate();
		Action action = new Action("Exclude From Validation", Action.AS_CHECK_BOX) {
		};

		action.setEnabled(true);
		delegate.selectionChanged(action, new TextSelection(0, 1));
		assertFalse(action.isEnabled());

		action.setEnabled(true);
		delegate.selectionChanged(action, StructuredSelection.EMPTY);
		assertFalse(action.isEnabled());
	}
}
