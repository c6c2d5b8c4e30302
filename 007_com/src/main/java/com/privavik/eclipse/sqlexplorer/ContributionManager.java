/*
 * Loads the browser-node, table-view and driver-listener contributions from the extension
 * registry, then tracks per session which of them apply. sessionStarted asks every browser-node
 * and table-view contribution whether it accepts the session and stores the accepted ones in a
 * SessionObserverController keyed by the session identifier. The get...TypeNodes and
 * getTableViewPanels queries read only that controller. sessionEnding removes the controller and
 * notifies just the accepted contributions.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The contribution manager is responsible for reading registered contributions
 * from the extension registry and managing access to the contributions.
 */
public class ContributionManager {

    /**
     * Holds the contributions accepted for one session, in acceptance order, split by kind, plus
     * one combined list for notifying all of them when the session ends; add ignores contributions
     * of any other type.
     */
    class SessionObserverController {

        private List _browserNodeObservers = new ArrayList();

        private List _tableViewObservers = new ArrayList();

        private List _allObservers = new ArrayList();

        void add(BaseContribution info) {
            if (info instanceof BrowserNodeContribution) {
                _browserNodeObservers.add(info);
                _allObservers.add(info);
            } else if (info instanceof TableViewContribution) {
                _tableViewObservers.add(info);
                _allObservers.add(info);
            }
        }

        Iterator iterator() {
            return _allObservers.iterator();
        }

        Iterator nodeIterator() {
            return _browserNodeObservers.iterator();
        }

        Iterator viewIterator() {
            return _tableViewObservers.iterator();
        }
    }

    /**
     * Zero-length type token for List.toArray; an empty result list returns this shared array
     * itself, while a non-empty one gets a new array of the right size.
     */
    private static final IDatabaseModelElement[] ELEMENT_TYPE = new IDatabaseModelElement[0];

    private List _browserNode = new ArrayList();

    private List _tableView = new ArrayList();

    /**
     * Maps a session identifier to its SessionObserverController.
     */
    private Map _activeSessions = new HashMap();

    public ContributionManager() {
    }

    /**
     * Load contributor plugins for tabs to display in the Table View panel for
     * Tables and Views, and nodes for the Browser view.
     */
    public void loadContributions() {
        // read browser view nodes
        BrowserNodeContributionReader nodeReader = new BrowserNodeContributionReader();
        // Each reader calls back into this manager through the register methods, so readers run in
        // order: nodes, then panels, then driver listeners, which go to MEDriverNotifier rather
        // than here.
        nodeReader.loadContributions(this);
        // read table view panels
        TableViewContributionReader viewReader = new TableViewContributionReader();
        viewReader.loadContributions(this);
        DriverListenerContributionReader listenerReader = new DriverListenerContributionReader();
        listenerReader.loadContributions(this);
    }

    /**
     * Registration order becomes the order in which nodes and panels are later produced for a
     * session.
     */
    protected void registerBrowserNodeContribution(
            BrowserNodeContribution info) {
        // TODO check for duplicate id
        _browserNode.add(info);
    }

    protected void registerTableViewContribution(TableViewContribution info) {
        // TODO check for duplicate id
        _tableView.add(info);
    }

    /**
     * Instantiates every browser-node contribution once to key its icon by the contribution's
     * runtime class. A contribution that fails to instantiate or resolve is logged by id and left
     * out, and one without an icon maps to null.
     */
    public Map getImageDescriptorsMap() {

        HashMap imageMap = new HashMap();
        Iterator it = _browserNode.iterator();
        while (it.hasNext()) {
            BrowserNodeContribution contribution = (BrowserNodeContribution) it
                    .next();
            try {
                imageMap.put(contribution.getContributionClass(), contribution
                        .getImageDescriptor());
            } catch (Exception e) {
                SQLExplorerPlugin.error(Messages.format(
                        Messages.ContributionManager_error_getImageDescriptorsMap,
                        contribution.getId()), e);
            }
        }

        return imageMap;
    }

    private SessionObserverController getObservers(ISession session) {
        return (SessionObserverController) _activeSessions.get(session
                .getIdentifier());
    }

    public synchronized void sessionStarted(ISession session) {
        if (session == null) {
            throw new IllegalArgumentException("Session was null");
        }
        // Browser-node contributions are asked before table-view ones, which fixes their order in
        // the combined observer list.
        List infoList = new ArrayList();
        infoList.addAll(_browserNode);
        infoList.addAll(_tableView);

        SessionObserverController controller = new SessionObserverController();
        for (Iterator i = infoList.iterator(); i.hasNext();) {
            BaseContribution info = (BaseContribution) i.next();
            // A contribution that throws is logged by id and simply not added, so one failing
            // extension does not stop the others.
            try {
                ISessionObserving observer = (ISessionObserving) info;
                if (observer.sessionStarted(session)) {
                    controller.add(info);
                }
            } catch (Exception e) {
                SQLExplorerPlugin.error(Messages.format(
                        Messages.ContributionManager_error_sessionStarted,
                        info.getId()), e);
            }
        }
        // Stored only after every contribution has been asked; a later start with the same
        // identifier replaces this controller.
        _activeSessions.put(session.getIdentifier(), controller);
    }

