package com.privavik.eclipse.jsf.wizards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The code generating wizards' files page: what it lists, and no finish without a source folder. */
public class GeneratedFilesWizardPageTest {

	@Test
	public void listsTheClassesByNameAndIsIncompleteWithoutASourceFolder() {
		Shell shell = new Shell(Display.getDefault());
		try {
			GeneratedFilesWizardPage page = new GeneratedFilesWizardPage();
			page.createControl(shell);
			Map files = new HashMap();
			files.put("demo.UserConverter", javax.faces.convert.Converter.class);
			files.put("demo.Auth", javax.faces.event.PhaseListener.class);
			page.setFilesToGenerate(files);
			List list = (List) ((org.eclipse.swt.widgets.Composite) page.getControl()).getChildren()[3];
			assertArrayEquals(new String[] { "demo.Auth (javax.faces.event.PhaseListener)",
					"demo.UserConverter (javax.faces.convert.Converter)" }, list.getItems());
			assertNull(page.getSourceFolder());
			assertFalse(page.isPageComplete());
			assertNotNull(page.getErrorMessage());
		} finally {
			shell.dispose();
		}
	}
}
