// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.common.componentcore.internal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The wb-module element of a component file.
 */
public class WorkbenchComponent {
	private final ComponentFile file;
	private final Element module;

	WorkbenchComponent(ComponentFile file, Element module) {
		this.file = file;
		this.module = module;
	}

	public String getName() {
		return module.getAttribute("deploy-name");
	}

	public void setName(String name) {
		module.setAttribute("deploy-name", name);
	}

	/**
	 * The dependent-module elements, as ReferencedComponent objects.
	 */
	public List<ReferencedComponent> getReferencedComponents() {
		List<ReferencedComponent> result = new ArrayList<ReferencedComponent>();
		for (Element e : file.children("dependent-module")) {
			result.add(new ReferencedComponent(e));
		}
		return result;
	}
}
