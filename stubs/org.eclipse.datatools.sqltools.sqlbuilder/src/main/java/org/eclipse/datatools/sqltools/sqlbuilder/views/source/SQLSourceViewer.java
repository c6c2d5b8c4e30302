// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the text of the statement and whether it changed since it was last parsed.
package org.eclipse.datatools.sqltools.sqlbuilder.views.source;

public class SQLSourceViewer {

	private boolean textChanged;
	private boolean parseRequired;

	public boolean isTextChanged() {
		return textChanged;
	}

	public void setTextChanged(boolean changed) {
		textChanged = changed;
	}

	public boolean isParseRequired() {
		return parseRequired;
	}

	public void setParseRequired(boolean required) {
		parseRequired = required;
	}
}
