/*
 * Turns a JSDT include-path container entry into a tern script path, in one of two modes chosen at
 * construction. If the entry's first path segment is one of three known browser library container
 * ids, the entry maps to a tern module. It then contributes no scripts and instead makes sure that
 * module is enabled in the owner project, scheduling a background job that updates and saves the
 * project when no checked module matches. Otherwise the JSDT container is resolved, and its
 * library and project entries are expanded into script resources through JSDTSrcLibScriptPath and
 * JSDTProjectScriptPath. isInScope always returns false, so resources are never matched against
 * this path directly.
 */
package com.privavik.eclipse.javascript.tern.scriptpath;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.wst.jsdt.core.IIncludePathEntry;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJsGlobalScopeContainer;
import org.eclipse.wst.jsdt.core.JavaScriptCore;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;

import tern.ITernProject;
import tern.TernException;
import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.IScopeContext;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.scriptpath.ITernScriptResource;
import tern.server.ITernModule;
import tern.server.ITernModuleConfigurable;
import tern.server.TernDef;
import tern.server.TernPlugin;
import tern.utils.TernModuleHelper;

public class JSDTContainerScriptPath extends JSDTScriptPath {
	/**
	 * Keyed by container id, the first segment of the entry path; a hit makes the entry
	 * module-backed instead of a resolved container.
	 */
	private static Map<String, ITernModule> id2ternModule = new HashMap<String, ITernModule>();	
	
	static {		
	    id2ternModule.put("org.eclipse.wst.jsdt.launching.JQueryBrowserLibrary", TernDef.jquery);
	    id2ternModule.put("org.eclipse.wst.jsdt.launching.DOJOBrowserLibrary", TernPlugin.dojotoolkit_1_6);
	    id2ternModule.put("org.eclipse.wst.jsdt.launching.YAHOOBrowserLibrary", TernPlugin.yui3);	    
	}
	
	/**
	 * Set only when no module mapping applies and resolution succeeds; stays null after a
	 * JavaScriptModelException.
	 */
	private IJsGlobalScopeContainer container;
	/**
	 * Non-null only for mapped container ids; at most one of module and container is set.
	 */
	private ITernModule module;
	
	/**
	 * Created per instance; it runs TernModuleHelper.update with the mapped module, then saves the
	 * owner project, logging a failed save but reporting OK either way.
	 */
	private Job resetPlugins =  new Job("reset plugins") {
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			TernModuleHelper.update(module, getOwnerProject());
			try {
				getOwnerProject().save();
			} catch (IOException e) {
				JSPlugin.getDefault().log(e);
			}
			return Status.OK_STATUS;
		}
	};
	
	public JSDTContainerScriptPath(ITernProject owner, IJavaScriptProject jsProject, IIncludePathEntry entry) {
		super(owner, entry);		
		
		IPath path = entry.getPath();
		if (path.segmentCount() > 0) {
			module = id2ternModule.get(path.segment(0));
			if (module != null) {
				resetPlugins.setSystem(true);
				// Running under the JS project's scheduling rule keeps the update from overlapping
				// other jobs that hold that rule; setSystem marks it as a system job.
				resetPlugins.setRule(jsProject.getSchedulingRule());
				resetPluginIfNeeded();
				// Returning here skips container resolution, so container stays null for mapped
				// ids.
				return;		
			}
		}
		
		try {
			container = JavaScriptCore.getJsGlobalScopeContainer(path, jsProject);
		} catch (JavaScriptModelException e) {
			JSPlugin.getDefault().log(e);
		}
	}

	
	private void resetPluginIfNeeded() {
		List<ITernModule> modules = new ArrayList<ITernModule>();
		try {
			// If any of these three steps throws TernException, the error is logged and modules
			// keeps its last assigned value, possibly the empty list, in which case the loop finds
			// no match and the job is scheduled.
			modules = new ArrayList<ITernModule>(Arrays.asList(ownerProject.getRepository().getModules()));
			modules = TernModuleHelper.groupByType(modules);
			modules = TernCorePlugin.getTernRepositoryManager().getCheckedModules((IIDETernProject) ownerProject, modules);
		} catch (TernException e) {
			JSPlugin.getDefault().log(e);
		}
		
		String type = module.getType();
		
		for (ITernModule mod : modules) {
			// Configurable modules are unwrapped so the comparison uses the underlying module's
			// types.
			if (mod instanceof ITernModuleConfigurable) {
				mod = ((ITernModuleConfigurable) mod).getWrappedModule();
			}
			// A match needs both the same module type and an equal type string; a checked module
			// with a different type string does not count and the update proceeds.
			if (mod.getModuleType() == module.getModuleType() && type.equals(mod.getType())) {
				// type unchanged. skip update
				return;
			}
		}
		
		resetPlugins.schedule();
	}


	@Override
	public boolean isInScope(IResource resource, IScopeContext context) {
		return false;
	}
	
	@Override
	public boolean isExported() {
		return entry.isExported();
	}

	@Override
	public List<ITernScriptResource> getScriptResources() {
		List<ITernScriptResource> result = new ArrayList<ITernScriptResource>();
		if (module != null) {
			// Module-backed entries contribute no script resources; the call only re-checks that
			// the module is enabled, and an empty list is returned.
			resetPluginIfNeeded();
		} else if (container != null) {			
			for (IIncludePathEntry entry : container.getIncludepathEntries()) {
				// Only library and project entries are expanded; entries of any other kind are
				// ignored.
				switch (entry.getEntryKind()) { 
					case IIncludePathEntry.CPE_LIBRARY :
						JSDTScriptPath scriptPath = new JSDTSrcLibScriptPath(ownerProject, entry);
						result.addAll(scriptPath.getScriptResources());
						break;
					case IIncludePathEntry.CPE_PROJECT :
						try {
							// A CoreException while building the project path drops just that
							// entry and the loop continues.
							scriptPath = new JSDTProjectScriptPath(ownerProject, entry);
							result.addAll(scriptPath.getScriptResources());
						} catch (CoreException e) {
							// referenced project is skipped
						}
						break;
				}
			}
		}
		return result;
	}

	@Override
	public String getLabel() {
		// Falls back to the raw entry path when no container was resolved, as for module-backed
		// entries.
		String description = container != null ? container.getDescription() : entry.getPath().toString();
		return MessageFormat.format("{0} (Container)", description);
	}
	

}
