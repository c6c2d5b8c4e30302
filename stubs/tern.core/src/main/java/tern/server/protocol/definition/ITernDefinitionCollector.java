// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: collects where a "definition" query found the element defined.
package tern.server.protocol.definition;

public interface ITernDefinitionCollector {

	/** The file (its name in the project) and range of the definition. */
	void setDefinition(String file, Long start, Long end);
}
