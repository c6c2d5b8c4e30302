package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.core.MavenUtil;
import com.privavik.eclipse.j2eedt.core.Messages;
import com.privavik.eclipse.j2eedt.core.version.IJEEVersionInfo;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.j2eedt.facet.IFacetConstants;
import com.privavik.eclipse.runtime.ui.RuntimeUIManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public abstract class MEJEEDataModelFacetCreationWizardPage extends
		MEDataModelFacetCreationWizardPage implements
		IFacetProjectCreationDataModelProperties {

	/**
	 * Defaults to true; setMavenSupportPossible(false) must be called before the group is built to
	 * suppress the Maven checkbox.
	 */
	private boolean mavenSupportPossible=true;
	
	protected MEJEEDataModelFacetCreationWizardPage(final IDataModel model,
			final String pageName) {
		super(model, pageName);
	}

	@Override
	protected void addFacetSelectionControls(
			FacetsConfigurationGroup facetsConfigGroup) {
		addJEEVersionSelection(facetsConfigGroup);
	}

	/**
	 * Creates JEE version selection control
	 * 
	 * @param facetsConfigGroup
	 */
	private void addJEEVersionSelection(
			FacetsConfigurationGroup facetsConfigGroup) {
		// Parallel lists: a caption and its facet version share the same index.
		ArrayList<String> jeeCaptions = new ArrayList<String>();
		ArrayList<IProjectFacetVersion> jeeVersions = new ArrayList<IProjectFacetVersion>();
		// retrieve such type of JEE module addresed by this page
		JEEProjectType modType = getJeeModuleType();
		// retrieve the current JEE version being selected (possibly for the
		// second page)
		FacetDataModelMap map = (FacetDataModelMap) getDataModel().getProperty(
				IFacetProjectCreationDataModelProperties.FACET_DM_MAP);
		IDataModel facetModel = map.getFacetDataModel(modType.getFacet()
				.getId());
		IProjectFacetVersion version = (IProjectFacetVersion) facetModel
				.getProperty("IFacetDataModelPropeties.FACET_VERSION"); //$NON-NLS-1$
		JEE defaultJEEVersion = modType.getVersionInfo(version).getJEE();
		// Stays -1 if the current facet version's JEE is not among the offered entries.
		int defaultVersionIndex = -1;
		// iterate the JEE version infos from highest to lowest
		for (int i = JEE.values().length - 1; i > 0; i--) {
			// for each JEE version, check that this kind of module can be used
			// with the given version
			JEE jee = JEE.values()[i];
			// Loops from the highest JEE value down; index 0 of JEE.values() is never visited.
			IJEEVersionInfo versionInfo = modType.getVersionInfo(jee);
			if (versionInfo != null) {
				IProjectFacetVersion facetVersion = versionInfo
						.getFacetVersion();
				// remove duplicate entry
				for (int j = 0; j < jeeVersions.size(); j++) {
					// Identity comparison. When a lower JEE maps to the same facet version, the
					// earlier entry is dropped and the lower one appended; if i=5 and i=4 share
					// version X, the list goes from [X(5)] to [X(4)].
					if (jeeVersions.get(j) == facetVersion) {
						jeeCaptions.remove(j);
						jeeVersions.remove(j);
						break;
					}
				}
				// for proper default set
				if (defaultJEEVersion == jee) {
					// The size before adding is the index this entry is about to take.
					defaultVersionIndex = jeeVersions.size();
				}
				jeeCaptions.add(MessageFormat.format("{0} - {1}", //$NON-NLS-1$
						jee.toString(), versionInfo.toString()));
				jeeVersions.add(facetVersion);
			}
		}
		// The facet id for the combo is taken from the first entry.
		FacetConfigurationCombo jeeVersionCombo = new FacetConfigurationCombo(
				"Java EE version:",
				jeeVersions.get(0).getProjectFacet().getId(),
				jeeCaptions.toArray(new String[jeeCaptions.size()]),
				jeeVersions
						.toArray(new IProjectFacetVersion[jeeVersions.size()]),
				defaultVersionIndex);
		facetsConfigGroup.addFacetControl(jeeVersionCombo);
	}

	@Override
	protected void addMavenSupportSelection(
			FacetsConfigurationGroup facetsConfigGroup) {
		boolean isMavenSupportAvailable = MavenUtil.isMavenSupportAvailable();
		// The checkbox needs all three: Maven support allowed by this page, a MAVEN_10 facet, and
		// Maven support available.
		if (mavenSupportPossible && IFacetConstants.MAVEN_10 != null && isMavenSupportAvailable) {
			FacetConfigurationCheckBox ce = new FacetConfigurationCheckBox(
					null,
					"Add Maven support",
					IFacetConstants.MAVEN_10,
					false) {
				@Override
				public void createControl(Composite parent) {
					Composite wrapper=parent;
					if(isMavenSupportAvailable)
						super.createSelectionControl(wrapper);
					Link learnLink=new Link(wrapper, SWT.NONE);
					learnLink.setText("<a>"+Messages.NewJ2EEProjectDetailsWithSpecWizardPage_text_learn_maven+"</a>");
					learnLink.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
					learnLink.addSelectionListener(new SelectionAdapter() {
						
						@Override
						public void widgetSelected(SelectionEvent e) {
							PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("https://help.example/learning-center/maven-guide/");
						}
					});
				}
			};
			facetsConfigGroup
					.addFacetControl(ce);
		}
	}

	/**
	 * @return {@link JEEProjectType} instance for this page
	 */
	protected abstract JEEProjectType getJeeModuleType();
	
	public boolean isMavenSupportPossible() {
		return mavenSupportPossible;
	}

	public void setMavenSupportPossible(boolean mavenSupportPossible) {
		this.mavenSupportPossible = mavenSupportPossible;
	}

	/**
	 * Chooses the best runtime for the JEE module. Picks the generic Java
	 * runtime, otherwise the first generic runtime, otherwise returns
	 * <code>null</code>. Passes the list of {@link IRuntime} instances that are
	 * compatible to the user-selected {@link IProjectFacet} instances.
	 * 
	 * @param runtimes
	 *            the compatible {@link IRuntime} list of runtime instances
	 * @see com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage#chooseBestRuntime
	 *      (java.util.List)
	 */
	public IRuntime chooseBestRuntime(List<IRuntime> runtimes) {
		// An exact name match wins over a prefix match; within each pass the first runtime in list
		// order is returned, and null when neither pass matches.
		for (IRuntime runtime : runtimes) {
			if (runtime.getName().equals("com.privavik.runtime.generic.java")) { //$NON-NLS-1$
				return runtime;
			}
		}
		for (IRuntime runtime : runtimes) {
			if (runtime.getName().startsWith(
					"com.privavik.runtime.generic.")) { //$NON-NLS-1$
				return runtime;
			}
		}
		return null;
	}

	/**
	 * Always offers the button for adding a new runtime.
	 * 
	 * @see com.privavik.eclipse.j2eedt.facet.ui.MEDataModelFacetCreationWizardPage#shouldAddNewRuntimeBtn()
	 */
	@Override
	protected boolean shouldAddNewRuntimeBtn() {
		return true;
	}

	/**
	 * Opens the runtime creator dialog for the facets of the
	 * {@link IFacetedProjectWorkingCopy} instance of this page.
	 * 
	 * @see com.privavik.eclipse.j2eedt.facet.ui.internal.IRuntimeAwareWizardPage#invokeAddNewRuntimeDialog
	 *      ()
	 */
	@Override
	public boolean invokeAddNewRuntimeDialog() {
		// The working copy is read from the model here; if it is absent, a null facet set is
		// passed to the dialog.
		final IFacetedProjectWorkingCopy fpjwc = (IFacetedProjectWorkingCopy) this.model
				.getProperty(FACETED_PROJECT_WORKING_COPY);
		final Set<IProjectFacetVersion> fvs = fpjwc != null ? fpjwc
				.getProjectFacets() : null;
		return RuntimeUIManager.openNewRuntimeDialog(fvs);
	}
}
