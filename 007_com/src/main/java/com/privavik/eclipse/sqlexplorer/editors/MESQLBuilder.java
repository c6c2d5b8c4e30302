/*
 * SQL builder that supplies its own action-bar contributor when it is hosted in an editor.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import com.privavik.eclipse.sqlexplorer.actions.MESQLBuilderActionBarContributor;

import org.eclipse.datatools.sqltools.sqlbuilder.SQLBuilder;
import org.eclipse.datatools.sqltools.sqlbuilder.actions.SQLBuilderActionBarContributor;
import org.eclipse.ui.IEditorPart;

public class MESQLBuilder extends SQLBuilder {

	private IEditorPart editorPart;

	public MESQLBuilder(IEditorPart ed) {
		super(ed);
		this.editorPart = ed;
	}

	@Override
	public SQLBuilderActionBarContributor getActionBarContributor() {
		// Created lazily and only when there is an editor part; a builder made with null, as the
		// dialog does, gets no contributor here and falls back to the superclass result.
		if (_actionBarContributor == null && editorPart != null) {
			_actionBarContributor = new MESQLBuilderActionBarContributor();
			_actionBarContributor.setActiveSQLBuilder(this);
		}
		return super.getActionBarContributor();
	}

}
