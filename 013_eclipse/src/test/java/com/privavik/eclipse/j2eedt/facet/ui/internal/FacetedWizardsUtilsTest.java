package com.privavik.eclipse.j2eedt.facet.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.DirProjects;

/**
 * The runtime choice of the facet wizard pages: a valid earlier choice may stay, else the page picks;
 * no pick clears the targeted runtimes; the add-runtime dialog re-picks only when a runtime was added.
 */
public class FacetedWizardsUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final IRuntime tomcat = () -> "Tomcat 9";
	private final IRuntime jetty = () -> "Jetty 10";
	private IFacetedProjectWorkingCopy fpwc;
	private IDataModel model;
	private IRuntime pick;
	private boolean added;
	private int picks;

	private final IRuntimeAwareWizardPage page = new IRuntimeAwareWizardPage() {
		public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
			return fpwc;
		}

		public IDataModel getDataModel() {
			return model;
		}

		public IRuntime chooseBestRuntime(List<IRuntime> compatibleRuntimes) {
			picks++;
			return pick;
		}

		public boolean invokeAddNewRuntimeDialog() {
			return added;
		}
	};

	@Before
	public void setUp() throws Exception {
		File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.ejb", "3.0");
		IProject project = DirProjects.project("shop", dir);
		fpwc = ProjectFacetsManager.create(project).createWorkingCopy();
		fpwc.setTargetedRuntimes(new HashSet<IRuntime>(Arrays.asList(tomcat, jetty)));
		model = DataModelFactory.createDataModel(new AbstractDataModelProvider() {
		});
	}

	@Test
	public void aTargetableEarlierChoiceStaysOnlyWhenAskedToKeepIt() {
		model.setProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME, jetty);
		pick = tomcat;
		FacetedWizardsUtils.selectBestRuntime(page, true);
		assertSame(jetty, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
		assertEquals(0, picks);

		FacetedWizardsUtils.selectBestRuntime(page, false);
		assertSame(tomcat, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
		assertEquals(1, fpwc.getTargetedRuntimes().size());
		assertTrue(fpwc.getTargetedRuntimes().contains(tomcat));
	}

	@Test
	public void noPickClearsTheRuntimeAndTheTargetedRuntimes() {
		FacetedWizardsUtils.selectBestRuntime(page, true);
		assertNull(model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
		assertTrue(fpwc.getTargetedRuntimes().isEmpty());
	}

	@Test
	public void theAddRuntimeDialogPicksAgainOnlyWhenARuntimeWasAdded() {
		pick = jetty;
		FacetedWizardsUtils.launchNewRuntimeWizard(page);
		assertEquals(0, picks);
		added = true;
		FacetedWizardsUtils.launchNewRuntimeWizard(page);
		assertSame(jetty, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
	}
}
