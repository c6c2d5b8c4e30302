/*
 * Opens the p2 install wizard limited to one update site, with one feature already checked. The
 * constructor gets the running provisioning agent, wraps it in a session and builds a UI with a
 * category-grouped, latest-version policy. performInstall adds and enables the site in both the
 * artifact and metadata repository managers and limits the wizard's available-IU view to that
 * site. It then queues a PreselectIUs timer before opening the dialog. PreselectIUs retries until
 * the tree has loaded, then expands it and checks the IU whose id matches the stored feature id.
 */
package com.privavik.eclipse.webclipse.evergreen.p2;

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

public class P2Installer
{
  private ProvisioningSession session;
  private ProvisioningUI ui;
  private String featureId;
  private String updateSiteURL;
  
  public P2Installer(String featureId)
  {
    // A null site makes performInstall fall back to the system property or its default URL.
    this(featureId, null);
  }
  
  public P2Installer(String featureId, String updateSite) {
    IProvisioningAgent agent = (IProvisioningAgent)ServiceHelper.getService(ProvUIActivator.getContext(), IProvisioningAgent.SERVICE_NAME);
    this.session = new ProvisioningSession(agent);
    Policy policy = new Policy();
    policy.setRepositoriesVisible(true);
    policy.setContactAllSites(false);
    policy.setGroupByCategory(true);
    policy.setShowLatestVersionsOnly(true);
    policy.setHideAlreadyInstalled(true);
    policy.setRestartPolicy(Policy.RESTART_POLICY_PROMPT);
    policy.setShowDrilldownRequirements(false);
    policy.setUpdateWizardStyle(Policy.UPDATE_STYLE_MULTIPLE_IUS);
    policy.setFilterOnEnv(true);
    this.ui = new ProvisioningUI(this.session, "_SELF_", policy);
    
    // p2 publishes a feature as an installable unit with ".feature.group" appended, so "a.b"
    // becomes "a.b.feature.group", the id PreselectIUs matches.
    this.featureId = featureId + ".feature.group";
    this.updateSiteURL = updateSite;
  }
  
  public void performInstall() {
    InstallWizard wizard = new InstallWizard(this.ui, null, null, null);
    ProvisioningWizardDialog dialog = new ProvisioningWizardDialog(ProvUI.getDefaultParentShell(), wizard);
    // create() builds the pages and shell, so getPages()[0] and getShell() below work before
    // open().
    dialog.create();
    
    String url = this.updateSiteURL;
    if (url == null)
    {
      // the site of the suite's features; the setting points it at another site (one on this machine)
      url = System.getProperty("com.privavik.webclipse.updates.url", "http://updates.example/webclipse/ci/");
    }
    // URI.create throws IllegalArgumentException if the property holds a malformed URL.
    java.net.URI repoURI = java.net.URI.create(url);
    

    IRepositoryManager<?> artifactManager = 
      (IRepositoryManager)ProvUI.getArtifactRepositoryManager(this.session);
    
    // Both managers need the site: metadata lists the IUs and artifacts supplies the downloads.
    ensureManagerHasURI((IRepositoryManager)artifactManager, repoURI);
    

    IRepositoryManager<?> metadataManager = 
      (IRepositoryManager)ProvUI.getMetadataRepositoryManager(this.session);
    
    ensureManagerHasURI((IRepositoryManager)metadataManager, repoURI);
    
    // The cast assumes the wizard's first page is the available-IUs page.
    ISelectableIUsPage wizardPage = (ISelectableIUsPage)wizard.getPages()[0];
    
    AvailableIUsPage installPage = (AvailableIUsPage)wizardPage;
    final AvailableIUGroup availIUGroup = installPage.testGetAvailableIUGroup();
    // Restricts the tree to the IUs of this one repository instead of all known sites.
    availIUGroup.setRepositoryFilter(AvailableIUGroup.AVAILABLE_SPECIFIED, repoURI);
    
    PlatformUI.getWorkbench().getHelpSystem()
      .setHelp(dialog.getShell(), "org.eclipse.equinox.p2.ui.install_wizard_context");
    
    // The timer is queued before open(), which blocks in the event loop, so it fires while the
    // dialog is showing.
    Display.getDefault().timerExec(50, new PreselectIUs(availIUGroup));
    
    dialog.open();
  }
  
  /**
   * Adds only when absent and enables only when disabled, so repeated installs leave a single
   * enabled entry.
   */
  private void ensureManagerHasURI(IRepositoryManager<?> manager, URI repoURI)
  {
    if (!manager.contains(repoURI)) {
      manager.addRepository(repoURI);
    }
    if (!manager.isEnabled(repoURI)) {
      manager.setEnabled(repoURI, true);
    }
  }
  
  /**
   * Polls until the available IU tree is populated, then expands the categories
   * and checks the requested feature.
   */
  private class PreselectIUs implements Runnable
  {
    private AvailableIUGroup availIUGroup;
    
    public PreselectIUs(AvailableIUGroup availIUGroup) {
      this.availIUGroup = availIUGroup;
    }
    
    @Override
    public void run()
    {
      CheckboxTreeViewer viewer = this.availIUGroup.getCheckboxTreeViewer();
      
      // The tree fills asynchronously as the repository loads, so an empty tree is retried in 50
      // ms, and a disposed tree (dialog closed) ends the polling.
      if (!viewer.getTree().isDisposed() && viewer.getTree().getItemCount() > 0) {
        viewer.expandAll();
        
        // Categories can exist before their children are fetched, so no expanded elements means
        // another try in 100 ms.
        if (viewer.getExpandedElements().length != 0) {
          Object[] nodes = viewer.getExpandedElements();
          for (Object o : nodes) {
            if ((o instanceof CategoryElement)) {
              CategoryElement el = (CategoryElement)o;
              System.out.println(el.getIU().getId());
              // Every category except the suite's own is collapsed again, five levels down.
              if (!el.getIU().getId().endsWith("com.privavik.eclipse.webclipse.features.category")) {
                viewer.collapseToLevel(el, 5);
              }
              // Only children already fetched are searched, so the feature is found only if its
              // category has loaded.
              Object[] children = el.getCachedChildren();
              for (Object c : children) {
                if ((c instanceof AvailableIUElement)) {
                  AvailableIUElement iu = (AvailableIUElement)c;
                  if (P2Installer.this.featureId.equals(iu.getIU().getId())) {
                    this.availIUGroup.setChecked(new Object[] { iu });
                    viewer.setSelection(new StructuredSelection(iu));
                    // Stops searching this category after the first match, but the outer loop
                    // still checks the remaining categories.
                    break;
                  }
                }
              }
            }
          }
        }
        else
        {
          Display.getDefault().timerExec(100, this);
        }
      }
      else if (!viewer.getTree().isDisposed()) {
        Display.getDefault().timerExec(50, this);
      }
    }
  }
}
