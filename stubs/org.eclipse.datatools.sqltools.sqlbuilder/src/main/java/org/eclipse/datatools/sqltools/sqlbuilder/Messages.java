// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// the builder's texts.
package org.eclipse.datatools.sqltools.sqlbuilder;

public class Messages {
	public static String SQLQueryBuilderDialogParseFailOnOpenAskUserTitle = "SQL Query Builder"; //$NON-NLS-1$
	public static String SQLQueryBuilderDialogParseFailOnOpenAskUserMessage = "The statement could not be loaded into the builder. Open the builder anyway?"; //$NON-NLS-1$
	public static String ParameterMarkers_title = "Parameter Value"; //$NON-NLS-1$
	public static String ParameterMarkers_message = "Value of parameter {0}:"; //$NON-NLS-1$
}
