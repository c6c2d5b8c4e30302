// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: runs the requests sent to a Tern server.
package tern.server;

public interface ITernServerRequestProcessor {
}
