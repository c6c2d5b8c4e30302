package com.privavik.eclipse.j2eedt.metadata;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The .mymetadata file of an EAR project of the old J2EE project model: the EAR's id, name,
 * archive and J2EE version, and one project-module child per module.
 */
public class EnterpriseProject {

	public static final String ELEMENT = "enterprise-project";

	private String id;
	private String name;
	private String archive;
	private String j2eeSpec;
	private final List modules = new ArrayList();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getArchive() { return archive; }
	public void setArchive(String archive) { this.archive = archive; }
	public String getJ2EESpec() { return j2eeSpec; }
	public void setJ2EESpec(String j2eeSpec) { this.j2eeSpec = j2eeSpec; }

	public void addProjectModule(ProjectModule module) {
		modules.add(module);
	}

	public void removeProjectModule(int index) {
		modules.remove(index);
	}

	public ProjectModule[] getProjectModules() {
		return (ProjectModule[]) modules.toArray(new ProjectModule[modules.size()]);
	}

	public Element marshalElement() {
		Element e = new Element(ELEMENT);
		ProjectModule.setOptional(e, "id", id);
		ProjectModule.setOptional(e, "name", name);
		ProjectModule.setOptional(e, "archive", archive);
		ProjectModule.setOptional(e, "j2ee-spec", j2eeSpec);
		for (Iterator it = modules.iterator(); it.hasNext();)
			e.addContent(((ProjectModule) it.next()).marshalElement());
		return e;
	}

	public static EnterpriseProject unmarshal(InputStream in) throws Exception {
		Element root = new SAXBuilder().build(in).getRootElement();
		if (!ELEMENT.equals(root.getName()))
			throw new IllegalArgumentException("not an enterprise project: <" + root.getName() + ">");
		EnterpriseProject p = new EnterpriseProject();
		p.setId(root.getAttributeValue("id"));
		p.setName(root.getAttributeValue("name"));
		p.setArchive(root.getAttributeValue("archive"));
		p.setJ2EESpec(root.getAttributeValue("j2ee-spec"));
		for (Iterator it = root.getChildren(ProjectModule.ELEMENT).iterator(); it.hasNext();)
			p.addProjectModule(ProjectModule.unmarshal((Element) it.next()));
		return p;
	}
}
