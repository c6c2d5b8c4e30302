package com.privavik.eclipse.j2eedt.deploymodel.application13;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * An EAR's application.xml: display name and modules, written as J2EE 1.3 (DTD) or 1.4 (schema).
 */
public class Application {

	public static final Namespace J2EE14_NS = Namespace.getNamespace("http://java.sun.com/xml/ns/j2ee");

	private String displayName;
	private boolean j2ee14;
	private final List modules = new ArrayList();

	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public boolean isJ2EE14() { return j2ee14; }
	public void setJ2EE14(boolean j2ee14) { this.j2ee14 = j2ee14; }

	public Module[] getModules() {
		return (Module[]) modules.toArray(new Module[modules.size()]);
	}

	public void addModule(Module module) {
		modules.add(module);
	}

	public void removeAllModules() {
		modules.clear();
	}

	/** Removes the modules with this id; returns whether one was removed. */
	public boolean removeModule(String id) {
		boolean removed = false;
		for (Iterator it = modules.iterator(); it.hasNext();) {
			Module m = (Module) it.next();
			if (id != null && id.equals(m.getId())) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	public Document getDocument() {
		Namespace ns = j2ee14 ? J2EE14_NS : Namespace.NO_NAMESPACE;
		Element root = new Element("application", ns);
		Document doc = new Document(root);
		if (j2ee14) {
			Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			root.setAttribute("version", "1.4");
			root.setAttribute("schemaLocation",
					"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/application_1_4.xsd", xsi);
		} else {
			doc.setDocType(new DocType("application", "-//Sun Microsystems, Inc.//DTD J2EE Application 1.3//EN",
					"http://java.sun.com/dtd/application_1_3.dtd"));
		}
		if (displayName != null)
			root.addContent(new Element("display-name", ns).setText(displayName));
		for (Iterator it = modules.iterator(); it.hasNext();)
			root.addContent(((Module) it.next()).toElement(ns));
		return doc;
	}

	public static Application unmarshal(InputStream in) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		builder.setValidation(false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = builder.build(in).getRootElement();
		Namespace ns = root.getNamespace();
		Application app = new Application();
		app.setJ2EE14(J2EE14_NS.equals(ns));
		app.setDisplayName(root.getChildTextTrim("display-name", ns));
		for (Iterator it = root.getChildren("module", ns).iterator(); it.hasNext();)
			app.addModule(Module.fromElement((Element) it.next(), ns));
		return app;
	}
}
