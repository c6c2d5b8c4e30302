package com.privavik.eclipse.j2eedt.metadata;

import com.privavik.eclipse.j2eedt.metadata.types.ProjectModuleTypeType;

import org.jdom.Element;

/**
 * One project module of the old J2EE project model's .mymetadata file: a web or EJB project with
 * its id, and for a web module its context root and web root folder. It is the root element of a
 * web or EJB project's own .mymetadata and a child of an EAR's (EnterpriseProject).
 */
public class ProjectModule {

	public static final String ELEMENT = "project-module";

	private String name;
	private String id;
	private ProjectModuleTypeType type = ProjectModuleTypeType.WEB;
	private String contextRoot;
	private String webRoot;

	public ProjectModule() {
	}

	public ProjectModule(String name, String id, ProjectModuleTypeType type, String contextRoot) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.contextRoot = contextRoot;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public ProjectModuleTypeType getType() { return type; }
	public void setType(ProjectModuleTypeType type) { this.type = type; }
	public String getContextRoot() { return contextRoot; }
	public void setContextRoot(String contextRoot) { this.contextRoot = contextRoot; }
	public String getWebRoot() { return webRoot; }
	public void setWebRoot(String webRoot) { this.webRoot = webRoot; }

	public Element marshalElement() {
		Element e = new Element(ELEMENT);
		e.setAttribute("type", type == ProjectModuleTypeType.EJB ? "EJB" : "WEB");
		setOptional(e, "name", name);
		setOptional(e, "id", id);
		setOptional(e, "context-root", contextRoot);
		setOptional(e, "webrootdir", webRoot);
		return e;
	}

	/** The type is EJB only when the attribute says so; anything else is a web module. */
	public static ProjectModule unmarshal(Element e) {
		ProjectModule m = new ProjectModule(e.getAttributeValue("name"), e.getAttributeValue("id"),
				"EJB".equals(e.getAttributeValue("type")) ? ProjectModuleTypeType.EJB : ProjectModuleTypeType.WEB,
				e.getAttributeValue("context-root"));
		m.setWebRoot(e.getAttributeValue("webrootdir"));
		return m;
	}

	static void setOptional(Element e, String attribute, String value) {
		if (value != null)
			e.setAttribute(attribute, value);
	}
}