    public synchronized void sessionEnding(ISession session) {
        if (session == null) {
            throw new IllegalArgumentException(
                    Messages.ContributionManager_null_session);
        }
        // Removing first means a repeated sessionEnding for the same session finds nothing and
        // returns quietly.
        SessionObserverController controller = (SessionObserverController) _activeSessions
                .remove(session.getIdentifier());
        if (controller == null) {
            return;
        }
        // Only contributions that accepted the session at start are notified, and each failure is
        // logged without stopping the rest.
        for (Iterator i = controller.iterator(); i.hasNext();) {
            BaseContribution info = (BaseContribution) i.next();
            try {
                ISessionObserving observer = (ISessionObserving) info;
                observer.sessionEnding(session);
            } catch (Exception e) {
                SQLExplorerPlugin.error(Messages.format(
                        Messages.ContributionManager_error_sessionEnding,
                        info.getId()), e);
            }
        }
    }

    /**
     * Get all child nodes that should be added to the schema node for the
     * active session.
     */
    public IDatabaseModelElement[] getSchemaTypeNodes(SchemaNode parent,
            ISession session) {

        // Each call creates new node instances, because getNodeContribution instantiates the
        // contribution every time; contributions that yield null are skipped.
        List schemaChildren = new ArrayList();
        SessionObserverController controller = getObservers(session);
        if (controller != null) {
            for (Iterator i = controller.nodeIterator(); i.hasNext();) {
                BrowserNodeContribution info = (BrowserNodeContribution) i
                        .next();

                if (info.isSchemaContributor()) {
                    IDatabaseModelElement node = info.getNodeContribution(
                            session, parent);
                    if (node != null) {
                        schemaChildren.add(node);
                    }
                }
            }
        }
        return (IDatabaseModelElement[]) schemaChildren.toArray(ELEMENT_TYPE);
    }

    /**
     * Get all the child nodes that should be added to the catalog node of the
     * active session.
     */
    public IDatabaseModelElement[] getCatalogTypeNodes(CatalogNode parent,
            ISession session) {

        // Same walk as for schema nodes, filtered by the catalog parent type.
        List catalogChildren = new ArrayList();
        SessionObserverController controller = getObservers(session);
        if (controller != null) {
            for (Iterator i = controller.nodeIterator(); i.hasNext();) {
                BrowserNodeContribution info = (BrowserNodeContribution) i
                        .next();

                if (info.isCatalogContributor()) {
                    IDatabaseModelElement node = info.getNodeContribution(
                            session, parent);
                    if (node != null) {
                        catalogChildren.add(node);
                    }
                }
            }
        }
        return (IDatabaseModelElement[]) catalogChildren.toArray(ELEMENT_TYPE);
    }

    /**
     * Get all the child nodes that should be added to the root node of the
     * active session.
     */
    public IDatabaseModelElement[] getRootTypeNodes(DatabaseNode root,
            ISession session) {

        // Same walk again, filtered by the root parent type, with the database node as parent.
        List rootChildren = new ArrayList();
        SessionObserverController controller = getObservers(session);
        if (controller != null) {
            for (Iterator i = controller.nodeIterator(); i.hasNext();) {
                BrowserNodeContribution info = (BrowserNodeContribution) i
                        .next();

                if (info.isRootContributor()) {
                    IDatabaseModelElement node = info.getNodeContribution(
                            session, root);
                    if (node != null) {
                        rootChildren.add(node);
                    }
                }
            }
        }
        return (IDatabaseModelElement[]) rootChildren.toArray(ELEMENT_TYPE);
    }

    /**
     * Get all the panels to display for a table node
     */
    public IActivablePanel[] getTableViewPanels(ISession session, TableNode node) {
        // Every accepted table-view contribution is asked; each returns null when its tableType
        // does not cover this table.
        List panelsList = new ArrayList();
        SessionObserverController controller = getObservers(session);
        if (controller != null) {
            for (Iterator i = controller.viewIterator(); i.hasNext();) {
                TableViewContribution info = (TableViewContribution) i.next();
                IActivablePanel panel = info.getTableViewContribution(session,
                        node);
                if (panel != null) {
                    panelsList.add(panel);
                }
            }
            return (IActivablePanel[]) panelsList
                    .toArray(new IActivablePanel[0]);
        }
        // No controller for this session gives null rather than an empty array, unlike the node
        // queries above, so callers must handle both.
        return null;
    }
}
