// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.common;

/** A node of a J2EE (1.4 and earlier) deployment descriptor model. */
public interface J2EEEObject {
}
