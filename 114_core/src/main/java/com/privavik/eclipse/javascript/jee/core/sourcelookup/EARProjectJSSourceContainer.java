package com.privavik.eclipse.javascript.jee.core.sourcelookup;

import com.privavik.eclipse.server.core.debug.UpdatableCompositeSourceContainer;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEModule;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;

/**
 * Source container that consolidates Web modules of one EAR project as defined by the associated {@link IEARProject}.
 * An updatable composite source container that takes care of potential changes in the EAR project structure via a
 * {@link UpdatableCompositeSourceContainer#needsUpdate()} mechanism. Web module associations with this EAR project may 
 * be overridden for debugging purposes via a map that is passed to the constructor that maps the names of the associated
 * {@link IWebProject}s to desiredContext roots within the EAR.
 */
public class EARProjectJSSourceContainer extends UpdatableCompositeSourceContainer{

	/* 
	 * Implementation note: This is the EAR-related equivalent of WebProjectJSSourceContainer.
	 *  TODO: contains code duplicity with WebProjectJSSourceContainer, perhaps a common superclass need to be introduced  
	 */
	
	
	/** An id of this type of containers */
	public static final String TYPE_ID = "com.privavik.eclipse.javascript.jee.core.containerType.earProject";
	
	/** The {@link IEARProject} which is represented by this source container. */
	private IEARProject earProject;
	/** An array of common URL prefixes for resources stored in this EAR. Normally consists of local host and context root of EAR. */
	private String[] urlPrefixes;
    /** A mapping of {@link IWebProject} names of Web modules within this EAR to their desired context roots within the EAR */
    private Map<String, String> contextRoots;
    /** A set of Web modules associated with this EAR. Use to check whether update is needed. */
    private Set<String> cachedModules;
    
    /**
	 * Consolidates Web modules of one EAR project as defined by the associated {@link IEARProject}. 
	 * Web module associations with this EAR project may be overridden for debugging purposes via a map 
	 * that maps the names of the associated {@link IWebProject}s to desired context roots within the EAR.  
	 */
	public EARProjectJSSourceContainer(IEARProject project, String[] urlPrefixes, Map<String,String> contextRoots){
		this.earProject = project;
        // The map and array are copied, so later changes by the caller do not alter this
        // container. A null map is not accepted.
        this.contextRoots = new HashMap<>(contextRoots);
        this.urlPrefixes = urlPrefixes.clone();
	}
	
	@Override
	public String getName() {
		return earProject.getName();
	}
	
	@Override
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
	}

	@Override
	protected ISourceContainer[] createSourceContainers() throws CoreException {
        List<ISourceContainer> result = new ArrayList<>();
		// Only Web modules backed by a workspace project get a container; other module kinds are
		// skipped.
		for (IJEEModule module : earProject.getChildModules(new JEEProjectType[] { JEEProjectType.WEB })) {
            if (!(module instanceof IJEEProjectModule))
                continue;
            IWebProject project = (IWebProject) ((IJEEProjectModule) module).getModuleProject();
            // A context root given in the launch configuration, keyed by Web project name, takes
            // precedence over the module's own CONTEXT_ROOT property.
            String contextRoot = contextRoots.get(project.getName());
            if (contextRoot == null)
            	contextRoot = ((IJEEProjectModule)module).getProperty("CONTEXT_ROOT");
            result.add(new WebProjectJSSourceContainer(project, urlPrefixes, contextRoot));
        }
        return result.toArray(new ISourceContainer[result.size()]);
	}

	@Override
    protected boolean needsUpdate() {
		// The same module filter as createSourceContainers is used, so the check tracks exactly
		// the modules containers are built for.
		Set<String> modules = new HashSet<>();
		for (IJEEModule module : earProject.getChildModules(new JEEProjectType[] { JEEProjectType.WEB })) {
            if (!(module instanceof IJEEProjectModule))
                continue;
            modules.add(((IJEEProjectModule) module).getModuleProject().getName());
        }
		// The first call always reports an update and caches the names. Only the set of names is
		// compared, so a changed context root with the same modules does not trigger one.
		if (cachedModules != null && modules.equals(cachedModules))
			return false;
		cachedModules = modules;
		return true;
    }
}
