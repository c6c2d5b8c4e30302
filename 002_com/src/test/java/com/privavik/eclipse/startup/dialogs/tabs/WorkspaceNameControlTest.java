package com.privavik.eclipse.startup.dialogs.tabs;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;

import com.privavik.eclipse.startup.model.WorkspaceData;

public class WorkspaceNameControlTest {

	@Test
	public void closingTheShellReleasesTheIcons() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		FormToolkit toolkit = new FormToolkit(display);
		try {
			WorkspaceNameControl control = new WorkspaceNameControl(shell,
					new WorkspaceData("/no/such/ws"), toolkit, null, 40, false);
			Image icon = new Image(display, 1, 1);
			control.disabledImg = icon;
			shell.dispose();
			assertTrue(icon.isDisposed());
		} finally {
			toolkit.dispose();
		}
	}
}
