// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): whether a resource is
// excluded from validation. The exclusions are the project settings that the Exclude From Validation action writes
// (project scope, node com.privavik.eclipse.core): validator.Checked lists the excluded paths and validator.Unchecked
// the paths taken back under an excluded folder, both comma-separated and project-relative ("/" for the project).
// The nearest listed path of the resource or of a folder above it decides.
package org.eclipse.wst.validation.internal;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ValidationHelper {

	static final String NODE = "com.privavik.eclipse.core";
	static final String CHECKED = "validator.Checked";
	static final String UNCHECKED = "validator.Unchecked";

	/** Whether the resource is excluded from validation. */
	public boolean isChecked(IResource resource) {
		if (resource == null || resource.getProject() == null) {
			return false;
		}
		IEclipsePreferences node = new ProjectScope(resource.getProject()).getNode(NODE);
		List<String> checked = Arrays.asList(node.get(CHECKED, "").split(","));
		List<String> unchecked = Arrays.asList(node.get(UNCHECKED, "").split(","));
		for (IResource r = resource; r != null; r = r.getParent()) {
			String key = r instanceof IProject ? "/" : r.getProjectRelativePath().toString();
			if (unchecked.contains(key)) {
				return false;
			}
			if (checked.contains(key) || (r instanceof IProject && checked.contains(""))) {
				return true;
			}
			if (r instanceof IProject) {
				break;
			}
		}
		return false;
	}

	/**
	 * Takes up changed exclusions of the project; they are read afresh on every question, so
	 * there is nothing to reload.
	 */
	public void update(IProject project) {
	}
}
