// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: turns the JSON result of a request into what its collector keeps.
package tern.server.protocol;

public interface ITernResultProcessor<T> {

	void process(TernDoc doc, IJSONObjectHelper jsonObjectHelper, Object jsonObject, T collector);
}
