/*
 * Edit policy for the diagram root that turns a dropped table request into commands that add
 * database tables to the diagram. getCommand hands every other request type to the parent policy.
 * For table requests it first has checkValid test the dropped nodes against the diagram's session,
 * database and schema. It then builds one creation command, or a compound of them that reports
 * progress.
 */
package com.privavik.eclipse.erdesigner.policies;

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
    /**
     * Diagram that new tables are added to, and the one every dropped table's session, database
     * and schema is checked against.
     */
    private ERDiagram diagram;
    
    public ERDRootComponentEditPolicy(ERDiagram diagram) {
        // The same request type string is tested in getCommand to pick the table-drop path.
        super("Table Request"); //$NON-NLS-1$
        this.diagram = diagram;
    }
    
    
    public Command getCommand(Request request) {
        
        if (!"Table Request".equals(request.getType())) //$NON-NLS-1$
            return super.getCommand(request);
        else {
            // Requests of this type are cast to ERDTableRequest, and their data is taken as an
            // array of TableNode objects.
            TableDropTargetListener.ERDTableRequest tableRequest = (TableDropTargetListener.ERDTableRequest) request;
            Object[] data = (Object[]) tableRequest.getData();
            // A null command means the drop cannot run; checkValid has already shown the user an
            // error dialog.
            if (!checkValid(data))
                return null;
            // One table is placed at the drop point, converted for the viewport's scroll position.
            // Several tables get no location and run as one compound with data.length progress
            // steps, so 3 dropped tables give 3 steps. An empty array passes checkValid and yields
            // a compound with no commands.
            if (data.length == 1)
                return new ERDTableCreationCommand((TableNode)data[0], diagram, getViewportTranslatedLocation(tableRequest.getLocation()));
            else {
                CompoundCommand command = new ProgressCompoundCommand(
                       Messages.ERDRootComponentEditPolicy_command_name, 
                       Messages.ERDRootComponentEditPolicy_taskname, data.length);
                for (int i = 0; i < data.length; i++) {
                    command.add(new ERDTableCreationCommand((TableNode)data[i], diagram, null));
                }
                return command;
            }
        }
    }
    
    /**
     * Every table must share the diagram's session profile and database. The database is the
     * catalog name or, when there is none, the schema name; it is compared only when the table has
     * one. The schema is compared only when the diagram has one. Checking stops at the first mismatch.
     */
    private boolean checkValid(Object[] tables) {
        String session = diagram.getSession();
        String database = diagram.getDatabase();
        String schema = diagram.getSchema();
        
        for (int i = 0; i < tables.length; i++) {
            TableNode tableNode = (TableNode)tables[i];
            String tableSession = tableNode.getSessionNode().getProfile().getName();
            String tableCatalog = tableNode.getTableInfo().getCatalogName();
            String tableSchema = tableNode.getTableInfo().getSchemaName();
            String tableDatabase = tableCatalog != null ? tableCatalog : tableSchema;
            
            if (!tableSession.equals(session) || (tableDatabase != null && !tableDatabase.equals(database)) || (schema != null && !schema.equals(tableSchema))) {
                // The dialog has no parent shell, and returning here means only one dialog is
                // shown for the first bad table.
                MessageDialog.openError(null, Messages.ERDRootComponentEditPolicy_dialog_error_mistmatch_title, Messages.ERDRootComponentEditPolicy_dialog_error_mistmatch_message);
                return false;
            }
        }

        return true;
    }
}
