package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.deploymodel.application13.Application;
import com.privavik.eclipse.j2eedt.deploymodel.application13.Module;

/**
 * Keeps an EAR project's application.xml model in step with its modules: an EJB project becomes
 * an ejb module (name.jar), a web module a web module (name.war) at its context root. The module
 * id is the project id.
 */
public class JDOMEARDeploymentDescriptorManager {

	private final Application application;

	public JDOMEARDeploymentDescriptorManager(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public void setDisplayName(String name) {
		application.setDisplayName(name);
	}

	public void setIsJ2EESpec14(boolean j2ee14) {
		application.setJ2EE14(j2ee14);
	}

	/** Nothing is left to compute before writing: the model is kept current by each change. */
	public void prepareForMarshal() {
	}

	public void setDependentProjects(IJ2EEProjectModule[] modules) {
		application.removeAllModules();
		for (int i = 0; i < modules.length; i++)
			addModule(modules[i]);
	}

	public void addModule(IJ2EEProject project) {
		if (project.getProjectType() == 5) {
			WebProjectModule web = (WebProjectModule) project;
			application.addModule(new Module(web.getId(), web.getName() + ".war", web.getContextRoot()));
		} else if (project.getProjectType() == 3) {
			application.addModule(new Module(project.getId(), project.getName() + ".jar", null));
		}
	}

	public void removeModule(IJ2EEProject project) {
		application.removeModule(project.getId());
	}

	/** A context root matches with or without its leading slash; null when no web module has it. */
	public Module findWebModuleForContext(String contextRoot) {
		if (contextRoot == null)
			return null;
		String wanted = contextRoot.startsWith("/") ? contextRoot.substring(1) : contextRoot;
		Module[] modules = application.getModules();
		for (int i = 0; i < modules.length; i++) {
			String root = modules[i].getContextRoot();
			if (root == null)
				continue;
			if ((root.startsWith("/") ? root.substring(1) : root).equals(wanted))
				return modules[i];
		}
		return null;
	}
}
