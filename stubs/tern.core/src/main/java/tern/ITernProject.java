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

	/** The project's name. */
	default String getName() {
		java.io.File dir = (java.io.File) getAdapter(java.io.File.class);
		return dir != null ? dir.getName() : null;
	}

	/** The repository of the modules the project may use. */
	tern.repository.ITernRepository getRepository();

	/** The script paths whose scripts the server is given; none unless the project names some. */
	default java.util.List<tern.scriptpath.ITernScriptPath> getScriptPaths() {
		return java.util.Collections.emptyList();
	}

	/** The type definitions the project turns on ("libs" of its settings). */
	default com.eclipsesource.json.JsonArray getLibs() {
		return new com.eclipsesource.json.JsonArray();
	}

	/** The plug-ins the project turns on, with their options ("plugins" of its settings). */
	default JsonObject getPlugins() {
		return new JsonObject();
	}

	/** Writes the project's settings. */
	void save() throws java.io.IOException;

	/** The synchronizer of the project's files with its server. */
	ITernFileSynchronizer getFileSynchronizer();

	/** Sends the query on the file to the project's Tern server; the collector gets the results or the error. */
	void request(tern.server.protocol.TernQuery query, ITernFile file, tern.server.protocol.ITernResultsAsyncCollector collector)
			throws java.io.IOException, TernException;

	/** Stops the project's Tern server, so that the next request starts it with the project's new settings. */
	void disposeServer();

	/** The listener is told when the project's server starts and stops. */
	void addServerListener(tern.server.ITernServerListener listener);

	void removeServerListener(tern.server.ITernServerListener listener);
}
