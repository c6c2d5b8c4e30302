/*
 * Describes one contributed panel for the table view. sessionStarted decides by database name
 * whether the panel applies to a session. getTableViewContribution then creates a labelled panel
 * for a table whose type is listed in the tableType attribute.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.core.runtime.IConfigurationElement;

final class TableViewContribution extends BaseContribution implements
        ISessionObserving {

    public static final String ATTR_TABLETYPE = "tableType"; //$NON-NLS-1$

    private String _tableType;

    public TableViewContribution(IConfigurationElement element) {
        super(element);
        setTableType(element.getAttribute(ATTR_TABLETYPE));
    }

    protected IActivablePanel getTableViewContribution(ISession session,
            TableNode node) {
        if (tableTypeApplies(node)) {
            // A new panel is created per call and titled with the extension label.
            IActivablePanel panel = (IActivablePanel) getContribution();
            panel.setText(getLabel());
            return panel;
        }
        return null;
    }

    private boolean tableTypeApplies(TableNode node) {
        String type = node.getTableInfo().getType();
        // Substring test on the lower-cased list: with tableType "TABLE,VIEW" stored as
        // "table,view", a node of type "VIEW" matches.
        if (type != null && _tableType.indexOf(type.toLowerCase()) >= 0) {
            return true;
        }
        return false;
    }

    public String getTableType() {
        return _tableType;
    }

    public void setTableType(String type) {
        // Lower-cased once here so the comparison in tableTypeApplies ignores case.
        _tableType = (type != null) ? type.toLowerCase() : ""; //$NON-NLS-1$
    }

    public boolean sessionStarted(ISession session) {
        try {
            String dbName = TableEditUtil.getDialect(
                    session.getConnection().getConnection()).getName();
            // dbmsName is matched as a regular expression against the whole dialect name; no
            // version check is made here.
            return dbName.matches(getDbmsName());
        } catch (Exception e) {
            SQLExplorerPlugin
                    .error(
                            Messages.TableViewContribution_unable_determine_database_name,
                            e);
            return false;
        }
    }

    public void sessionEnding(ISession session) {
    }

}
