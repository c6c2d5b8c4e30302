/*
 * Turns a drop of database tables onto the diagram into table-creation commands, after checking
 * that every dropped table belongs to the diagram's session, database and schema. Requests of any
 * other type go to the inherited policy.
 */
package com.privavik.eclipse.erdesigner.policies;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.commands.ERDTableCreationCommand;
import com.privavik.eclipse.erdesigner.model.commands.ProgressCompoundCommand;
import com.privavik.eclipse.erdesigner.model.commands.TableDropTargetListener;
import com.privavik.eclipse.modeling.policy.ModelerRootComponentEditPolicy;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.jface.dialogs.MessageDialog;

public class ERDRootComponentEditPolicy extends ModelerRootComponentEditPolicy {

	private ERDiagram diagram;

	public ERDRootComponentEditPolicy(ERDiagram diagram) {
		super("Table Request");
		this.diagram = diagram;
	}
	
	public Command getCommand(Request request) {
		// The type string must match the one passed to the superclass constructor.
		if(!"Table Request".equals(request.getType())) {
			return super.getCommand(request);
		}
		
		TableDropTargetListener.ERDTableRequest creq = 
			(TableDropTargetListener.ERDTableRequest)request;
		// The request data is expected to be an array of TableNode objects.
		Object[] data=(Object[])creq.getData();
		// Returning null gives no command, so a mismatched drop is refused after the error dialog.
		if (!checkValid(data))
			return null;
		
		// Only a single table is placed at the drop point, translated through the viewport;
		// several tables get a null location each and run as one progress command sized by their
		// count. An empty array passes the check and yields an empty compound command.
		if(data.length==1) {
			return new ERDTableCreationCommand((TableNode)data[0],diagram, 
					getViewportTranslatedLocation(creq.getLocation()));
		}
		else {
			CompoundCommand command=new ProgressCompoundCommand(
					Messages.ERDRootComponentEditPolicy_command_name,
					Messages.ERDRootComponentEditPolicy_taskname, data.length);
			for(int i=0;i<data.length;i++) {
				command.add( new ERDTableCreationCommand((TableNode)data[i],diagram,null));
			}
			return command;
		}
	}
		
	private boolean checkValid(Object[] tables) 
	{
		// compare whether the table is under the same catalog&schema&session 
		// with this diagram
		String session=diagram.getSession();
		String database=diagram.getDatabase();
		String schema=diagram.getSchema();
		for(int i=0;i<tables.length;i++) {
			TableNode tableNode=(TableNode)tables[i];
			String tableSession=tableNode.getSessionNode().getProfile().getName();
			String tableCatalog=tableNode.getTableInfo().getCatalogName();
			String tableSchema=tableNode.getTableInfo().getSchemaName();
			// The catalog name is used when present, otherwise the schema name; it is compared only
			// when the table has one. The schema is compared only when the diagram has one.
			String tableDatabase=Util.isNullOrEmpty(tableCatalog)?tableSchema:tableCatalog;
			// The first mismatching table shows the error dialog and stops the check.
			if(!tableSession.equals(session) ||
			   (tableDatabase!=null && !tableDatabase.equals(database)) ||
			   (schema!=null && !schema.equals(tableSchema))) {
				MessageDialog.openError(null,
						Messages.ERDRootComponentEditPolicy_dialog_error_mistmatch_title, 
						Messages.ERDRootComponentEditPolicy_dialog_error_mistmatch_message);
				return false;
			}
		}
		return true;
	}
}
