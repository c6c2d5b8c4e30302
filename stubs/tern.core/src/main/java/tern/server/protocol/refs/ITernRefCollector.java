// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: collects the references of a "refs" query, one call a reference.
package tern.server.protocol.refs;

public interface ITernRefCollector {

	/** A reference to the element in the file, from start to end (offsets). */
	void setDefinition(String file, Long start, Long end);
}
