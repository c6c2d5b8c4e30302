package com.privavik.eclipse.j2eedt.facet.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.privavik.eclipse.j2eedt.core.DirProjects;

/**
 * The new-project wizard base and its first page: the runtime chosen becomes the one the new project targets.
 */
public class MENewProjectDataModelFacetWizardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IRuntime runtime(final String name) {
		return new IRuntime() {
			public String getName() {
				return name;
			}
		};
	}

	private IDataModel creationModel() throws Exception {
		File dir = DirProjects.module(tmp.newFolder("shop"), "shop", "jst.ejb", "3.0");
		IProject project = DirProjects.project("shop", dir);
		IFacetedProjectWorkingCopy fpwc = ProjectFacetsManager.create(project).createWorkingCopy();
		IDataModel model = DataModelFactory.createDataModel(new AbstractDataModelProvider() {
		});
		model.setProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY, fpwc);
		return model;
	}

	@Test
	public void aNullRuntimeClearsTheTargetedRuntimes() throws Exception {
		MENewProjectDataModelFacetWizard wizard = new MENewProjectDataModelFacetWizard(creationModel()) {
			{
				setRuntimeAndDefaultFacets(runtime("Tomcat 9"));
			}
		};
		IFacetedProjectWorkingCopy fpwc = wizard.getFacetedProjectWorkingCopy();
		assertEquals("Tomcat 9", fpwc.getTargetedRuntimes().iterator().next().getName());

		new MENewProjectDataModelFacetWizard(wizard.getDataModel()) {
			{
				setRuntimeAndDefaultFacets(null);
			}
		};
		assertTrue(fpwc.getTargetedRuntimes().isEmpty());
	}

	@Test
	public void thePageChoosesAgainWhenANewRuntimeCanBeTargeted() throws Exception {
		IDataModel model = creationModel();
		MEDataModelFacetCreationWizardPage page = new MEDataModelFacetCreationWizardPage(model, "first") {
			protected Composite createTopLevelComposite(Composite parent) {
				return null;
			}

			public IRuntime chooseBestRuntime(List<IRuntime> targetable) {
				// the page prefers the runtime added last
				return targetable.get(targetable.size() - 1);
			}
		};
		IRuntime glassfish = runtime("GlassFish 5");
		IRuntime tomcat = runtime("Tomcat 9");
		page.getFacetedProjectWorkingCopy().setTargetedRuntimes(Collections.singleton(glassfish));
		assertSame(glassfish, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));

		page.getFacetedProjectWorkingCopy().setTargetedRuntimes(Collections.singleton(tomcat));
		assertSame(tomcat, model.getProperty(IFacetProjectCreationDataModelProperties.FACET_RUNTIME));
		assertEquals(Collections.singleton(tomcat), page.getFacetedProjectWorkingCopy().getTargetedRuntimes());
	}
}
