// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a Tern server (the node.js engine), with the members the IDE code calls.
package tern.server;

public interface ITernServer {

	void setLoadingLocalPlugins(boolean loadingLocalPlugins);

	void addServerListener(ITernServerListener listener);

	void removeServerListener(ITernServerListener listener);

	void setRequestProcessor(ITernServerRequestProcessor processor);

	void dispose();

	boolean isDisposed();

	/** The synchronizer that keeps this server's copy of its project's files; a server with no project has none. */
	default tern.ITernFileSynchronizer getFileSynchronizer() {
		return null;
	}
}
