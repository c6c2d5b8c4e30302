/*
 * Describes one contributed node for the database browser tree: where it attaches (root, catalog
 * or schema), its icon and tooltip, and the database it is meant for. The manager first calls
 * sessionStarted to learn whether the node applies to a new session. It then uses the
 * is...Contributor tests and getNodeContribution to build a fresh, initialised node under a given
 * parent.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.Connection;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

final class BrowserNodeContribution extends BaseContribution implements
        ISessionObserving {

    /**
     * Allowable node types
     */
    public static final String TYPE_ROOT = "root"; //$NON-NLS-1$
    public static final String TYPE_SCHEMA = "schema"; //$NON-NLS-1$
    public static final String TYPE_CATALOG = "catalog"; //$NON-NLS-1$

    public static final String ATTR_ICON = "icon"; //$NON-NLS-1$

    public static final String ATTR_TOOLTIP = "tooltip"; //$NON-NLS-1$

    public static final String ATTR_PARENT = "parentType"; //$NON-NLS-1$

    private String _parentNode;

    private String _iconName;

    private String _tooltip;

    public BrowserNodeContribution(IConfigurationElement element) {
        super(element);
        setParentNode(element.getAttribute(ATTR_PARENT));
        setIconName(element.getAttribute(ATTR_ICON));
        setTooltip(element.getAttribute(ATTR_TOOLTIP));
    }

    public String getParentType() {
        return _parentNode;
    }

    public void setParentNode(String parentNode) {
        _parentNode = parentNode;
    }

    public String getIconName() {
        return _iconName;
    }

    public void setIconName(String iconName) {
        _iconName = iconName;
    }

    public ImageDescriptor getImageDescriptor() {
        // The icon path is resolved inside the plugin that declared the extension, identified by
        // its namespace; with no icon attribute the result is null.
        String extendingPluginId = _element.getDeclaringExtension()
                .getNamespace();
        if (_iconName != null) {
            return AbstractUIPlugin.imageDescriptorFromPlugin(extendingPluginId,
                    _iconName);
        }
        return null;
    }

    public String getTooltip() {
        return _tooltip;
    }

    public void setTooltip(String tooltip) {
        _tooltip = tooltip;
    }

    /**
     * The parentType attribute serves as the regular expression here, so a value such as
     * "root|schema" makes the same contribution answer true both here and in isSchemaContributor.
     */
    public boolean isRootContributor() {
        return TYPE_ROOT.matches(getParentType());
    }

    public boolean isSchemaContributor() {
        return TYPE_SCHEMA.matches(getParentType());
    }

    public boolean isCatalogContributor() {
        return TYPE_CATALOG.matches(getParentType());
    }

    protected IDatabaseModelElement getNodeContribution(ISession session,
            IDatabaseModelElement parent) {
        // A new instance is created on every call; if creation failed it is null, fails the
        // instanceof test and is returned as null, which the manager's callers skip.
        IDatabaseModelElement node = (IDatabaseModelElement) getContribution();
        if (node instanceof IDatabaseBrowserNode) {
            IDatabaseBrowserNode browserNode = (IDatabaseBrowserNode) node;
            browserNode.init(session, parent);
            browserNode.setLabel(getLabel());
        }
        return node;
    }

    public boolean sessionStarted(ISession session) {
        try {
            MESQLDialect meDialect = TableEditUtil.getDialect(session
                    .getConnection().getConnection());
            String dbName = meDialect.getName();
            // dbmsName is a regular expression matched against the whole dialect name; a mismatch
            // keeps the node out of this session.
            boolean matchDbName = dbName.matches(getDbmsName());
            if (!matchDbName) {
                return false;
            }
            String versionString = getVersion();
            // Without a version attribute the node applies to every version of a matching
            // database.
            if (versionString != null && versionString.trim().length() > 0) {
                Connection connection = session.getConnection().getConnection();
                int dbmsMajor = 9999;
                int version = -1;
                // If the driver cannot report its major version, the contribution is accepted.
                try {
                    dbmsMajor = connection.getMetaData()
                            .getDatabaseMajorVersion();
                } catch (Throwable t) {
                    // version unknown, accept the contribution
                    return true;
                }
                // An unparsable version attribute leaves version at -1, so the comparison below
                // accepts every database.
                try {
                    version = Integer.parseInt(versionString);
                } catch (RuntimeException re) {
                    // ignore
                }
                // Accepts when the database major version is at least the required one: with
                // version="10", a major version of 12 passes and 9 is rejected.
                if (dbmsMajor >= version)
                    return true;
                return false;
            }
            return true;
        } catch (Exception e) {
            SQLExplorerPlugin.error(
                    Messages.BrowserNodeContribution_unable_determine_database_name,
                    e);
            return false;
        }
    }

    public void sessionEnding(ISession session) {
    }
}
