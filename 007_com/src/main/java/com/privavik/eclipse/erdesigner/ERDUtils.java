/*
 * Builds the XML root for a new diagram file and finds the node in the SQL explorer tree that a
 * diagram reads its tables from. getTableObjectTypeNode(ERDiagram) is the main path. It reuses the
 * node cached on the diagram while that node's connection is open. Otherwise it calls
 * createConnection, which opens the matching profile and prompts for a password when no session is
 * active. It then narrows the result to a schema with getSchemaNode, finds the table-type child
 * and caches it. Each failure on this path shows an error dialog and returns null.
 */
package com.privavik.eclipse.erdesigner;

import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.OpenPasswordConnectDialogAction;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.AbstractSchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.SchemaNode;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;
import com.privavik.eclipse.sqlexplorer.model.TableObjectTypeNode;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;

import java.sql.SQLException;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.jdom.Element;

import y.layout.router.OrthogonalEdgeRouter;

public class ERDUtils {

	/**
	 * For session "s", database "db" and a null schema, the result is ERDiagram version="1.1"
	 * holding a Connection element with session="s" and database="db". The schema attribute is
	 * written only when non-null.
	 */
	public static Element getERDCreationNode(String session, String database, String schema) {
		Element node = new Element("ERDiagram"); //$NON-NLS-1$
		node.setAttribute("version", Double.toString(ERDConstants.version)); //$NON-NLS-1$
		
		Element cNode = new Element("Connection"); //$NON-NLS-1$
		
		cNode.setAttribute("session", session); //$NON-NLS-1$
		cNode.setAttribute("database", database); //$NON-NLS-1$
		
		if (schema != null) {
			cNode.setAttribute("schema", schema); //$NON-NLS-1$
		}
		
		node.addContent(cNode);
		
		return node;
	}
	
	/**
	 * Returns the parent unchanged when it is already a schema or its catalog has no schemas. If
	 * the diagram names no schema, the code takes the schema of the first table listed for the
	 * catalog and saves it on the diagram, so later calls skip that query. Returns null when there
	 * are no tables, reading the metadata fails, or no child schema has exactly that name.
	 */
	public static AbstractSchemaCatalogNode getSchemaNode(AbstractSchemaCatalogNode parent, ERDiagram diagram) {
		if (parent instanceof SchemaNode)
			return parent;
		
		// Any parent that is not a SchemaNode is expected here to be a CatalogNode.
		CatalogNode cnode = (CatalogNode)parent;
		
		if (!cnode.supportsSchema()) {
			return parent;
		}
		
		String schema = diagram.getSchema();
		
		if (schema == null) {
			SQLConnection conn = parent.getSessionNode().getConnection();
			try {
				// The catalog is the parent's name and there is no schema filter. The pattern %
				// matches every table name, and only type TABLE is listed.
				ITableInfo[] rawTableInfos = conn.getSQLMetaData().getTables(parent.getName(), null, "%", new String[] {"TABLE"}); //$NON-NLS-1$ //$NON-NLS-2$
		
				if (rawTableInfos == null || rawTableInfos.length == 0) {
					return null;	//no tables means no ER to build
				}
				
				//use the schema of the first table in the catalog
				schema = rawTableInfos[0].getSchemaName();
				diagram.setSchema(schema);
			} catch (SQLException e) { 
				//we were unable to read the schemas
				return null;
			}
		}
		
		//get the child of the catalog which has the exact name of the schema
		
		Object[] children = cnode.getChildren();
		
		for (int i = 0; i < children.length; i++) {
			IDatabaseModelElement elem = (IDatabaseModelElement)children[i];
			
			if (elem instanceof SchemaNode) {
				if (elem.toString().equals(schema))
					return (SchemaNode)elem;
			}
		}
		
		//no schemas found
		return null;		
	}	
	
