// Stand-in for WTP's Java EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.javaee.core;

/** A security role that a module declares. */
public interface SecurityRole extends JavaEEObject {
}
