/*
 * Generates the DDL script of one table and shows it in a new SQL editor. run takes the table's
 * catalog, schema, simple name and type from the node and asks the dialect chosen for the
 * session's JDBC connection for the script. It then opens an editor bound to the same session and
 * fills it with that text. Any failure along the way, including opening the editor, ends in an
 * error dialog instead of an exception.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditorInput;
import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;
import com.privavik.eclipse.sqlexplorer.model.ISession;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.sqldialect.DDLInfo;

import java.sql.Connection;

import net.sourceforge.dorlaria.fw.sql.ITableInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ExportTableScript extends Action {
	/**
	 * Static, so every instance shares one descriptor, which serves as both the normal and the
	 * hover image.
	 */
	private static final ImageDescriptor EXPORT_IMAGE = ImageDescriptor.createFromURL(SQLExplorerImages.getExportTableIcon());
	
	private ISession _session;
	private TableNode _node;
	
	public ExportTableScript(ISession session, TableNode tableNode) {
		_session = session;
		_node = tableNode;
	}
	
	public void run() {
		ITableInfo ti = _node.getTableInfo();
		
		Connection connection = _session.getConnection().getConnection();
		DDLInfo info = new DDLInfo(ti.getCatalogName(), ti.getSchemaName(), ti.getSimpleName(), ti.getType());
		// The "quotenames" preference decides whether the dialect quotes identifiers; under JFace
		// preference store rules a key that was never set reads as false.
		boolean useQuote = SQLExplorerPlugin.getDefault().getPreferenceStore().getBoolean("quotenames");
		info.setUseQuote(useQuote);
		
		try {
			String sql = TableEditUtil.getDialect(connection).getSimpleDDL(connection, info);
			
			// The value from getNextElement is formatted into the editor's name.
			SQLEditorInput input = new SQLEditorInput(Messages.format(Messages.ExportTableScript_editor_input_name, SQLExplorerPlugin.getDefault().getNextElement()));
			input.setSession(_session);
			
			IWorkbenchPage page = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			SQLEditor editorPart = (SQLEditor) page.openEditor(input, "com.privavik.eclipse.sqlexplorer.editors.SQLEditor");
			editorPart.setText(sql);
		} catch (Throwable e) {
			String message = e.getMessage();
			MessageDialog.openError(getShell(), Messages.ExportTableScript_error_generate_ddl_title, message);
		}
	}
	
	private Shell getShell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
	
	public String getText() {
		return Messages.ExportTableScript_text;
	}
	
	public ImageDescriptor getHoverImageDescriptor() {
		return EXPORT_IMAGE;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return EXPORT_IMAGE;
	}
	
}