	/**
	 * Returns the first table-type child whose label equals the bundle's "TABLE" message, ignoring
	 * case, or null when none matches.
	 */
	public static TableObjectTypeNode getTableObjectTypeNode(AbstractSchemaCatalogNode ascNode) {
		//find the object type node for this asc node
		Object[] children = ascNode.getChildren();
		
		for (int k=0; k < children.length; k++) {
			if (children[k] instanceof TableObjectTypeNode) {
				TableObjectTypeNode parent = (TableObjectTypeNode)children[k];
				if (parent.toString().equalsIgnoreCase(SQLExplorerPlugin.getBundleMessage("TABLE"))) { //$NON-NLS-1$
					return parent;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * A node counts as open only when its parent passes isAscNodeValid and its connection has no
	 * close time. A null node counts as closed.
	 */
	private static boolean isTableObjectTypeNodeOpen(TableObjectTypeNode tableObjectTypeNode) {
		boolean valid = false;
		if (tableObjectTypeNode == null) {
			return valid;
		}
		
		AbstractSchemaCatalogNode ascNode = (AbstractSchemaCatalogNode)tableObjectTypeNode.getParent();
		
		if (isAscNodeValid(ascNode)) {
			SQLConnection conn = ascNode.getSession().getConnection();
			valid =  conn.getTimeClosed() == null;
		}
		
		
		return valid;
	}
	
	/**
	 * Probes the connection with a metadata call. Any exception, including one caused by a missing
	 * session or connection, marks the node as unusable.
	 */
	private static boolean isAscNodeValid(AbstractSchemaCatalogNode ascNode) {
		boolean valid = false;
		if (ascNode == null) {
			return valid;
		}
		
		try {
			SQLConnection conn = ascNode.getSession().getConnection();
			conn.getSQLMetaData().getTableTypes();
			valid = true;
		} catch (Exception e) {
			//the connection cannot be used
		}
		
		return valid;
	}
	
	public static TableObjectTypeNode getTableObjectTypeNode(ERDiagram diagram) {
		TableObjectTypeNode tableObjectTypeNode = diagram.getTableObjectTypeNode();
		if (!isTableObjectTypeNodeOpen(tableObjectTypeNode)) {
			AbstractSchemaCatalogNode ascNode = ERDUtils.createConnection(diagram.getSession(), diagram.getDatabase());
			if (!isAscNodeValid(ascNode)) {
				MessageDialog.openError(null, Messages.ERDUtils_dialog_error_title, Messages.ERDUtils_error_cannot_open_connection);
				diagram.setTableObjectTypeNode(null);
				return null;
			}
			
			// getSchemaNode needs the catalog or schema node just opened, and it may store a
			// chosen schema on the diagram.
			ascNode = ERDUtils.getSchemaNode(ascNode, diagram);
			if (ascNode == null) {
				MessageDialog.openError(null, Messages.ERDUtils_dialog_error_title, Messages.ERDUtils_error_cannot_read_schemas);
				return null;
			}
			
			tableObjectTypeNode = ERDUtils.getTableObjectTypeNode(ascNode);
			// The node is cached even when null. A null node is never open, so the next call
			// repeats the lookup.
			diagram.setTableObjectTypeNode(tableObjectTypeNode);
			
			if (tableObjectTypeNode == null) {
				MessageDialog.openError(null, Messages.ERDUtils_dialog_error_title, Messages.ERDUtils_error_cannot_read_tables);
				return null;
			}
			
			
		}
		return tableObjectTypeNode;
	}
	
	/**
	 * Opens the session's profile if needed and returns the catalog or schema node
	 * of that session whose name equals the given database, or null if none is found.
	 */
	public static AbstractSchemaCatalogNode createConnection(String session, String database) {
		
		// Opening the profile first gives the search below an active session node to find.
		if (!findAndOpenProfile(session))
			return null;
		
		//find the connection node we need to work with
		SessionTreeNode[] sessionTreeNodes = SQLExplorerPlugin.getDefault().getSessionTreeModel().getRoot().getSessionTreeNodes();
		
		int i;
		
		for (i=0; i < sessionTreeNodes.length; i++) {
			SessionTreeNode tempTreeNode = sessionTreeNodes[i];
			if (session.equals(tempTreeNode.getProfile().getName())) {
				break;
			}
		}

		//we didn't find a corresponding connection
		if (i >= sessionTreeNodes.length)
			return null;
		
		SessionTreeNode sessionTreeNode = sessionTreeNodes[i];
		
		// Catalogs are searched before schemas, so a name found in both resolves to the catalog.
		List list = sessionTreeNode.getDatabaseModel().getCatalogs();
		
		for (int j=0; j < list.size(); j++) {
			if (database.equals(((AbstractSchemaCatalogNode)list.get(j)).getName())) {
				return (AbstractSchemaCatalogNode)list.get(j);
			}
		}
		
		list = sessionTreeNode.getDatabaseModel().getSchemas();
		
		for (int j=0; j < list.size(); j++) {
			if (database.equals(((AbstractSchemaCatalogNode)list.get(j)).getName())) {
				return (AbstractSchemaCatalogNode)list.get(j);
			}
		}
		
		return null;
	}
	
	/**
	 * Matches profile names ignoring case and stops at the first match. If that profile already
	 * has an active session, the method returns true at once. Otherwise it runs the password
	 * connect dialog and returns whether a session is active afterwards. When no profile matches,
	 * it shows an error and returns false.
	 */
	public static boolean findAndOpenProfile(String sessionString) {
		//open the session that contains the node
		ConnectionProfile elem;
		SQLExplorerPlugin sqlPlugin = SQLExplorerPlugin.getDefault();	    	
		ConnectionProfileModel profileModel = sqlPlugin.getProfileModel();		
		Object[] elements = profileModel.getElements();
		
		for (int i=0; i < elements.length; i++) {
			elem = (ConnectionProfile)elements[i];
			if (elem.getName().equalsIgnoreCase(sessionString)) {
				if (!sqlPlugin.getSessionTreeModel().hasActiveSession(elem)) {
					DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
			    	IPreferenceStore store =  SQLExplorerPlugin.getDefault().getPreferenceStore();
			        SQLDriverManager driverMgr = SQLExplorerPlugin.getDefault().getSQLDriverManager();
					OpenPasswordConnectDialogAction openDlgAction = new OpenPasswordConnectDialogAction(null, elem, driverModel, store, driverMgr);
					openDlgAction.run();
					
					//did it open okay?
					return sqlPlugin.getSessionTreeModel().hasActiveSession(elem);
				}
				
				//we found the correct profile to use
				return true;
			}
		}
		
		//we could not find a matching profile
		MessageDialog.openError(null, Messages.ERDUtils_dialog_error_profile_not_found_title, Messages.ERDUtils_dialog_error_profile_not_found_message);
		return false;
	}
	
	/**
	 * Keeps routed edges at least 30 apart and 20 away from nodes, with local crossing
	 * minimisation turned on.
	 */
	public static OrthogonalEdgeRouter createOrthogonalEdgeRouter() {
		//create the orthogonal edge router
		OrthogonalEdgeRouter oer = new OrthogonalEdgeRouter();
		oer.setMinimumDistance(30);
		oer.setMinimumDistanceToNode(20);
		oer.setLocalCrossingMinimizationEnabled(true);
		oer.setRoutingStyle((byte) 2);
		oer.setSphereOfAction((byte) 0);
		
		return oer;
	}
}
