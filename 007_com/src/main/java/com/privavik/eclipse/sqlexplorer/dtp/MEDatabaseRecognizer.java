/*
 * Lets DTP's definition registry recognize any JDBC connection by reading its product name and
 * version through TableEditUtil and asking that same registry for the definition registered under
 * that pair.
 */
package com.privavik.eclipse.sqlexplorer.dtp;

import com.privavik.eclipse.sqlexplorer.edittable.TableEditUtil;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinitionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.definition.IDatabaseRecognizer;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;

@SuppressWarnings("restriction")
public class MEDatabaseRecognizer implements IDatabaseRecognizer {

	public MEDatabaseRecognizer() {
	}

	public DatabaseDefinition recognize(Connection connection) {
		DatabaseDefinitionRegistry defRegistry = RDBCorePlugin.getDefault()
				.getDatabaseDefinitionRegistry();
		
		String[] productVersion = TableEditUtil.getDTPProductVersion(connection);
		// Index 0 is the product and index 1 the version; the result is whatever the registry
		// holds for that pair.
		return defRegistry.getDefinition(productVersion[0], productVersion[1]);
	}

}
