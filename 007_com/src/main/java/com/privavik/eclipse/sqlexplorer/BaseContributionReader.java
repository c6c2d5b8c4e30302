package com.privavik.eclipse.sqlexplorer;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.internal.registry.RegistryReader;

abstract class BaseContributionReader extends RegistryReader {

    /**
     * Defines the extension point id for browser node contributions.
     */
    public static final String CONTRIBUTION_NODE = "browserNodeContribution"; //$NON-NLS-1$

    /**
     * Defines the extension point id for table view contributions
     */
    public static final String CONTRIBUTION_TABLEVIEW = "tableViewContribution"; //$NON-NLS-1$

    /**
     * Extension point Name for actions that operate on the SQL Editor.
     */
    public static final String CONTRIBUTION_EDITOR = "editorActionContribution"; //$NON-NLS-1$

    protected ContributionManager _manager;

    /**
     * The manager must be set before reading, because each readElement callback registers its
     * contribution on it. Only extensions of this plug-in's point named by getExtensionPoint are
     * read.
     */
    void loadContributions(ContributionManager manager) {
        _manager = manager;
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        readRegistry(extensionRegistry, "com.privavik.eclipse.sqlexplorer", //$NON-NLS-1$
                getExtensionPoint());
    }

    protected abstract String getExtensionPoint();
}
