/*
 * Builds a wizard that installs one facet into an existing faceted project. The constructor
 * creates the data model through the install-facet data model provider and takes the working copy
 * out of that model. It then copies the project's fixed facets into the working copy and sets the
 * page image and title from the facet's configuration. The first page is built from the same data
 * model and facet, and the final perspective comes from that facet configuration.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericFacetInstallationManagerImpl;
import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericInstallFacetDataModelProvider;
import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericInstallFacetWizardPage;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.wst.common.componentcore.datamodel.FacetProjectCreationDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;

/**
 * Implements the wizard to install a standard facet and complete its
 * installation in the corresponding project.
 * 
 */
public final class GenericInstallFacetWizard extends
		MENewJavaProjectDataModelFacetWizard {

	private IProjectFacet mainFacet;

	/**
	 * Creates a new facet installation wizard
	 * 
	 * @param project
	 *            the facet-enabled project to install the facet in
	 * @param facetToInstall
	 *            the facet to install with the wizard
	 */
	public GenericInstallFacetWizard(IFacetedProject project,
			IProjectFacet facetToInstall) {
		super();
		// mainFacet must be set before createDataModel(project) runs, because that method passes
		// it to the provider.
		this.mainFacet = facetToInstall;
		this.model = createDataModel(project);
		// Reads the working copy from the model created on the line above, so the order of these
		// two steps matters.
		setFacetedProjectWorkingCopy((IFacetedProjectWorkingCopy) model
				.getProperty("IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"));
		// Copies the existing project's fixed facets into the working copy, so they stay fixed
		// while versions are chosen.
		getFacetedProjectWorkingCopy().setFixedProjectFacets(
				project.getFixedProjectFacets());
		setDefaultPageImageDescriptor(GenericFacetInstallationManagerImpl
				.getFacetConfiguration(mainFacet).getWizardPageImageDescriptor());
		setWindowTitle(MessageFormat.format("Install {0} Facet",
				mainFacet.getLabel()));
	}

	protected final IFacetedProjectTemplate getTemplate() {
		// Returns an anonymous template with no initial preset and an empty set of fixed facets.
		return new IFacetedProjectTemplate() {
			public String getLabel() {
				return "Dummy template";
			}

			public IPreset getInitialPreset() {
				return null;
			}

			public String getId() {
				return "dummy";
			}

			public Set<IProjectFacet> getFixedProjectFacets() {
				return Collections.emptySet();
			}
		};
	}

	/**
	 * This no-argument variant builds a generic facet project creation model whose working copy
	 * default is a new faceted project, not one tied to the given project. On any exception it
	 * logs and returns null.
	 */
	protected final IDataModel createDataModel() {
		try {
			return DataModelFactory
					.createDataModel(new FacetProjectCreationDataModelProvider() {
						@Override
						public Object getDefaultProperty(String propertyName) {
							if (propertyName
									.equals("IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY")) {
								return FacetedProjectFramework
										.createNewProject();
							} else
								return super.getDefaultProperty(propertyName);
						}
					});
		} catch (Exception e) {
			J2EEUICore.getDefault().log(e);
			return null;
		}
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		vU.B__111164asdlkfjw2asl_23(true, true);

	}

	protected ImageDescriptor getDefaultPageImageDescriptor() {
		return null;
	}

	protected IWizardPage createFirstPage() {
		return new GenericInstallFacetWizardPage(getDataModel(), mainFacet);
	}

	/**
	 * The perspective opened after finishing comes from the facet configuration, the same lookup
	 * the constructor uses for the page image.
	 */
	protected String getFinalPerspectiveID() {
		return GenericFacetInstallationManagerImpl.getFacetConfiguration(
				mainFacet).getFinalPerspective();
	}

	/**
	 * @param project facet-enabled project to install the facet in
	 * @return a wizard data model for the generic install facet wizard
	 */
	protected IDataModel createDataModel(IFacetedProject project) {
		// Any exception while creating the model is wrapped, logged and turned into a null result,
		// which the constructor then stores as the model.
		try {
			return DataModelFactory
					.createDataModel(new GenericInstallFacetDataModelProvider(
							project, this.mainFacet));
		} catch (Exception e) {
			new PrivavikCoreException(J2EEUICore.getDefault(), e).log();
			return null;
		}
	}

}
