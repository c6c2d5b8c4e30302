package com.privavik.eclipse.runtime.ui;

import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.server.ui.ServerUIUtil;

/**
 * The runtimes' user interface: defining a new runtime for a project's facets.
 */
public final class RuntimeUIManager {
    private RuntimeUIManager() {
    }

    /**
     * Opens the dialog that defines a new runtime for a project with the given facets: the runtime
     * is of the module type of the project's first facet (its id and version). With no facets
     * (null or empty) any runtime type may be picked.
     *
     * @return whether a runtime was added
     */
    public static boolean openNewRuntimeDialog(Set<IProjectFacetVersion> facets) {
        String type = null;
        String version = null;
        if (facets != null && !facets.isEmpty()) {
            IProjectFacetVersion first = facets.iterator().next();
            type = first.getProjectFacet().getId();
            version = first.getVersionString();
        }
        Shell shell = Display.getDefault().getActiveShell();
        return ServerUIUtil.showNewRuntimeWizard(shell, type, version);
    }
}
