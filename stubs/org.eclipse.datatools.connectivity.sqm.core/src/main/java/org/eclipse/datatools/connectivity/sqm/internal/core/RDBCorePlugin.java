// Stand-in for the Data Tools SQL model core plug-in (org.eclipse.datatools.connectivity.sqm.core, not on Maven
// Central): only the members the parts call. Holds the database definition registry.
package org.eclipse.datatools.connectivity.sqm.internal.core;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinitionRegistry;

public class RDBCorePlugin {

	private static final RDBCorePlugin INSTANCE = new RDBCorePlugin();

	private final DatabaseDefinitionRegistry registry = new DatabaseDefinitionRegistry();

	public static RDBCorePlugin getDefault() {
		return INSTANCE;
	}

	public DatabaseDefinitionRegistry getDatabaseDefinitionRegistry() {
		return registry;
	}
}
