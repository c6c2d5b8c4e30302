// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a server listener that is also told when a request to the server times out.
package tern.server;

public interface ITernServerListenerExt extends ITernServerListener {

	void onTimeout(ITernServer server);
}
