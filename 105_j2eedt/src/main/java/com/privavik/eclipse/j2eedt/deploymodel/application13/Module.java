package com.privavik.eclipse.j2eedt.deploymodel.application13;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * A module of application.xml: an EJB jar (ejb) or a web archive with its context root (web).
 * The id is the module project's id, which EARProject uses to map a module back to its project.
 */
public class Module {

	private final String id;
	private final String uri;
	private final String contextRoot;

	/** @param contextRoot null for an EJB module */
	public Module(String id, String uri, String contextRoot) {
		this.id = id;
		this.uri = uri;
		this.contextRoot = contextRoot;
	}

	public String getId() { return id; }
	public String getUri() { return uri; }
	public String getContextRoot() { return contextRoot; }
	public boolean isWebModule() { return contextRoot != null; }

	Element toElement(Namespace ns) {
		Element module = new Element("module", ns);
		if (id != null)
			module.setAttribute("id", id);
		if (isWebModule()) {
			Element web = new Element("web", ns);
			web.addContent(new Element("web-uri", ns).setText(uri));
			web.addContent(new Element("context-root", ns).setText(contextRoot));
			module.addContent(web);
		} else {
			module.addContent(new Element("ejb", ns).setText(uri));
		}
		return module;
	}

	static Module fromElement(Element module, Namespace ns) {
		Element web = module.getChild("web", ns);
		if (web != null)
			return new Module(module.getAttributeValue("id"), web.getChildTextTrim("web-uri", ns), web.getChildTextTrim("context-root", ns));
		return new Module(module.getAttributeValue("id"), module.getChildTextTrim("ejb", ns), null);
	}
}
