// Stand-in for WTP's J2EE deployment descriptor model (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jst.j2ee.common.J2EEEObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The application element of an EAR's META-INF/application.xml. */
public class Application implements J2EEEObject {
	private final Element element;

	public Application(Element element) {
		this.element = element;
	}

	public List<Module> getModules() {
		List<Module> result = new ArrayList<Module>();
		NodeList modules = element.getElementsByTagNameNS("*", "module");
		if (modules.getLength() == 0) {
			modules = element.getElementsByTagName("module");
		}
		for (int i = 0; i < modules.getLength(); i++) {
			result.add(new Module((Element) modules.item(i)));
		}
		return result;
	}

	/** The module with this URI, or null. The alternate descriptor is not matched. */
	public Module getModule(String uri, String altDD) {
		for (Module m : getModules()) {
			if (uri != null && uri.equals(m.getUri())) {
				return m;
			}
		}
		return null;
	}
}
