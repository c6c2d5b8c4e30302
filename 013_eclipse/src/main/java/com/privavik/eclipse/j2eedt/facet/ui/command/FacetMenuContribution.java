/*
 * Builds a dynamic menu of "Install ... Facet" push items for the single project in the current
 * selection, one item per facet that GenericFacetInstallationManagerImpl reports as installable.
 * Each item fires the command com.privavik.installFacets.install with the facet id in its "facet"
 * parameter, which InstallFacetCommand reads. The workbench hands in the service locator through
 * initialize, and getContributionItems needs it to read the selection and to build the items.
 */
package com.privavik.eclipse.j2eedt.facet.ui.command;

import com.privavik.eclipse.j2eedt.facet.ui.internal.GenericFacetInstallationManagerImpl;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.ui.internal.ProjectFacetsUiManagerImpl;

@SuppressWarnings("restriction")
public class FacetMenuContribution extends CompoundContributionItem implements
        IWorkbenchContribution {

    /**
     * Shared empty result, returned whenever no single adaptable project is selected.
     */
    private static final IContributionItem[] EMPTY = new IContributionItem[0];
    private IServiceLocator serviceLocator;

    @Override
    protected IContributionItem[] getContributionItems() {
        IHandlerService handlerService = serviceLocator
                .getService(IHandlerService.class);
        // Reads the "selection" variable from the handler service's current evaluation context.
        Object selObj = handlerService.getCurrentState().getVariable(
                "selection");
        if (!(selObj instanceof IStructuredSelection))
            return EMPTY;
        IStructuredSelection currentSelection = (IStructuredSelection) selObj;
        // Needs exactly one element, so an empty or multiple selection gives no items.
        if (currentSelection.size() != 1)
            return EMPTY;
        if (!(currentSelection.getFirstElement() instanceof IAdaptable))
            return EMPTY;
        IProject project = ((IAdaptable) currentSelection
                .getFirstElement()).getAdapter(IProject.class);
        if (project == null)
            return EMPTY;
        MenuManager menu = new MenuManager();
        List<IProjectFacet> facets = GenericFacetInstallationManagerImpl
                .getInstallableFacets(project);

        // The separator is added only when at least one facet exists, so an empty facet list
        // returns no items at all.
        if (facets.size() > 0) {
            Separator sep = new Separator();
            sep.setVisible(true);
            menu.add(sep);
        }
        for (IProjectFacet facet : facets) {
            CommandContributionItemParameter item = new CommandContributionItemParameter(
                    serviceLocator, null,
                    "com.privavik.installFacets.install",
                    CommandContributionItem.STYLE_PUSH);
            item.parameters = new HashMap<String, String>();
            // The key "facet" must match the event.getParameter("facet") lookup in
            // InstallFacetCommand.
            item.parameters.put("facet", facet.getId());

            item.label = MessageFormat.format("Install {0} Facet",
                    facet.getLabel());
            item.icon = ProjectFacetsUiManagerImpl.getIcon(facet);
            menu.add(new CommandContributionItem(item));
        }
        return menu.getItems();

    }

    /**
     * Must run before getContributionItems, which dereferences serviceLocator.
     */
    public void initialize(IServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

}
