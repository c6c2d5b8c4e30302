// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.componentcore.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;

/** The component of an enterprise application project. */
public class EARVirtualComponent extends VirtualComponent {
	public EARVirtualComponent(IProject project) {
		super(project);
	}
}
