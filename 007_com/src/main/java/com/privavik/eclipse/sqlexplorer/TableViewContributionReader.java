/*
 * Reads panel elements of the table view extension point. Each one that has an id and a class is
 * registered with the manager as a TableViewContribution.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.runtime.IConfigurationElement;

class TableViewContributionReader extends BaseContributionReader {

    /**
     * Tag representing a panel contribution element.
     */
    private static final String TAG_PANEL = "panel"; //$NON-NLS-1$

    /**
     * Only id and class are required, while label and tableType may be missing. An element skipped
     * for a missing attribute or a failed construction still returns true, so it is not treated as
     * foreign.
     */
    protected boolean readElement(IConfigurationElement element) {
        if (!element.getName().equals(TAG_PANEL)) {
            return false;
        }
        String id = element.getAttribute(BaseContribution.ATTR_ID);
        if (id == null) {
            logMissingAttribute(element, BaseContribution.ATTR_ID);
            return true;
        }
        String className = element.getAttribute(BaseContribution.ATTR_CLASS);
        if (className == null) {
            logMissingAttribute(element, BaseContribution.ATTR_CLASS);
            return true;
        }
        try {
            TableViewContribution info = new TableViewContribution(element);
            _manager.registerTableViewContribution(info);
            return true;
        } catch (Exception e) {
            SQLExplorerPlugin.error(
                    Messages.TableViewContributionReader_no_implementation_class,
                    e);
            logUnknownElement(element);
            return true;
        }
    }

    @Override
    protected String getExtensionPoint() {
        return BaseContributionReader.CONTRIBUTION_TABLEVIEW;
    }
}
