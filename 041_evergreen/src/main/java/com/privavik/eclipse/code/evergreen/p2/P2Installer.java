/*
 * Opens the p2 install wizard limited to the update site and pre-selects one feature. The
 * constructor builds a provisioning session and a UI policy for the running profile and stores the
 * feature-group id. performInstall registers and enables the update site in both repository
 * managers, filters the wizard's first page to that site, and schedules PreselectIUs on a timer
 * before opening the dialog. PreselectIUs polls the tree on the UI thread until it is populated,
 * then expands it and checks the matching feature.
 */
package com.privavik.eclipse.code.evergreen.p2;

import com.privavik.eclipse.code.evergreen.EvergreenManager;

import java.net.URI;

import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.p2.ui.ProvUI;
import org.eclipse.equinox.internal.p2.ui.ProvUIActivator;
import org.eclipse.equinox.internal.p2.ui.dialogs.AvailableIUGroup;
import org.eclipse.equinox.internal.p2.ui.dialogs.AvailableIUsPage;
import org.eclipse.equinox.internal.p2.ui.dialogs.ISelectableIUsPage;
import org.eclipse.equinox.internal.p2.ui.dialogs.InstallWizard;
import org.eclipse.equinox.internal.p2.ui.dialogs.ProvisioningWizardDialog;
import org.eclipse.equinox.internal.p2.ui.model.AvailableIUElement;
import org.eclipse.equinox.internal.p2.ui.model.CategoryElement;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class P2Installer {

	private ProvisioningSession session;
	private ProvisioningUI ui;
	private String featureId;

	@SuppressWarnings("restriction")
	public P2Installer(String featureId) {		
		IProvisioningAgent agent = (IProvisioningAgent) ServiceHelper.getService(ProvUIActivator.getContext(), IProvisioningAgent.SERVICE_NAME);
		session = new ProvisioningSession(agent);
		
		Policy policy = new Policy();
		policy.setRepositoriesVisible(true);
		policy.setContactAllSites(false);
		policy.setGroupByCategory(true);
		policy.setShowLatestVersionsOnly(true);
		policy.setHideAlreadyInstalled(true);
		policy.setRestartPolicy(Policy.RESTART_POLICY_PROMPT);
		policy.setShowDrilldownRequirements(false);
		policy.setUpdateWizardStyle(1);
		policy.setFilterOnEnv(true);
		
		// "_SELF_" is the p2 alias for the profile of the running installation.
		ui = new ProvisioningUI(session,"_SELF_", policy);
		// p2 names a feature's installable group with the .feature.group suffix, so a featureId of
		// x becomes x.feature.group, the id that PreselectIUs compares against.
		this.featureId = featureId + ".feature.group";
	}
	
	
	@SuppressWarnings("restriction")
	public void performInstall() {
		InstallWizard installWizard = new InstallWizard(ui, null, null, null);
		ProvisioningWizardDialog dialog = new ProvisioningWizardDialog(ProvUI.getDefaultParentShell(), installWizard);
		// create() builds the shell and adds the wizard pages, which the lines below read;
		// getShell() returns null before it runs.
		dialog.create();

		// The site is added and enabled in both the artifact and the metadata manager, since the
		// wizard lists units from metadata and installs them from artifacts.
		URI repoURI = URI.create(EvergreenManager.getInstance().getUpdateSite());
		
		IRepositoryManager<?> artifactManager = ProvUI.getArtifactRepositoryManager(session);
		ensureManagerHasURI(artifactManager, repoURI);
		// add the meta-data manager too
		IRepositoryManager<?> metadataManager = ProvUI.getMetadataRepositoryManager(session);
			
		ensureManagerHasURI(metadataManager, repoURI);
			
		ISelectableIUsPage installIUGroupPage = (ISelectableIUsPage) installWizard.getPages()[0];
		AvailableIUGroup availIUGroup = ((AvailableIUsPage) installIUGroupPage).testGetAvailableIUGroup();
		availIUGroup.setRepositoryFilter(4, repoURI);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(dialog.getShell(), "org.eclipse.equinox.p2.ui.install_wizard_context");
		// The preselection runs 50 ms later from the event loop. dialog.open() blocks in its own
		// loop, which still runs timer callbacks while the wizard loads the site.
		Display.getDefault().timerExec(50, new PreselectIUs(availIUGroup));

		dialog.open();
	}


	/**
	 * Idempotent: the repository is added only if absent and enabled only if disabled.
	 */
	private void ensureManagerHasURI(IRepositoryManager<?> manager, URI repoURI) {
		if (!manager.contains(repoURI)) {
			manager.addRepository(repoURI);	
		}
		if (!manager.isEnabled(repoURI)) {
			manager.setEnabled(repoURI, true);	
		}
	}

	/**
	 * Pre-select and expand the appropriate categories. 
	 */
	private class PreselectIUs implements Runnable {

		private AvailableIUGroup availIUGroup;

		public PreselectIUs(AvailableIUGroup availIUGroup) {
			this.availIUGroup = availIUGroup;
			
		}
		
		@Override
		public void run() {
			// Polls until done. It stops for good when the tree is disposed or once expanded
			// elements are processed. It retries in 100 ms when expandAll left nothing expanded,
			// and in 50 ms while the tree is still empty.
			CheckboxTreeViewer ctv = availIUGroup.getCheckboxTreeViewer();
			if (ctv.getTree().isDisposed()) {
				return;
			}
			if (ctv.getTree().getItemCount() > 0) {
				ctv.expandAll();
				// Sometimes things aren't expanded after 1 call. If so, try again.
				if (ctv.getExpandedElements().length != 0) {
					for (Object element : ctv.getExpandedElements()) {
						if (element instanceof CategoryElement) {
							CategoryElement el = (CategoryElement) element;
							System.out.println(el.getIU().getId());
							// Every category is collapsed unless its id ends with the given
							// category suffix, which leaves only that category open.
							if (!el.getIU().getId().endsWith("com.privavik.eclipse.code.features.category")) {
								ctv.collapseToLevel(el, 5);
							}
							for (Object obj : el.getCachedChildren()) {
								if (obj instanceof AvailableIUElement) {
									AvailableIUElement element1 = (AvailableIUElement)obj;
									// In each category, only the first child whose id equals the
									// feature-group id is checked and selected.
									if (P2Installer.this.featureId.equals(element1.getIU().getId())) {
										availIUGroup.setChecked(new Object[] { element1 });
										ctv.setSelection(new StructuredSelection(element1));
										break;
									}
								}
							}
						}
					}
					return;
				}
				Display.getDefault().timerExec(100, this);
			} else {
				if (!ctv.getTree().isDisposed()) {
					// It hasn't been populated yet. Wait for it.
					Display.getDefault().timerExec(50, this);
				}
			}
		}
		
	}
}
