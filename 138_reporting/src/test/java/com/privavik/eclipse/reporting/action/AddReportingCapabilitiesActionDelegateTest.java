package com.privavik.eclipse.reporting.action;

import static org.junit.Assert.assertFalse;

import com.privavik.eclipse.j2eedt.core.DirProjects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Add Reporting Capabilities is offered only for an open web project: a text selection or a
 * project without the web nature leaves the menu entry disabled.
 */
public class AddReportingCapabilitiesActionDelegateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void isDisabledOutsideWebProjects() throws Exception {
		AddReportingCapabilitiesActionDelegate delegate = new AddReportingCapabilitiesActionDelegate();
		Action action = new Action("Add Reporting Capabilities...") {
		};

		action.setEnabled(true);
		delegate.selectionChanged(action, new TextSelection(0, 1));
		assertFalse(action.isEnabled());

		action.setEnabled(true);
		delegate.selectionChanged(action, new StructuredSelection(
				DirProjects.project("plain", tmp.newFolder("plain"), "org.eclipse.jdt.core.javanature")));
		assertFalse(action.isEnabled());
	}
}
