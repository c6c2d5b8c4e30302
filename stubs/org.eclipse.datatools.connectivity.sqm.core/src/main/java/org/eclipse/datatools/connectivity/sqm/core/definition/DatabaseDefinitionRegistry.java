// Stand-in for the Data Tools database definition registry (org.eclipse.datatools.connectivity.sqm.core, not on Maven
// Central): only the members the parts call. The real registry reads the database definition plug-ins (vendor, version,
// SQL model); the host has none, so this plain stand-in knows no database.
package org.eclipse.datatools.connectivity.sqm.core.definition;

import java.sql.Connection;

public class DatabaseDefinitionRegistry {

	/** The definition of that product and version, or null (no definition plug-ins are installed). */
	public DatabaseDefinition getDefinition(String product, String version) {
		return null;
	}

	/** The definition of the connection's database, or null (no definition plug-ins are installed). */
	public DatabaseDefinition recognize(Connection connection) {
		return null;
	}
}
