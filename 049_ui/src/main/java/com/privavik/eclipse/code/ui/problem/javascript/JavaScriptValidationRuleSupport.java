/*
 * Keeps one include/exclude filter for each project with the JavaScript nature, built from that
 * project's .jsdtscope file, and uses it to decide whether a .js or .jsx file is covered and may
 * be validated. initialize fills the map for each project returned by getProjects. visit rebuilds
 * a single project's entry when its .jsdtscope file is added or changed. The query methods read
 * the same map, so initialize must have run before any of them is called.
 */
package com.privavik.eclipse.code.ui.problem.javascript;

import com.privavik.eclipse.code.core.languages.CommonValidationFilter;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.problem.AbstractValidationRuleSupport;
import com.privavik.eclipse.code.ui.problem.BuildPathRuleCollector;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class JavaScriptValidationRuleSupport extends AbstractValidationRuleSupport {

	/**
	 * Created eagerly and reached only through getInstance, since the constructor is private.
	 */
	private static JavaScriptValidationRuleSupport instance = new JavaScriptValidationRuleSupport();
	private static final String JAVASCRIPT_NATURE = "org.eclipse.wst.jsdt.core.jsNature";
	private static final String INCLUDE_PATH_FILE = ".settings/.jsdtscope";
	/**
	 * Keyed by project; a project has no entry if it lacks the nature or its nature check threw.
	 */
	private Map<IProject, CommonValidationFilter> filters;

	private JavaScriptValidationRuleSupport() {
	}

	public static JavaScriptValidationRuleSupport getInstance() {
		return instance;
	}

	public boolean isSupporting(IResource resource) {
		if (hasJavaScriptRulesModel(resource) && isJavaScript(resource)) {
			return true;
		}
		return false;
	}

	public boolean isValidationAllowed(IResource resource) {
		// With no filter there are no rules for the project, so validation is not restricted.
		CommonValidationFilter filter = filters.get(resource.getProject());
		if (filter == null) {
			return true;
		}
		return !filter.isExcludedFromValidation(resource);
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		// Only files in open projects are checked; folders and projects fall through to return
		// true so the delta walk keeps descending.
		if (((resource.getType() & IResource.FILE) != 0) && resource.getProject().isOpen()) {
			if ((delta.getKind() == IResourceDelta.CHANGED) || (delta.getKind() == IResourceDelta.ADDED)) {
				String name = resource.getName();
				try {
					if ((name != null) && name.equals(".jsdtscope")
							&& resource.getProject().hasNature(JAVASCRIPT_NATURE)) {
						update(resource.getProject());
						// A rebuilt filter replaces the old entry for the project, and false stops
						// the walk below this file.
						return false;
					}
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		return true;
	}

	protected void initialize() {
		filters = new HashMap<IProject, CommonValidationFilter>();
		for (IProject project : getProjects()) {
			try {
				if (project.hasNature(JAVASCRIPT_NATURE)) {
					update(project);
				}
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

	private void update(IProject project) {
		// Rules come from entries named "classpathentry" in .settings/.jsdtscope.
		BuildPathRuleCollector ruleCollector = new BuildPathRuleCollector(project, project.getFile(INCLUDE_PATH_FILE), "classpathentry");
		filters.put(project, new CommonValidationFilter(ruleCollector.getIncludeRules(), ruleCollector.getExcludeRules()));
	}
	
	private boolean hasJavaScriptRulesModel(IResource resource) {
		IProject project = resource.getProject();
		if (project == null) {
			return false;
		}
		// Both tests give false for a project with no entry, such as one without the JavaScript
		// nature.
		if (filters.isEmpty() || (filters.get(project) == null)) {
			return false;
		}
		return true;
	}

	private boolean isJavaScript(IResource file) {
		if (file instanceof IFile) {
			String fileExtension = file.getFileExtension();
			if (fileExtension == null)
				return false;
			// The comparison is case-sensitive: "app.js" matches, "app.JS" does not.
			if (fileExtension.equals("js") || fileExtension.equals("jsx"))
				return true;
			return false;
		}
		return false;
	}
}
