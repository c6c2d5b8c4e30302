// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal;

import org.w3c.dom.Element;

/**
 * A dependent-module element: the handle of what is referenced ("module:/resource/<project>/<project>"
 * for a project, "module:/classpath/lib/<path>" for an archive), its archive name and deploy path.
 */
public class ReferencedComponent {
	private final Element element;
	private final String handle;

	ReferencedComponent(Element element) {
		this.element = element;
		this.handle = element.getAttribute("handle");
	}

	public ReferencedComponent(String handle) {
		this.element = null;
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	public String getArchiveName() {
		return element == null ? null : element.getAttribute("archiveName");
	}

	public void setArchiveName(String name) {
		element.setAttribute("archiveName", name);
	}
}
