/*
 * Builds the right-click menu and the global Refresh handler for the database tree view, choosing
 * entries from the type of the first selected node. fillContextMenu reads the selection through
 * getSelectedNodes and branches on connection profile, session node or database model element. The
 * profile and session actions held in fields are created once and given the current selection
 * through selectionChanged each time the menu is built, while node-specific actions are created
 * new for every menu. MySQL entries depend on the session's dialect, the server version reported
 * by JDBC metadata and an activity check. addGlobalRefreshContributions follows the same branching
 * to install one refresh action under the workbench REFRESH id.
 */
package com.privavik.eclipse.sqlexplorer.views;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.CloseConnection;
import com.privavik.eclipse.sqlexplorer.actions.Commit;
import com.privavik.eclipse.sqlexplorer.actions.CopyConnectionProfileAction;
import com.privavik.eclipse.sqlexplorer.actions.CopyName;
import com.privavik.eclipse.sqlexplorer.actions.CreateDatabaseAction;
import com.privavik.eclipse.sqlexplorer.actions.CreateERD;
import com.privavik.eclipse.sqlexplorer.actions.DeleteAllRowsAction;
import com.privavik.eclipse.sqlexplorer.actions.DeleteConnectionProfileAction;
import com.privavik.eclipse.sqlexplorer.actions.DropTableAction;
import com.privavik.eclipse.sqlexplorer.actions.EditConnectionProfileAction;
import com.privavik.eclipse.sqlexplorer.actions.ExportTableScript;
import com.privavik.eclipse.sqlexplorer.actions.ISessionTreeAction;
import com.privavik.eclipse.sqlexplorer.actions.MySqlShowDatabaseInfo;
import com.privavik.eclipse.sqlexplorer.actions.NewConnection;
import com.privavik.eclipse.sqlexplorer.actions.NewConnectionProfileAction;
import com.privavik.eclipse.sqlexplorer.actions.NewFKAction;
import com.privavik.eclipse.sqlexplorer.actions.NewIndexAction;
import com.privavik.eclipse.sqlexplorer.actions.NewQueryBuilderEditor;
import com.privavik.eclipse.sqlexplorer.actions.NewSQLEditor;
import com.privavik.eclipse.sqlexplorer.actions.NewTableAction;
import com.privavik.eclipse.sqlexplorer.actions.ReconnectConnection;
import com.privavik.eclipse.sqlexplorer.actions.RefreshCatalog;
import com.privavik.eclipse.sqlexplorer.actions.RefreshSchema;
import com.privavik.eclipse.sqlexplorer.actions.RefreshTable;
import com.privavik.eclipse.sqlexplorer.actions.RefreshTableObjectType;
import com.privavik.eclipse.sqlexplorer.actions.RefreshTypeNodeAction;
import com.privavik.eclipse.sqlexplorer.actions.Rollback;
import com.privavik.eclipse.sqlexplorer.actions.TableDirectEditInView;
import com.privavik.eclipse.sqlexplorer.actions.TableSelectAll;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.AbstractTypeNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.ColumnNode;
import com.privavik.eclipse.sqlexplorer.model.DatabaseNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.sqldialect.MESQLDialect;

import java.sql.SQLException;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.activities.IActivity;

/**
 * DatabaseView action group
 */
public class DatabaseActionGroup extends ActionGroup {

    /**
     * Supplies the tree viewer whose selection drives every menu, and is passed to the actions
     * that need the view.
     */
    private final DatabaseView _view;

	/**
	 * These profile and session actions are built once in the constructor and reused by every
	 * menu; they only see the current selection through the selectionChanged calls made after they
	 * are added.
	 */
	private final ISessionTreeAction _newProfile;

    private final ISessionTreeAction _editProfile;

    private final ISessionTreeAction _copyProfile;
    
    private final ISessionTreeAction _deleteProfile;
    
    private final ISessionTreeAction _commit;

    private final ISessionTreeAction _rollback;
    
    private final ISessionTreeAction _closeConnection;
    
    private final ISessionTreeAction _newEditor;

	private final ISessionTreeAction _reconnect;
        
    /**
     * Assigned only in the constructor; like the session actions it receives selectionChanged
     * before a session menu is shown.
     */
    private NewQueryBuilderEditor _newBuilderEditor;
   

