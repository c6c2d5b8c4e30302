// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.core;

/** A node of a Java EE 5+ deployment descriptor model. */
public interface JavaEEObject {
}
