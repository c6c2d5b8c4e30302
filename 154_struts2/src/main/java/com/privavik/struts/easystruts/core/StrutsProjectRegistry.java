package com.privavik.struts.easystruts.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

/**
 * The Struts projects of the workspace: one StrutsProject a Struts-enabled project, that is a project with the
 * Easy Struts nature (which Add Struts Capabilities gives it) or whose Struts 1 configuration names a version.
 */
public class StrutsProjectRegistry {

	/** The nature that a project with Struts support has. */
	public static final String EASY_STRUTS_NATURE = "com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"; //$NON-NLS-1$

	private static final StrutsProjectRegistry SINGLETON = new StrutsProjectRegistry();

	private final Map<IProject, StrutsProject> projects = new HashMap<IProject, StrutsProject>();

	public static StrutsProjectRegistry getSingleton() {
		return SINGLETON;
	}

	/** The Struts project of the project; null when the project is closed or not Struts-enabled. */
	public synchronized StrutsProject getStrutsProject(IProject project) {
		if (project == null || !project.isOpen()) {
			projects.remove(project);
			return null;
		}
		StrutsProject strutsProject = projects.get(project);
		if (strutsProject == null)
			strutsProject = new StrutsProject(project);
		if (!isStrutsEnabled(strutsProject)) {
			projects.remove(project);
			return null;
		}
		projects.put(project, strutsProject);
		return strutsProject;
	}

	/** The name of a project's default Struts module. */
	public static final String DEFAULT_MODULE_NAME = StrutsPlugin.DEFAULT_MODULE_NAME;

	/**
	 * The Struts modules of the web project, the default module first: each with the first config file that web.xml
	 * names for it (below the web root). A default module that web.xml names no file for is derived: its file is
	 * WEB-INF/struts-config.xml, and it is listed only with includeDerived.
	 */
	public StrutsModuleRef[] getModuleRefs(IWebProject webProject, boolean includeDerived) {
		List<StrutsModuleRef> refs = new ArrayList<StrutsModuleRef>();
		if (webProject == null)
			return new StrutsModuleRef[0];
		StrutsProject strutsProject = new StrutsProject(webProject.getProject());
		IPath webRoot = webProject.getProject().getFullPath().append(strutsProject.getWebRootPath());
		for (String moduleName : strutsProject.getModuleNames()) {
			String configFile = strutsProject.getModuleConfigFile(moduleName);
			boolean derived = configFile == null;
			if (derived && !includeDerived)
				continue;
			refs.add(new StrutsModuleRef(webProject, moduleName,
					webRoot.append(derived ? "/WEB-INF/struts-config.xml" : configFile), derived)); //$NON-NLS-1$
		}
		return refs.toArray(new StrutsModuleRef[refs.size()]);
	}

	/** After a module was declared in the web project's web.xml: its Struts project is made anew, reading the modules again. */
	public synchronized void registerModules(IWebProject webProject) {
		if (webProject != null)
			projects.remove(webProject.getProject());
	}

	private static boolean isStrutsEnabled(StrutsProject strutsProject) {
		try {
			if (strutsProject.getProject().hasNature(EASY_STRUTS_NATURE))
				return true;
		} catch (CoreException e) {
			// no readable description: the configuration decides
		}
		int version = strutsProject.getStrutsVersion();
		return version >= 0 && version < StrutsProject.STRUTS_2;
	}
}