    /**
     * @param view
     *            the database view
     */
    public DatabaseActionGroup(final DatabaseView view) {
        _view = view;

        // The profile actions are bound to the view here, while the session actions take no
        // arguments and learn their target only through selectionChanged.
        _newProfile = new NewConnectionProfileAction(_view);
        _editProfile = new EditConnectionProfileAction(_view);
        _copyProfile = new CopyConnectionProfileAction(_view);
        _deleteProfile = new DeleteConnectionProfileAction(_view);
        _commit = new Commit();
        _rollback = new Rollback();
        _closeConnection = new CloseConnection();
        _reconnect = new ReconnectConnection();
        _newEditor = new NewSQLEditor();
        
        _newBuilderEditor = new NewQueryBuilderEditor();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.actions.ActionGroup#fillContextMenu(org.eclipse.jface.action.IMenuManager)
     */
    public void fillContextMenu(final IMenuManager menuMgr) {
        // Null means nothing is selected, which leads to the else branch at the end that offers
        // only the new-profile action.
        List treeNodes = getSelectedNodes();
        if (treeNodes != null) {
            // Named markers and separators are added first, so contributions aimed at these ids
            // have anchors; the entries added below are appended after them.
            menuMgr.add(new GroupMarker("top"));
            menuMgr.add(new Separator("refresh"));
            menuMgr.add(new Separator("generate"));
            menuMgr.add(new GroupMarker(Messages.DatabaseActionGroup_0));
            // Only the first selected node decides which menu is built, whatever the other
            // selected nodes are.
            Object firstNode = treeNodes.get(0);

            if (firstNode instanceof IConnectionProfile) {
                // Selected node is a connection profile
                IConnectionProfile profile = (IConnectionProfile) firstNode;
                
                NewConnection openConn;
                
                // The label depends on whether the profile already has an active session: with
                // one, the entry reads as opening another connection.
                if (SQLExplorerPlugin.getDefault().getSessionTreeModel()
                		.hasActiveSession(profile)) {
                    
                    openConn = new NewConnection(profile, Messages.DatabaseActionGroup_open_another_connection);
                }
                else {
                    
                    openConn = new NewConnection(profile, Messages.DatabaseActionGroup_open_connection);
                }
                // The freshly built action is bound to the view before it is added to the menu.
                openConn.init(_view);
                
                menuMgr.add(openConn);
                menuMgr.add(new Separator());
                menuMgr.add(_newProfile);
                menuMgr.add(_editProfile);
                menuMgr.add(_copyProfile);
                menuMgr.add(_deleteProfile);
                

                // The persistent actions are given the current selection each time the menu fills,
                // so their state matches what was clicked; _newProfile is not notified.
                _editProfile.selectionChanged(_editProfile, _view.getTreeViewer().getSelection());
                _copyProfile.selectionChanged(_copyProfile, _view.getTreeViewer().getSelection());
                _deleteProfile.selectionChanged(_deleteProfile, _view.getTreeViewer().getSelection());
            } else if (firstNode instanceof SessionTreeNode) {
               
                menuMgr.add(_reconnect);
                menuMgr.add(_closeConnection);
                menuMgr.add(new Separator());
                
                menuMgr.add(_commit);
                menuMgr.add(_rollback);
                menuMgr.add(new Separator());
                
                // Don't create the MySQL items for non-MySQL sessions
                SessionTreeNode sessionNode = (SessionTreeNode) firstNode;
                MESQLDialect dialect;
                // The dialect comes from the session's JDBC connection and decides whether the
                // MySQL entries appear.
                dialect = TableEditUtil.getDialect(sessionNode.getConnection().getConnection());
                
                // The MySQL block needs both a MySQL dialect and the MySQL capability to be
                // enabled.
                if (dialect.isMySQL() && isMySQLCapabilityEnabled()) {
                    // 3 is used when the metadata call fails. With the minor fallback of 3 this
                    // gives 3.3, which hides every item gated on 4.1 or on version 5.
                    int dbMajorVersion = 3;
                    try {
                        dbMajorVersion = sessionNode.getConnection().getConnection().getMetaData().getDatabaseMajorVersion();
                    } catch (SQLException e) {
                        //Assume default value
                    }
                    
                    int dbMinorVersion = 3;
                    try {
                        dbMinorVersion = sessionNode.getConnection().getConnection().getMetaData().getDatabaseMinorVersion();
                    } catch (SQLException e) {
                        //Assume default value
                    }
                    // True from 4.1 on. For example, 4.0 gives false, 4.1 gives true, and 5.0
                    // gives true because the major version is above 4.
                    boolean biggerFrom41 = (dbMajorVersion > 4 || (dbMajorVersion == 4 && dbMinorVersion > 0));
                    // Items appear in the order they are added, and gated items are simply
                    // skipped. A 4.0 server therefore sees only processlist, open tables, status
                    // and table status.
                    MenuManager subMenu = new MenuManager(Messages.DatabaseActionGroup_mysql_show, "mysqlshow"); 
                    menuMgr.add(subMenu);
                    
                    if (biggerFrom41)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "character set", Messages.DatabaseActionGroup_Character_sets)); 
                    if (biggerFrom41)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "collation", Messages.DatabaseActionGroup_Collations)); 
                    subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "processlist", Messages.DatabaseActionGroup_Processlist)); 
                    
                    if (biggerFrom41)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "full processlist", Messages.DatabaseActionGroup_Full_processlist));  
                    subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "open tables", Messages.DatabaseActionGroup_Open_tables));  
                    subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "status", Messages.DatabaseActionGroup_Status));  
                    // Global status and the information_schema tables are offered only when the
                    // major version is 5 or more.
                    if ( dbMajorVersion >= 5) {
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "global status", Messages.DatabaseActionGroup_Global_status));  
                    }
                    subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "table status", Messages.DatabaseActionGroup_Table_status));  
                    
                    if (biggerFrom41)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "errors", Messages.DatabaseActionGroup_Errors));  
                    if (biggerFrom41)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "warnings", Messages.DatabaseActionGroup_Warnings));  
                    if (dbMajorVersion >= 5)
                        subMenu.add(new MySqlShowDatabaseInfo(sessionNode, "tables from information_schema", Messages.DatabaseActionGroup_Tables_from_INFORMATION_SCHEMA));
                    // Create-database goes into the main menu, not the submenu, and only on this
                    // MySQL path.
                    menuMgr.add(new CreateDatabaseAction(sessionNode));

                    menuMgr.add(new Separator());
                }
                menuMgr.add(_newEditor);              
                menuMgr.add(_newBuilderEditor);
             
                // Each reused session action is given the current selection so its state fits the
                // clicked session.
                _closeConnection.selectionChanged(_closeConnection, _view.getTreeViewer().getSelection());
                _reconnect.selectionChanged(_reconnect, _view.getTreeViewer().getSelection());
                _commit.selectionChanged(_commit, _view.getTreeViewer().getSelection());
                _rollback.selectionChanged(_rollback, _view.getTreeViewer().getSelection());
                _newEditor.selectionChanged(_newEditor, _view.getTreeViewer().getSelection());
                _newBuilderEditor.selectionChanged( _newBuilderEditor, _view.getTreeViewer().getSelection());
            } else if (firstNode instanceof IDatabaseModelElement) {
               
                // Every selected element must be an IDatabaseModelElement, or toArray with this
                // typed array throws ArrayStoreException.
                IDatabaseModelElement[] dbNodes = (IDatabaseModelElement[]) treeNodes
                    .toArray(new IDatabaseModelElement[0]);
                
                // Do nothing if there is no active session
                SessionTreeNode sessionNode;
                // The session is looked up from the first node. Without an active session the
                // method returns, so the menu holds only the markers added above.
                sessionNode = SQLExplorerPlugin.getDefault().getSessionTreeModel()
                .getActiveSession(dbNodes[0]);
				if (sessionNode == null)
				return;
                if (dbNodes[0] instanceof TableNode) {
                    
                    // Only the first selected node is acted on, so the other selected nodes need
                    // not be TableNodes.
                    TableNode[] tableNodes = new TableNode[] { (TableNode) dbNodes[0] };
                    // When isTable is false, the create, edit, drop, delete and refresh entries
                    // are skipped, but the generate submenu below is still built.
                    if (tableNodes[0].isTable()) {
                        
                        menuMgr.add(new NewTableAction(sessionNode, tableNodes[0], _view));
                        menuMgr.add(new NewFKAction(sessionNode, tableNodes[0], _view));
                        menuMgr.add(new NewIndexAction(sessionNode, tableNodes[0], _view));
                        menuMgr.add(new Separator());
                        menuMgr.add(new TableDirectEditInView(sessionNode, tableNodes[0]));
                        menuMgr.add(new Separator());
                        menuMgr.add(new DropTableAction(sessionNode, tableNodes[0], _view));
                        menuMgr.add(new DeleteAllRowsAction(sessionNode, tableNodes[0]));
                        menuMgr.add(new Separator());
                        menuMgr.add(new RefreshTable(_view, tableNodes[0]));
                    }
                    menuMgr.add(new Separator());
                    // The generate submenu always gets select-all; the DDL export entry depends on
                    // the dialect.
                    MenuManager subMenu = new MenuManager(Messages.DatabaseActionGroup_menu_generate, "subgenerate"); 
                    menuMgr.add(subMenu);
                    subMenu.add(new TableSelectAll(sessionNode, tableNodes[0]));

                    MESQLDialect dialect;
                    dialect = TableEditUtil.getDialect(sessionNode.getConnection().getConnection());
                    ITableInfo info = tableNodes[0].getTableInfo();
                    String type = info.getType();
                    // The DDL export is offered only if the dialect reports support for this
                    // table's type string from ITableInfo.
                    boolean haveGenerateDDL = dialect.haveGenerateDDL(type);
                    if (haveGenerateDDL) {
                        subMenu.add(new ExportTableScript(sessionNode, tableNodes[0]));
                    }
                    // The "oracle" marker inside the submenu and the "hibernate" marker in the
                    // main menu are anchors for other contributions.
                    subMenu.add(new GroupMarker("oracle"));
                    menuMgr.add(new Separator());
                    menuMgr.add(new GroupMarker("hibernate"));                    
                } else if (dbNodes[0] instanceof SchemaNode) {
                    
                    SchemaNode schema = (SchemaNode) dbNodes[0];

                    menuMgr.add(new NewTableAction(sessionNode, dbNodes[0], _view));
                    menuMgr.add(new CreateERD(_view, dbNodes[0]));
                    menuMgr.add(new Separator());

                    menuMgr.add(new  RefreshSchema(schema, _view.getTreeViewer()));
                } else if (dbNodes[0] instanceof CatalogNode) {
                    
                    CatalogNode catalog = (CatalogNode) dbNodes[0];
                    Object[] children = catalog.getChildren();
                    // An empty catalog gives a null first child, which suppresses new-table and
                    // ERD. Only a catalog whose first child is not a SchemaNode gets these
                    // entries.
                    Object firstChild = children.length > 0 ? children[0] : null;
                    if (firstChild != null && !(firstChild instanceof SchemaNode)) {
                        menuMgr.add(new NewTableAction(sessionNode, dbNodes[0], _view));
                        menuMgr.add(new CreateERD(_view, dbNodes[0]));
                    }
                   
                    menuMgr.add(new Separator());
                    menuMgr.add(new  RefreshCatalog(catalog, _view.getTreeViewer()));
                } else if (dbNodes[0] instanceof TableObjectTypeNode) {
                  
                    TableObjectTypeNode object = (TableObjectTypeNode) dbNodes[0];
                    // The node's toString is compared with "TABLE", so only that type node offers
                    // new-table.
                    String tableTypeName = "TABLE"; //$NON-NLS-1$
                    if (tableTypeName.equals(object.toString())) {

                        menuMgr.add(new NewTableAction(sessionNode, dbNodes[0], _view));
                    }
                    
                    menuMgr.add(new Separator());
                    menuMgr.add(new  RefreshTableObjectType(object, _view.getTreeViewer()));
                }
                else if (dbNodes[0] instanceof ColumnNode){
                	 //Do nothing
                }

                // No copy name for table type and database nodes
                if (!(dbNodes[0] instanceof TableObjectTypeNode) && !(dbNodes[0] instanceof DatabaseNode)){
                     // Copy-name is added for every other model element, including columns, which
                     // get no other entries.
                     menuMgr.add(new Separator());
                     menuMgr.add(new CopyName(dbNodes[0]));
                }
            }
        } else {
            // With an empty selection the menu offers only the new-profile action.
            menuMgr.add(_newProfile);
        }
    }

    /**
     * @return list of all selected nodes in the tree view
     */
    private List getSelectedNodes() {
    // The selection is assumed to be structured, as a tree viewer's is. The method returns null
    // rather than an empty list when nothing is selected, and callers test for null.
    TreeViewer viewer = _view.getTreeViewer();
    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    if ((selection != null) && (selection.size() > 0))
        return selection.toList();
    return null;
    }

    private static boolean isMySQLCapabilityEnabled() {
        // Under RCP the check is always true. Otherwise the workbench activity with this id must
        // exist and be enabled.
        if (!SQLExplorerPlugin.getDefault().isRcp()) {
            IActivity activity = Util.getWorkbench().getActivitySupport().getActivityManager()
                .getActivity("com.privavik.eclipse.capability.pro.mysql"); //$NON-NLS-1$
            if (activity != null && activity.isEnabled()) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Mirrors the context-menu branching for refresh only. A selection whose first node matches no
     * branch installs nothing.
     */
    public void addGlobalRefreshContributions() {
    	IActionBars actionBars = _view.getViewSite().getActionBars();
    	List selectedTreeNodes = getSelectedNodes();
    	if (selectedTreeNodes != null) {
    		Object firstnode = selectedTreeNodes.get(0);
    		if (firstnode instanceof IDatabaseModelElement) {
    			IDatabaseModelElement[] dbNodes = (IDatabaseModelElement[])selectedTreeNodes.toArray(new IDatabaseModelElement[0]);
    			if (dbNodes[0] instanceof TableNode) {
    				// Unlike the context menu, the whole selection is converted to TableNode[], so
    				// every selected node must be a TableNode here or toArray throws.
    				TableNode[] tableNodes = (TableNode[])selectedTreeNodes.toArray(new TableNode[0]);
    				if (tableNodes[0].isTable()) {
    				    RefreshTable refreshTableAction = new RefreshTable(_view, tableNodes[0]);
    					addRefreshAction(actionBars, refreshTableAction);
    				}
    			} else if (dbNodes[0] instanceof SchemaNode) {
    				SchemaNode schema = (SchemaNode) dbNodes[0];
    				RefreshSchema refreshSchemaAction = new RefreshSchema(schema, _view.getTreeViewer());
    				addRefreshAction(actionBars, refreshSchemaAction);
    			} else if (dbNodes[0] instanceof CatalogNode) {
    				CatalogNode catalog = (CatalogNode) dbNodes[0];
    				RefreshCatalog refreshCatalogAction = new  RefreshCatalog(catalog, _view.getTreeViewer());
    				addRefreshAction(actionBars, refreshCatalogAction);
    			} else if (dbNodes[0] instanceof TableObjectTypeNode) {
    				TableObjectTypeNode object = (TableObjectTypeNode) dbNodes[0];
					RefreshTableObjectType refreshTableTypeAction = new  RefreshTableObjectType(object, _view.getTreeViewer());
    				addRefreshAction(actionBars, refreshTableTypeAction);
    			} else if (dbNodes[0] instanceof AbstractTypeNode) {
    			    // This action is built without the selected node.
    			    RefreshTypeNodeAction refreshTypeNodeAction = new RefreshTypeNodeAction();
    				addRefreshAction(actionBars, refreshTypeNodeAction);
    			}
    		}
    	}
    }

	/**
	 * The action is given the standard REFRESH id and registered as the view's global handler, so
	 * the workbench Refresh command runs it.
	 */
	private void addRefreshAction(IActionBars actionBars, IAction refreshAction) {
		String refreshId = ActionFactory.REFRESH.getId();
		refreshAction.setId(refreshId);
    	actionBars.setGlobalActionHandler(refreshId, refreshAction);
    	// Any earlier item with the refresh id is removed before the new one is added, so repeated
    	// calls leave one entry in the view menu.
    	actionBars.getMenuManager().remove(refreshId);
    	actionBars.getMenuManager().add(refreshAction);
	}
  
}
