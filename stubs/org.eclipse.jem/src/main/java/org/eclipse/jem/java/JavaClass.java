// Stand-in for the Java model of the Java EMF model tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jem.java;

/** A Java class named by its qualified name. */
public interface JavaClass {
	String getQualifiedName();
}
