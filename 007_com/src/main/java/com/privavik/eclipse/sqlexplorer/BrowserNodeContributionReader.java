/*
 * Reads node elements of the browser node extension point and checks that id, class, label and
 * parentType are present. Each valid element is registered with the manager as a
 * BrowserNodeContribution.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;

import org.eclipse.core.runtime.IConfigurationElement;

class BrowserNodeContributionReader extends BaseContributionReader {

    /**
     * Tag representing a node contribution element.
     */
    private static final String TAG_NODE = "node"; //$NON-NLS-1$

    /**
     * Returns false only for elements with another tag; every node element counts as handled, even
     * when it is skipped for a missing attribute or a failed construction.
     */
    protected boolean readElement(IConfigurationElement element) {
        if (!element.getName().equals(TAG_NODE)) {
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
        String label = element.getAttribute(BaseContribution.ATTR_LABEL);
        if (label == null) {
            logMissingAttribute(element, BaseContribution.ATTR_LABEL);
            return true;
        }
        String parentType = element
                .getAttribute(BrowserNodeContribution.ATTR_PARENT);
        if (parentType == null) {
            logMissingAttribute(element, BrowserNodeContribution.ATTR_PARENT);
            return true;
        }
        // Any exception from building the contribution is logged together with the element, and
        // nothing is registered for it.
        try {
            BrowserNodeContribution info = new BrowserNodeContribution(element);
            _manager.registerBrowserNodeContribution(info);
            return true;
        } catch (Exception e) {
            SQLExplorerPlugin.error(
                    Messages.BrowserNodeContributionReader_no_implementation_class,
                    e);
            logUnknownElement(element);
            return true;
        }
    }

    @Override
    protected String getExtensionPoint() {
        return BaseContributionReader.CONTRIBUTION_NODE;
    }
}
