/*
 * Decides, for each workspace resource, whether syntax validation may run, using rules gathered
 * from tsconfig files by a TSConfigValidationFilter. One shared instance holds the current filter.
 * initialize builds it, and visit rebuilds it when a tsconfig file is added, removed or changed in
 * an open project. isSupporting accepts a TypeScript or JavaScript file only when its project has
 * at least one rule. isValidationAllowed negates the filter's exclusion check.
 */
package com.privavik.eclipse.code.ui.problem.tsconfig;

import com.privavik.eclipse.code.ui.problem.AbstractValidationRuleSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * Calculates whether particular resource should be excluded from syntax validation
 * process or not based on the rules from tsconfig files 
 * 
 * */
public class TSConfigValidationRuleSupport extends AbstractValidationRuleSupport {

	private static TSConfigValidationRuleSupport instance = new TSConfigValidationRuleSupport();
	TSConfigValidationFilter filter;

	private TSConfigValidationRuleSupport() {
	}

	public static TSConfigValidationRuleSupport getInstance() {
		return instance;
	}

	@Override
	public boolean isSupporting(IResource resource) {
		if (hasTSConfigModel(resource) && isTypescript(resource)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isValidationAllowed(IResource resource) {
		// Until initialize has built a filter, every resource is allowed.
		if (filter == null) {
			return true;
		}
		return !filter.isExcludedFromValidation(resource);
	}

	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		//react only on added, removed or changed tsconfig files, ignoring marker-only changes
		if ((resource.getType() & IResource.FILE) != 0 && resource.getProject().isOpen()
				&& (delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED
						|| (delta.getKind() == IResourceDelta.CHANGED && delta.getFlags() != 0
								&& delta.getFlags() != IResourceDelta.MARKERS))) {
			String name = resource.getName();
			// Matches names such as tsconfig.json or tsconfig.app.json, case-sensitively.
			if (name != null && name.startsWith("tsconfig.") && name.endsWith(".json")) {
				update(resource.getProject(), delta.getKind());
			}
		}
		// Returning true lets the visitor descend into child deltas, where tsconfig files sit
		// below their folders.
		return true;
	}

	@Override
	protected void initialize() {
		filter = new TSConfigValidationFilter();
	}

	private void update(IProject project, int tsConfigFileEventKind) {
		//just create filter from scratch on changes in tsconfig files
		filter = new TSConfigValidationFilter();
	}

	private boolean hasTSConfigModel(IResource resource) {
		IProject project = resource.getProject();
		if (project == null)
			return false;
		// A project counts only if the collected map holds a non-empty rule set for it.
		if (filter.getRules() == null || !filter.getRules().keySet().contains(project)
				|| filter.getRules().get(project).isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean isTypescript(IResource file) {
		if (file instanceof IFile) {
			String fileExtension = file.getFileExtension();
			if (fileExtension == null)
				return false;
			// The comparison is case-sensitive, so a file named a.TS is not treated as TypeScript.
			if (!fileExtension.equals("ts") && !fileExtension.equals("tsx")
					&& !fileExtension.equals("js") && !fileExtension.equals("jsx")) {
				return false;
			}
			return true;
		}
		return false;
	}

}
