// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: an editable copy of a Tern
// project's settings; commit writes it into the project's .tern-project.
package tern.eclipse.ide.core;

import com.eclipsesource.json.JsonObject;

public interface IWorkingCopy {

	/** The copy's "parseOptions" (the severities of the parser checks), or null when the project sets none. */
	JsonObject getParseOptions();

	/** null drops the project's own parser check settings. */
	void setParseOptions(JsonObject parseOptions);

	/** Writes the copy into the project's settings and saves them. */
	void commit() throws java.io.IOException;
}
