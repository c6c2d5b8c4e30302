// Stand-in for the Data Tools database recognizer (org.eclipse.datatools.connectivity.sqm.core, not on Maven Central):
// tells the definition of the database behind a JDBC connection.
package org.eclipse.datatools.connectivity.sqm.core.definition;

import java.sql.Connection;

public interface IDatabaseRecognizer {

	/** The definition for the connection's database, or null when this recognizer does not know it. */
	DatabaseDefinition recognize(Connection connection);
}
