/*
 * Opens the platform's p2 install wizard through internal p2 UI classes, with one feature
 * preselected. The constructor builds a provisioning session from the registered provisioning
 * agent and a policy that groups by category, shows only the latest versions and hides installed
 * items. It also turns the given id into its feature-group id. performInstall creates the dialog
 * and schedules PreselectIUs on the display timer before the modal open, so the task runs while
 * the dialog is showing and polls until the available-IU tree has loaded.
 */
package com.privavik.eclipse.code.ui.tutorial;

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
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class P2Installer
{
	private ProvisioningSession session;
	private ProvisioningUI ui;
	private String featureId;

	public P2Installer(String featureId)
	{
		IProvisioningAgent agent = (IProvisioningAgent) ServiceHelper
				.getService(ProvUIActivator.getContext(),
						IProvisioningAgent.SERVICE_NAME);
		session = new ProvisioningSession(agent);
		Policy policy = new Policy();
		policy.setRepositoriesVisible(true);
		policy.setContactAllSites(false);
		policy.setGroupByCategory(true);
		policy.setShowLatestVersionsOnly(true);
		policy.setHideAlreadyInstalled(true);
		policy.setRestartPolicy(3);
		policy.setShowDrilldownRequirements(false);
		policy.setUpdateWizardStyle(1);
		policy.setFilterOnEnv(true);

		ui = new ProvisioningUI(session, "_SELF_", policy);
		
		// Example: "org.x" becomes "org.x.feature.group", the id compared against each listed IU.
		this.featureId = featureId + ".feature.group";
	}

	public void performInstall()
	{
		InstallWizard wizard = new InstallWizard(ui, null, null, null);
		ProvisioningWizardDialog dialog = new ProvisioningWizardDialog(ProvUI
				.getDefaultParentShell(), wizard);
		// create() builds the pages, so the first page's IU group can be reached before open().
		dialog.create();

		// The first wizard page is cast to the available-IUs page to reach its IU group.
		ISelectableIUsPage page = (ISelectableIUsPage) wizard.getPages()[0];
		AvailableIUGroup availIUGroup = ((AvailableIUsPage) page)
				.testGetAvailableIUGroup();

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(dialog.getShell(),
						"org.eclipse.equinox.p2.ui.install_wizard_context");
		// Timer runnables run in the UI event loop, which the modal dialog.open() keeps spinning,
		// so the preselection happens while the dialog is shown.
		Display.getDefault().timerExec(50, new PreselectIUs(availIUGroup));

		dialog.open();
	}

	/**
	 * Polls every 50 ms until the tree has items, then expands everything and retries after 100 ms
	 * while nothing has expanded. It stops without rescheduling once the tree is disposed.
	 */
	private class PreselectIUs implements Runnable
	{
		private AvailableIUGroup availIUGroup;

		public PreselectIUs(AvailableIUGroup availIUGroup)
		{
			this.availIUGroup = availIUGroup;
		}

		public void run()
		{
			CheckboxTreeViewer viewer = availIUGroup.getCheckboxTreeViewer();
			if (!viewer.getTree().isDisposed() && viewer.getTree().getItemCount() > 0)
			{
				viewer.expandAll();
				if (viewer.getExpandedElements().length == 0)
				{
					Display.getDefault().timerExec(100, this);
				}
				else
				{
					for (Object o : viewer.getExpandedElements())
					{
						if (o instanceof CategoryElement)
						{
							CategoryElement el = (CategoryElement) o;
							System.out.println(el.getIU().getId());
							// Collapses every expanded category except the one whose id ends with
							// the hard-coded category suffix.
							if (!el
									.getIU()
									.getId()
									.endsWith(
											"com.privavik.eclipse.code.features.category"))
								viewer.collapseToLevel(el, 5);

							// Within each category, checks and selects the child whose IU id
							// equals the feature-group id. The break leaves only this child loop,
							// so the remaining categories are still scanned.
							for (Object child : el.getCachedChildren())
							{
								if (child instanceof AvailableIUElement)
								{
									AvailableIUElement iu = (AvailableIUElement) child;

									if (featureId.equals(iu.getIU().getId()))
									{
										availIUGroup.setChecked(new Object[]
										{ iu });
										viewer.setSelection(new StructuredSelection(iu));
										break;
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// A disposed tree means the dialog was closed, so no retry is scheduled.
				if (viewer.getTree().isDisposed())
				{
					// dialog closed
				}
				else
				{
					// not ready, defer the task
					Display.getDefault().timerExec(50, this);
				}
			}
		}
	}
}
