package com.privavik.eclipse.j2eedt.facet.ui;

import com.privavik.eclipse.j2eedt.facet.IInstallTLDsDataModelProperties;
import com.privavik.eclipse.runtime.tld.TldManager;

import org.eclipse.jst.j2ee.project.facet.IJ2EEFacetConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;
import org.eclipse.wst.web.ui.internal.wizards.DataModelFacetInstallPage;
import org.eclipse.wst.web.ui.internal.wizards.NewProjectDataModelFacetWizard;

/**
 * Common MyEclipse data model-driven installation page for web facets that
 * require customised facet install pages.
 */
public abstract class MEDataModelFacetInstallPage extends
		DataModelFacetInstallPage implements IInstallTLDsDataModelProperties {

	/**
	 * {@link IDataModelListener} listening to model changes.
	 */
	private IDataModelListener facetVersionListener = null;

	private Button installTLDs;

	private IProjectFacet tldsFacet;

	public MEDataModelFacetInstallPage(String pageName) {
		super(pageName);
	}

	/**
	 * This method gets the {@link IDataModel} that is configured in the main
	 * wizard to which this one is a sub part of. If there is no such wizard,
	 * <code>null</code> is returned.
	 * 
	 * @return the data model used to communicate with the wizard
	 */
	protected IDataModel getMainDataModel() {
		// prefer the wizard data model
		if (getDataModelWizard() != null) {
			// The data model wizard is preferred over the plain wizard.
			return getDataModelWizard().getDataModel();
		}
		// if that is not defined, go for the wizard
		if (getWizard() instanceof NewProjectDataModelFacetWizard) {
			return ((NewProjectDataModelFacetWizard)getWizard()).getDataModel();
		}
		// if no wizard defined, return null
		return null;
	}

	
	
	/**
	 * This method gets the {@link IFacetedProjectWorkingCopy} from the local
	 * {@link IDataModel}, falling back to the one configured by the parent
	 * wizard.
	 * 
	 * @return the faceted project working copy, or <code>null</code> if none is found
	 */
	protected IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		// The local model is tried first, then the wizard's model, then a modify-project wizard;
		// null when none applies.
		IFacetedProjectWorkingCopy fpwc = (IFacetedProjectWorkingCopy) model.getProperty("IFacetDataModelProperties.FACETED_PROJECT_WORKING_COPY"); //$NON-NLS-1$
		if (fpwc != null) {
			return fpwc;
		}
		// any of the next scenarios should work
		if (getDataModelWizard() != null) {
			return (IFacetedProjectWorkingCopy) getDataModelWizard()
					.getDataModel().getProperty(
							"IFacetDataModelProperties.FACETED_PROJECT_WORKING_COPY"); //$NON-NLS-1$
		}
		if (getWizard() instanceof ModifyFacetedProjectWizard) {
			return ((ModifyFacetedProjectWizard) getWizard())
					.getFacetedProjectWorkingCopy();
		}
		return null;
	}

	protected String getInstallTLDsCaption() {
		return "Copy required TLDs to the project"; //$NON-NLS-1$
	}

	protected void createInstallTLDsGroup(Composite parent, IProjectFacet facet) {
		// The facet is kept for refreshTLDsState, which looks up its version in the working copy.
		this.tldsFacet = facet;
		installTLDs = new Button(parent, SWT.CHECK);
		installTLDs.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 100, 1));
		installTLDs.setText(getInstallTLDsCaption());
		registerFacetVersionChangeListener();
		refreshTLDsState();
	}

	protected void registerFacetVersionChangeListener() {
		// The listener is registered only once; repeated calls return here.
		if (facetVersionListener != null) {
			return;
		}
		facetVersionListener = new IDataModelListener() {
			public void propertyChanged(final DataModelEvent event) {
				// Only value changes of the facet version property are handled.
				if (event.getFlag() != DataModelEvent.VALUE_CHG) {
					return;
				}
				if (!event.getPropertyName().equals(
						"IFacetDataModelPropeties.FACET_VERSION")) { //$NON-NLS-1$
					return;
				}
				final Runnable runnable = new Runnable() {
					public void run() {
						handleFacetVersionChangedEvent();
					}
				};
				// On the UI thread the refresh runs at once; from other threads it is posted,
				// since it touches widgets.
				if (Thread.currentThread() == Display.getDefault().getThread()) {
					runnable.run();
				} else {
					Display.getDefault().asyncExec(runnable);
				}
			}
		};
		model.addListener(facetVersionListener);
		// The current state is applied right away instead of waiting for the first change.
		handleFacetVersionChangedEvent();
	}

	@Override
	public void dispose() {
		// The listener is removed before the superclass disposes the page.
		if (facetVersionListener != null) {
			model.removeListener(facetVersionListener);
		}
		super.dispose();
	}

	private void refreshTLDsState() {
		// Nothing happens before the checkbox exists or when no working copy is found.
		if (installTLDs != null && getFacetedProjectWorkingCopy() != null) {
			// The checkbox is shown only if the facet version has TLDs and the project has the
			// dynamic web facet.
			final boolean enableTlds = TldManager
					.hasTlds(getFacetedProjectWorkingCopy()
							.getProjectFacetVersion(tldsFacet))
					&& getFacetedProjectWorkingCopy()
							.hasProjectFacet(
									IJ2EEFacetConstants.DYNAMIC_WEB_FACET);
			((GridData) installTLDs.getLayoutData()).exclude = !enableTlds;
			installTLDs.setVisible(enableTlds);
			installTLDs.getShell().layout(
					new Control[] { installTLDs.getParent() });
		}
	}

	protected void handleFacetVersionChangedEvent() {
		refreshTLDsState();
	}

	@Override
	protected void enter() {
		// The checkbox is bound to INSTALL_TLDS only on the first visit, and before the refresh.
		if (isFirstTimeToPage() && installTLDs != null) {
			synchHelper.synchCheckbox(installTLDs, "IInstallTLDsDataModelProperties.INSTALL_TLDS", null); //$NON-NLS-1$
			refreshTLDsState();
		}
		super.enter();
	}
}
