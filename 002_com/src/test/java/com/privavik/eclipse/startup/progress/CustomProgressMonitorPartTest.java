package com.privavik.eclipse.startup.progress;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;

public class CustomProgressMonitorPartTest {

	@Test
	public void subTaskFromAWorkerThreadFollowsItsTask() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		FormToolkit toolkit = new FormToolkit(display);
		try {
			CustomProgressMonitorPart part = new CustomProgressMonitorPart(shell, toolkit);
			Thread worker = new Thread(() -> {
				part.beginTask("Build", 10);
				part.subTask("Compiling");
			});
			worker.start();
			worker.join();
			while (display.readAndDispatch()) {
			}
			assertEquals(JFaceResources.format("Set_SubTask", new Object[] { "Build", "Compiling" }),
					part.taskLabel());
		} finally {
			toolkit.dispose();
			shell.dispose();
		}
	}
}
