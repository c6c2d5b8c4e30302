package com.privavik.eclipse.j2eedt.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.EJBProject;
import com.privavik.eclipse.j2eedt.core.TestProjects;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class EJBProjectPropertiesPageTest {

	private Shell shell;

	@After
	public void dispose() {
		if (shell != null)
			shell.dispose();
	}

	@Test
	public void storedPolicyIsShownAndTheChosenOneSaved() {
		Map<QualifiedName, String> properties = new HashMap<>();
		properties.put(EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, "false");
		final IProject project = TestProjects.project("orders", properties);
		EJBProjectPropertiesPage page = new EJBProjectPropertiesPage();
		page.setElement(new IAdaptable() {
			public <T> T getAdapter(Class<T> type) {
				return type == IProject.class ? type.cast(project) : null;
			}
		});
		shell = new Shell(Display.getDefault());
		page.createControl(shell);

		Button[] buttons = buttons((Composite) page.getControl());
		Button useDefault = buttons[0], merge = buttons[1], ignore = buttons[2];
		assertFalse(useDefault.getSelection());
		assertTrue(ignore.getSelection());
		assertTrue(merge.getEnabled());

		ignore.setSelection(false);
		merge.setSelection(true);
		assertTrue(page.performOk());
		assertEquals("true", properties.get(EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY));

		useDefault.setSelection(true);
		page.performOk();
		assertFalse(properties.containsKey(EJBProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY));
	}

	private static Button[] buttons(Composite page) {
		for (Control c : findGroups(page)) {
			Control[] children = ((Group) c).getChildren();
			java.util.List<Button> buttons = new java.util.ArrayList<>();
			for (Control child : children)
				if (child instanceof Button && (child.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
					buttons.add((Button) child);
			if (buttons.size() == 3)
				return buttons.toArray(new Button[3]);
		}
		throw new AssertionError("no policy group");
	}

	private static java.util.List<Control> findGroups(Composite parent) {
		java.util.List<Control> groups = new java.util.ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (c instanceof Group)
				groups.add(c);
			else if (c instanceof Composite)
				groups.addAll(findGroups((Composite) c));
		}
		return groups;
	}
}
