// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: reads the values of a JSON result, whatever form the host that made it gives it.
package tern.server.protocol;

public interface IJSONObjectHelper {

	Iterable<Object> getList(Object jsonObj, String name);

	/** A position: a number, or the "ch" of a {line, ch} object. */
	Long getCh(Object jsonObj, String name);

	String getText(Object jsonObj, String property);

	boolean getBoolean(Object jsonObj, String name, boolean defaultValue);

	Long getLong(Object jsonObj, String name);
}
