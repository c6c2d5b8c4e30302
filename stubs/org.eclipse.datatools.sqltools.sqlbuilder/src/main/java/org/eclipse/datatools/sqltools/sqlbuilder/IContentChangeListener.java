// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// told when the statement of a builder changes.
package org.eclipse.datatools.sqltools.sqlbuilder;

public interface IContentChangeListener {

	void notifyContentChange();
}
