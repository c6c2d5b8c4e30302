package com.privavik.eclipse.j2eedt.facet.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.DirProjects;

/**
 * A group of facet check boxes: each box is enabled against the facets the project holds and the
 * versions chosen by the boxes before it, and the chosen versions go into the working copy.
 */
public class FacetsConfigurationGroupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Shell shell;

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void choosesVersionsThatDoNotConflictAndHandsThemToTheWorkingCopy() throws Exception {
		File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.ejb", "3.0");
		IProject project = DirProjects.project("shop", dir);
		IFacetedProjectWorkingCopy fpwc = ProjectFacetsManager.create(project).createWorkingCopy();
		IProjectFacet web = ProjectFacetsManager.getProjectFacet("jst.web");
		IProjectFacet ejb = ProjectFacetsManager.getProjectFacet("jst.ejb");

		FacetConfigurationCheckBox ejb31 = new FacetConfigurationCheckBox(null, "EJB 3.1", ejb.getVersion("3.1"), true);
		FacetConfigurationCheckBox web25 = new FacetConfigurationCheckBox(null, "Web 2.5", web.getVersion("2.5"), true);
		FacetConfigurationCheckBox web30 = new FacetConfigurationCheckBox(null, "Web 3.0", web.getVersion("3.0"), true);
		FacetsConfigurationGroup group = new FacetsConfigurationGroup(DataModelFactory.createDataModel(new AbstractDataModelProvider() {
		}), fpwc, "Facets");
		group.addFacetControl(ejb31);
		group.addFacetControl(web25);
		group.addFacetControl(web30);
		shell = new Shell(Display.getDefault());
		group.createGroup(shell, 1);

		// EJB 3.0 is installed, so 3.1 conflicts; Web 2.5 comes first, so Web 3.0 conflicts with it
		assertFalse(ejb31.checkBox.isEnabled());
		assertTrue(web25.checkBox.isEnabled() && web25.checkBox.getSelection());
		assertFalse(web30.checkBox.isEnabled() || web30.checkBox.getSelection());

		fpwc.commitChanges(null);
		String settings = new String(Files.readAllBytes(Paths.get(dir.getPath(), ".settings", "org.eclipse.wst.common.project.facet.core.xml")), "UTF-8");
		assertTrue(settings, settings.contains("facet=\"jst.web\" version=\"2.5\""));
		assertFalse(settings, settings.contains("version=\"3.1\""));
		assertFalse(settings, settings.contains("facet=\"jst.web\" version=\"3.0\""));

		// unchecking Web 2.5 frees Web 3.0 again, which comes back with its own choice
		web25.checkBox.setSelection(false);
		web25.checkBox.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		assertTrue(web30.checkBox.isEnabled() && web30.checkBox.getSelection());
	}
}
