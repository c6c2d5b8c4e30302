/*
 * Finds an installed feature in the running p2 profile and opens the standard p2 uninstall wizard
 * for it. The constructor gets the provisioning agent from the p2 UI bundle's context, builds a
 * session, a Policy and a ProvisioningUI for the "_SELF_" profile, and then queries that profile
 * for the feature's group unit. isIUFound reports whether the query matched, and callers should
 * check it before calling performUninstall, because the unit stays null when the profile is absent
 * or nothing matches.
 */
package com.privavik.eclipse.theming.ui.welcome;

import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.internal.p2.core.helpers.ServiceHelper;
import org.eclipse.equinox.internal.p2.ui.ProvUI;
import org.eclipse.equinox.internal.p2.ui.ProvUIActivator;
import org.eclipse.equinox.internal.p2.ui.dialogs.ProvisioningWizardDialog;
import org.eclipse.equinox.internal.p2.ui.dialogs.UninstallWizard;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.ui.PlatformUI;

public class P2Uninstaller {

    /**
     * Shared by the ProvisioningUI and by each UninstallOperation, so both act on the same agent.
     */
    private ProvisioningSession session;
    private ProvisioningUI ui;
    private String featureId;
    /**
     * Null until the constructor's profile query finds a match.
     */
    private IInstallableUnit iu;

    @SuppressWarnings("restriction")
    public P2Uninstaller(String featureId) {

        // create provisioning session
        IProvisioningAgent agent = (IProvisioningAgent) ServiceHelper
                .getService(ProvUIActivator.getContext(),
                        IProvisioningAgent.SERVICE_NAME);
        this.session = new ProvisioningSession(agent);

        // set the policy
        Policy policy = new Policy();
        policy.setRepositoriesVisible(true);
        policy.setContactAllSites(false);
        policy.setGroupByCategory(true);
        policy.setShowLatestVersionsOnly(true);
        policy.setHideAlreadyInstalled(false);
        policy.setRestartPolicy(3);
        policy.setShowDrilldownRequirements(false);
        policy.setUpdateWizardStyle(1);
        policy.setFilterOnEnv(true);

        // create provisioning ui
        this.ui = new ProvisioningUI(this.session, "_SELF_", policy);

        // the installed feature is looked up as its .feature.group IU
        this.featureId = featureId + ".feature.group";

        // The registry comes from the same agent as the session, so the profile it returns matches
        // what the operation will change.
        IProfileRegistry registry = (IProfileRegistry) agent
                .getService(IProfileRegistry.SERVICE_NAME);
        IProfile profile = registry.getProfile(this.ui.getProfileId());
        // get the iu query to find the iu to uninstall
        if (profile != null) {
            // The query matches the unit id only, so installed units of any version qualify.
            IQueryResult<IInstallableUnit> result = profile.query(QueryUtil
                    .createIUQuery(this.featureId), new NullProgressMonitor());
            if (!result.isEmpty()) {
                // Only the first result the iterator yields is kept; any other matches are
                // ignored.
                this.iu = result.iterator().next();
            }
        }

    }

    public boolean isIUFound() {
        if (this.iu != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * performs the uninstall
     */
    public void performUninstall() {

        // Precondition: isIUFound() is true; otherwise the singleton set holds null.
        UninstallOperation operation = new UninstallOperation(this.session,
                Collections.singleton(this.iu));
        UninstallWizard wizard = new UninstallWizard(this.ui, operation,
                Collections.singleton(this.iu), null);
        ProvisioningWizardDialog dialog = new ProvisioningWizardDialog(
                ProvUI.getDefaultParentShell(), wizard);
        // create() must run before setHelp, because the dialog's shell exists only after create().
        dialog.create();
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(
                        dialog.getShell(),
                        "org.eclipse.equinox.p2.ui.uninstall_wizard_context");
        dialog.open();

    }

}
