// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: told when a Tern server starts and stops.
package tern.server;

public interface ITernServerListener {

	void onStart(ITernServer server);

	void onStop(ITernServer server);
}
