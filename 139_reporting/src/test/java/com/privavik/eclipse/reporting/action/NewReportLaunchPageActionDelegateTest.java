package com.privavik.eclipse.reporting.action;

import static org.junit.Assert.assertFalse;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Test;

public class NewReportLaunchPageActionDelegateTest {

	@Test
	public void isDisabledWithoutAResourceOfAWebProject() {
		NewReportLaunchPageActionDelegate delegate = new NewReportLaunchPageActionDelegate();
		Action action = new Action() {
		};

		action.setEnabled(true);
		delegate.selectionChanged(action, new TextSelection(0, 3));
		assertFalse("a text selection names no report", action.isEnabled());

		action.setEnabled(true);
		delegate.selectionChanged(action, new StructuredSelection("not a resource"));
		assertFalse("a selection without a resource", action.isEnabled());
	}
}
