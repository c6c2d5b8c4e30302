// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a Tern project (a folder with its .tern-project settings).
package tern;

import com.eclipsesource.json.JsonObject;

public interface ITernProject {

	/** The Tern file for a workspace file, a java.io.File or a name relative to the project; null for other objects. */
	ITernFile getFile(Object fileObject);

	EcmaVersion getEcmaVersion();

	/** The "parseOptions" object of the project settings, or null. */
	JsonObject getParseOptions();

	@SuppressWarnings("rawtypes")
	Object getAdapter(Class adapter);

	/** The synchronizer of the project's files with its server. */
	ITernFileSynchronizer getFileSynchronizer();

	/** Sends the query on the file to the project's Tern server; the collector gets the results or the error. */
	void request(tern.server.protocol.TernQuery query, ITernFile file, tern.server.protocol.ITernResultsAsyncCollector collector)
			throws java.io.IOException, TernException;
}
