package com.privavik.eclipse.code.server.ui.server.properties;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The Live Preview property page of a project.
 */
public class ProjectLivePreviewPageTest {

	private static Button button(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				return (Button) child;
			}
			if (child instanceof Composite) {
				Button found = button((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void restoreDefaultsLeavesTheFixedUrlModeForDeriveMode() {
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class<?>[] { IProject.class },
				(proxy, method, args) -> "getName".equals(method.getName()) ? "site" : null);
		Shell shell = new Shell();
		try {
			ProjectLivePreviewPage page = new ProjectLivePreviewPage();
			page.setElement(project);
			page.createControl(shell);
			Button derive = button(shell, "Derive URL from active editor");
			Button always = button(shell, "Always use this URL:");
			// the user picks the fixed URL
			derive.setSelection(false);
			always.setSelection(true);

			page.performDefaults();

			assertTrue(derive.getSelection());
			assertFalse(always.getSelection());
		} finally {
			shell.dispose();
		}
	}
}
