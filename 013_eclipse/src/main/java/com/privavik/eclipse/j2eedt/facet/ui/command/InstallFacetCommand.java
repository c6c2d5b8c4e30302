/*
 * Runs the install-facet command for the selected project. It first offers migration for a project
 * that is not yet migrated, then converts a non-faceted project to faceted form if the user
 * agrees. Next it checks that the facet id in the "facet" parameter is defined and still
 * installable. Only then does it open GenericInstallFacetWizard in a dialog. Each early exit
 * returns null without installing anything.
 */
package com.privavik.eclipse.j2eedt.facet.ui.command;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.j2eedt.facet.ui.GenericInstallFacetWizard;
import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericFacetInstallationManagerImpl;
import com.privavik.eclipse.j2eedt.ui.J2EEUICore;
import com.privavik.eclipse.migration.core.IMigratingObject;
import com.privavik.eclipse.migration.core.IMigrationCandidate;
import com.privavik.eclipse.migration.core.MigratingObjectState;
import com.privavik.eclipse.migration.core.MigrationManager;
import com.privavik.eclipse.migration.ui.wizard.MigrationWizard;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.internal.ConvertProjectToFacetedFormRunnable;

@SuppressWarnings("restriction")
public class InstallFacetCommand extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        Shell shell = HandlerUtil.getActiveShell(event);

        // The context menu's selection comes first, with the current workbench selection as the
        // fallback.
        ISelection sel = HandlerUtil.getActiveMenuSelection(event);
        if (sel == null)
            sel = HandlerUtil.getCurrentSelection(event);
        // Assumes a structured selection whose first element adapts to IProject, as
        // FacetMenuContribution ensures before offering the command.
        IStructuredSelection selection = (IStructuredSelection) sel;

        Object firstElement = selection.getFirstElement();
        final IProject prj = ((IAdaptable) firstElement)
                .getAdapter(IProject.class);
        IMigratingObject<IProject> mProject = MigrationManager
                .getMigratingObject(prj);
        // A null migrating object means the project takes part in no migration, so the check is
        // skipped.
        if (mProject != null) {
            if (mProject.getState() != MigratingObjectState.MIGRATED) {

                // Declining the question still goes on to install; only a migration wizard that
                // reports false stops the command.
                if (MessageDialog
                        .openQuestion(shell, "Migration Required",
                                "Adding facets to a non-migrated project can cause problems. Migrate?")) {
                    if (!MigrationWizard.syncOpenWizard(new IMigrationCandidate[] { mProject
                            .getMigrationCandidate() })) {
                        return null;
                    }
                }
            }
        }

        try {
            // If hasNature throws, the CoreException is swallowed and conversion is skipped,
            // leaving the ProjectFacetsManager.create step below to decide whether to continue.
            if (!prj.hasNature(IFacetedProject.NATURE_ID)) {
                if (!MessageDialog
                        .openQuestion(shell, "Facet installation",
                                "Selected project will be converted to a faceted form. Do you want to continue?")) {
                    return null;
                }
                ConvertProjectToFacetedFormRunnable.runInProgressDialog(shell,
                        prj);
            }
        } catch (CoreException e) {
            // ignore
        }

        try {
            // A null faceted project, for example after the user cancelled conversion, ends the
            // command quietly.
            IFacetedProject fp = ProjectFacetsManager.create(prj);
            if (fp == null)
                return null;
            String facetId = event.getParameter("facet");

            // An unknown id is only logged, with no dialog shown to the user.
            if (!ProjectFacetsManager.isProjectFacetDefined(facetId)) {
                J2EEUICore.getDefault()
                        .log(MessageFormat.format(
                                "Facet {0} is not defined", facetId));
                return null;
            }
            final IProjectFacet facetToInstall = ProjectFacetsManager
                    .getProjectFacet(facetId);

            List<IProjectFacet> installableFacets = GenericFacetInstallationManagerImpl
                    .getInstallableFacets(prj);
            // The menu was built earlier, so installability is checked again in case the project
            // changed since then.
            if (!installableFacets.contains(facetToInstall)) {
                MessageDialog.openError(shell, "Error", MessageFormat.format(
                        "Project is no longer suitable for installation of {0} facet.",
                        facetToInstall.getLabel()));
                return null;
            }

            GenericInstallFacetWizard wizard = new GenericInstallFacetWizard(fp,
                    facetToInstall);
            WizardDialog dialog = new WizardDialog(shell, wizard);
            // init is called before dialog.open so that the wizard has the workbench and selection
            // when its pages are created.
            wizard.init(UIUtil.getWorkbench(), selection);
            dialog.open();
        } catch (Exception e) {
            // Any failure during creation or the wizard is logged and not rethrown, so the handler
            // still returns null.
            new PrivavikCoreException(J2EEUICore.getDefault(), e).log();
        }
        return null;
    }
}
