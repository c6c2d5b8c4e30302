// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// what a builder is opened on.
package org.eclipse.datatools.sqltools.sqlbuilder.input;

import org.eclipse.datatools.sqltools.sqlbuilder.model.SQLBuilderConnectionInfo;
import org.eclipse.ui.IEditorInput;

public interface ISQLBuilderEditorInput extends IEditorInput {

	SQLBuilderConnectionInfo getConnectionInfo();

	/** The SQL to start with, or null. */
	String getSQL();
}
