// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.webapplication;

import org.eclipse.jst.j2ee.common.J2EEEObject;

/** What a servlet entry runs: a servlet class or a JSP file. */
public abstract class WebType implements J2EEEObject {
}
