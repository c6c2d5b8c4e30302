package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import com.privavik.eclipse.j2eedt.core.IJEEModule;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.javascript.jee.core.debug.JSJEEDebugUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

/**
 * Wrapper class for a Web module source container {@link WebProjectModuleJSSourceContainer} that links the associated properties (i.e. JS base path within content 
 * folder and root URL) to an {@link IWebProject}. Automatically updates any contained Web fragments or Utility modules based on the {@link IWebProject} contents.  
 */
public class WebProjectJSSourceContainer extends WebProjectModuleJSSourceContainer{

	/** An id of this type of containers */
	public static final String TYPE_ID = "com.privavik.eclipse.javascript.jee.core.containerType.webProject";
	
	/** A set of {@link IJEEModule} names related to this web project at the time of the last update check. */
	private Set<String> cachedModules;
	
	public WebProjectJSSourceContainer(IWebProject project, String[] urlHostPrefixes, String contextRoot) {
		// note: we override getRootResourcesFolder(), we may not use given context root (ear/xyz/context-root)
		super(project, createUrlPrefixes(project, urlHostPrefixes, contextRoot));
	}

	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

	/**
	 * Returns ROOT folder or context root of this web project as mapped in sever configuration.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	protected IVirtualFolder getRootResourcesFolder() {
		// The project's root folder is used whatever context root the URL prefixes carry.
		return project.getRootFolder();
	}
	
	@Override
	protected void createSourceContainers(List<ISourceContainer> list) throws CoreException {
		super.createSourceContainers(list);
		
        // Web fragment, EJB and utility modules share this project's prefixes, which already
        // include the context root, so their resources resolve under the same URLs.
        for (IJEEModule module : project.getChildModules(new JEEProjectType[] { JEEProjectType.WEB_FRAGMENT, JEEProjectType.EJB, JEEProjectType.UTILITY })) {
            if (!(module instanceof IJEEProjectModule))
                continue;
            list.add(new WebProjectModuleJSSourceContainer(((IJEEProjectModule) module).getModuleProject(), this.urlPrefixes));
        }
	}
	
	/**
	 * Returns <code>true</code> whenever this web project contains a different set of relevant modules.
	 */
	@Override
	protected boolean needsUpdate() {
		Set<String> modules = new HashSet<>();
		// This type list must match the one in createSourceContainers, or module changes would go
		// unnoticed. The first call always reports an update.
		for (IJEEModule module : project.getChildModules(new JEEProjectType[] { JEEProjectType.WEB_FRAGMENT, JEEProjectType.EJB, JEEProjectType.UTILITY })) {
            if (!(module instanceof IJEEProjectModule))
                continue;
            modules.add(((IJEEProjectModule) module).getModuleProject().getName());
        }
		if (cachedModules != null && modules.equals(cachedModules))
			return false;
		cachedModules = modules;
		return true;
	}

	private static String[] createUrlPrefixes(IWebProject project, String[] urlHostPrefixes, String contextRoot) {
        String[] result = new String[urlHostPrefixes.length];
        if (contextRoot == null)
        	contextRoot = project.getContextRoot();
        contextRoot = JSJEEDebugUtils.trimSlashes(contextRoot);
        for (int i = 0; i < urlHostPrefixes.length; i++) {
            String prefix = urlHostPrefixes[i];
            if (!prefix.endsWith("/"))
                prefix += "/";
            result[i] = prefix;
            if (!contextRoot.isEmpty())
            	result[i] += contextRoot + "/";
        }
        return result;
    }
}
