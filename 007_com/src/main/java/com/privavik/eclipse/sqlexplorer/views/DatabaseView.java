/*
 * Workbench view that hosts a DatabaseTreeViewer over the plugin's connection profile model. init
 * adds a listener on the profile cache that refreshes the tree when a profile is added or removed,
 * and dispose removes it. createPartControl builds a zero-margin layout, the tree, a context menu
 * refilled from DatabaseActionGroup each time it opens, table drag support and a hook for refresh
 * contributions. It then selects the first profile. openToTableNode walks a table's four ancestors
 * and expands each one top-down, so the table ends up visible and selected.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.sqlexplorer.actions.ISessionTreeAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;

import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeEvent;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeListener;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class DatabaseView extends ViewPart {

    private ISessionTreeAction _editProfile;

    private ISessionTreeAction _copyProfile;

    private ISessionTreeAction _newProfile;

    private ISessionTreeAction _deleteProfile;

    /**
     * Initialized when the view object is constructed, so the plugin's default instance and its
     * profile model must already exist at that point.
     */
    private ConnectionProfileModel _profileModel = SQLExplorerPlugin
            .getDefault().getProfileModel();

    private TreeViewer _treeViewer;
    public static String ID = "com.privavik.eclipse.sqlexplorer.views.DatabaseView"; //$NON-NLS-1$
    private ObjectCacheChangeListener _cacheListener;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewPart#init(org.eclipse.ui.IViewSite)
     */
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        _cacheListener = new ObjectCacheChangeListener() {
            public void objectAdded(ObjectCacheChangeEvent event) {
                getTreeViewer().refresh();
            }

            public void objectRemoved(ObjectCacheChangeEvent event) {
                getTreeViewer().refresh();
            }

        };
        _profileModel.getCache().addProfilesListener(_cacheListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        // The null check covers a dispose that happens without init having created the listener.
        if (_cacheListener != null)
            this._profileModel.getCache().removeProfilesListener(
                    _cacheListener);
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        parent.setLayout(new FillLayout());
        Composite container = new Composite(parent, SWT.NONE);
        // Zero spacing and margins let the tree fill the container edge to edge.
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        container.setLayout(layout);
        GridData gid = new GridData();
        gid.grabExcessVerticalSpace = true;
        gid.grabExcessHorizontalSpace = true;
        gid.verticalAlignment = GridData.FILL;
        gid.horizontalAlignment = GridData.FILL;
        // SWT.MULTI allows several items to be selected, but the viewer's own selection listener
        // ignores multi-selections when it updates the detail views.
        _treeViewer = new DatabaseTreeViewer(container,
                SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, _profileModel,
                this);
        // Publishing the tree as the site's selection provider lets other workbench parts react to
        // its selection.
        getSite().setSelectionProvider(_treeViewer);
        _treeViewer.getControl().setLayoutData(gid);
        final DatabaseActionGroup actionGroup = new DatabaseActionGroup(this);
        // Hook up the context menu manager
        MenuManager menuManager = new MenuManager(
                "#ConnectionsPopupMenu"); //$NON-NLS-1$
        // The menu is emptied every time it is shown, so menuAboutToShow rebuilds it from the
        // action group for the current selection and re-adds the standard additions separator
        // where items from registerContextMenu go.
        menuManager.setRemoveAllWhenShown(true);
        Menu contextMenu = menuManager.createContextMenu(_treeViewer.getTree());
        _treeViewer.getTree().setMenu(contextMenu);
        menuManager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                actionGroup.fillContextMenu(manager);
                manager.add(new Separator("additions")); //$NON-NLS-1$
            }
        });

        getSite().registerContextMenu(menuManager, _treeViewer);
        // Dragging offers copy and move of table nodes through TableNodeTransfer, and
        // ExplorerDragListener supplies the dragged data.
        _treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE,
                new Transfer[] { TableNodeTransfer.getInstance() },
                new ExplorerDragListener(_treeViewer));
        _treeViewer.getTree().addSelectionListener(new SelectionListener() {

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent theE) {
                // Default selection, such as pressing Enter, is treated the same as a plain
                // selection.
                widgetSelected(theE);
            }

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent theE) {
                actionGroup.addGlobalRefreshContributions();
            }

        });

        // Runs after all listeners are attached, so selecting the first profile goes through the
        // viewer's selection listeners.
        selectFirst();

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    public void setFocus() {
        if (_treeViewer != null && _treeViewer.getTree() != null)
            _treeViewer.getTree().setFocus();

    }

    public TreeViewer getTreeViewer() {
        return _treeViewer;
    }

    void selectFirst() {
        // With an empty profile model nothing is selected; otherwise element 0 becomes the
        // selection.
        if (_profileModel.getElements().length > 0) {
            Object obj = _profileModel.getElements()[0];
            StructuredSelection selected = new StructuredSelection(obj);
            _treeViewer.setSelection(selected);
        }
    }

    public void addContextMenuItems(IMenuManager menuMgr) {
        menuMgr.add(_newProfile);
        menuMgr.add(_editProfile);
        menuMgr.add(_copyProfile);
        menuMgr.add(_deleteProfile);
    }
    
    public void openToTableNode(TableNode tableNode) {
        // Expects a fixed chain of parents: table, then its parent, grandparent,
        // great-grandparent, and a SessionTreeNode above them; each step is a cast, so a different
        // chain fails with ClassCastException.
        IDatabaseModelElement tables = (IDatabaseModelElement) tableNode.getParent();
        IDatabaseModelElement schema = (IDatabaseModelElement) tables.getParent();
        IDatabaseModelElement connection = (IDatabaseModelElement) schema.getParent();
        SessionTreeNode session = (SessionTreeNode) connection.getParent();

        // Each ancestor is revealed and expanded one level from the top down, so the next child
        // has a tree item before it is revealed.
        getTreeViewer().reveal(session);
        getTreeViewer().expandToLevel(session, 1);

        getTreeViewer().reveal(connection);
        getTreeViewer().expandToLevel(connection, 1);

        getTreeViewer().reveal(schema);
        getTreeViewer().expandToLevel(schema, 1);

        getTreeViewer().reveal(tables);
        getTreeViewer().expandToLevel(tables, 1);

        getTreeViewer().reveal(tableNode);
        // The table itself is expanded two levels, which shows its children and one level below
        // them.
        getTreeViewer().expandToLevel(tableNode, 2);

        // Passing true to setSelection scrolls the tree so the selected table is visible.
        getTreeViewer().setSelection(
                new StructuredSelection(new Object[] { tableNode }), true);
    
        
    }

}
