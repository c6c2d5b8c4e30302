package com.privavik.eclipse.core.ui.wizard;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The library page the capability wizards (web services, JPA) show: it offers the libraries its
 * subclass lists, and the libraries already installed (greyed) count as chosen.
 */
public class NewLibraryWizardPageTest {

	private Shell shell;

	@Before
	public void openShell() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void offersTheListedLibrariesAndKeepsTheInstalledOnesChosen() {
		NewLibraryWizardPage page = new NewLibraryWizardPage(null, "libs", "Libraries", "Choose") { //$NON-NLS-1$
			protected void initLibraryList() {
				validLibList.addAll(Arrays.asList("CXF", "Metro", "Axis")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				greyedList.add("Metro"); //$NON-NLS-1$
			}

			protected String getLibraryPrefPageID() {
				return "libraries"; //$NON-NLS-1$
			}
		};
		page.createControl(shell);

		assertEquals(Arrays.asList("CXF", "Metro", "Axis"), page.librariesDF.getElements()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("Metro"), page.getCheckedLibraries()); //$NON-NLS-1$

		page.librariesDF.setChecked("Axis", true); //$NON-NLS-1$
		assertEquals(2, page.getCheckedLibraries().size());
	}
}
