/*
 * Rebuilds the owning SQL editor's session combo from the plugin's shared session tree model
 * whenever that model reports a change. The node and event are ignored, so every change causes a
 * full rebuild.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeModelChangedListener;
import com.privavik.eclipse.sqlexplorer.model.SessionTreeNode;

class SQLEditorSessionListener implements SessionTreeModelChangedListener {
	
	SQLEditor editor;
	
	public SQLEditorSessionListener(SQLEditor editor) {
		this.editor = editor;
	}

	
	public void modelChanged(SessionTreeNode node, SessionChangeEvent event) {
		editor.buildCombo(SQLExplorerPlugin.getDefault().getSessionTreeModel());		
	}

}
