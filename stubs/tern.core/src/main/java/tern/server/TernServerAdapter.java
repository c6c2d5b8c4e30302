// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a server listener that does nothing by default.
package tern.server;

public class TernServerAdapter implements ITernServerListener {

	public void onStart(ITernServer server) {
	}

	public void onStop(ITernServer server) {
	}
}
