/*
 * Offers the visual query builder in two modes, chosen by whether an SQL editor has been set.
 * Without an editor, run opens the query builder editor on the current session. With one, it opens
 * the builder dialog seeded with the editor's selected text, and the SQL the dialog returns
 * replaces the editor's selection. The session and the editor are supplied through setters before
 * run.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;
import com.privavik.eclipse.sqlexplorer.editors.MESQLBuilderDialog;
import com.privavik.eclipse.sqlexplorer.editors.MESQLBuilderEditorInput;
import com.privavik.eclipse.sqlexplorer.editors.SQLEditor;
import com.privavik.eclipse.sqlexplorer.model.ISession;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.custom.StyledText;

public class NewQueryBuilderEditor extends NewSQLEditor {
	
    private static final ImageDescriptor BUILDER_IMAGE = ImageDescriptor
	    .createFromURL(SQLExplorerImages.getBuilderIcon());
    private static final String QUERY_BUILDER_ID = "com.privavik.eclipse.sqlexplorer.editor.QueryBuilder"; //$NON-NLS-1$
    private static final String EDITOR_TEXT = "New Visual SQL Query Editor"; //$NON-NLS-1$
    private SQLEditor editor;
    
	public NewQueryBuilderEditor() {
        super();
        setText(EDITOR_TEXT);
    }
	
	public String getToolTipText(){
		return EDITOR_TEXT;
	}
	
	public void setSession(ISession session){
		// _session is the protected field inherited from NewSQLEditor, which the inherited
		// selectionChanged can also overwrite.
		this._session = session;
	}
	
	public void setEditor(SQLEditor editor){
		this.editor = editor;
	}
	
	public void run(){
		if(editor == null){
			MESQLBuilderEditorInput input = new MESQLBuilderEditorInput(_session,null);
			EditorUtil.openEditor(input, QUERY_BUILDER_ID);
		}
		else{
			StyledText textWidget = editor.getSQLTextViewer()
            .getTextWidget();
			String sql = textWidget.getSelectionText();
			
			// An empty selection becomes null, so the dialog starts with no SQL rather than an
			// empty string.
			if (Util.isNullOrEmpty(sql)) {
				sql = null;
			}
			MESQLBuilderDialog dlg = new MESQLBuilderDialog(editor.getSite().getShell(),sql,_session);
			String rSQL = dlg.load();
			// Nothing is inserted when the dialog returns null or empty text; otherwise the text
			// is trimmed, so "  select 1\n" is inserted as "select 1".
			if(!Util.isNullOrEmpty(rSQL)){
				textWidget.insert(rSQL.trim());
			}
		}
		
	}
	/* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return BUILDER_IMAGE;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IAction#getHoverImageDescriptor()
     */
    public ImageDescriptor getHoverImageDescriptor() {
        return BUILDER_IMAGE;
    }
}
