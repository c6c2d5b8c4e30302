// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): a project's saved validator settings: the exclude groups of each validator, kept in the project's preferences
// (.settings/org.eclipse.wst.validation.prefs), which the validation builder honours.
package org.eclipse.wst.validation.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.eclipse.wst.validation.internal.model.FilterRule;
import org.eclipse.wst.validation.internal.model.ProjectPreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ValPrefManagerProject {

	private static final String QUALIFIER = "org.eclipse.wst.validation";
	private static final String EXCLUDES = ".excludes";

	private final IProject project;

	public ValPrefManagerProject(IProject project) {
		this.project = project;
	}

	private IEclipsePreferences node() {
		return new ProjectScope(project).getNode(QUALIFIER);
	}

	/**
	 * Saves the exclude rules of each validator that the extension does not declare itself, one group a line, each
	 * rule as "type,caseSensitive,pattern" and rules split by ';'.
	 */
	public void savePreferences(ProjectPreferences pp, ValidatorMutable[] validators) {
		IEclipsePreferences node = node();
		for (ValidatorMutable v : validators) {
			StringBuilder sb = new StringBuilder();
			for (FilterGroup group : v.getGroups()) {
				if (!group.isExclude()) {
					continue;
				}
				StringBuilder line = new StringBuilder();
				for (FilterRule rule : group.getRules()) {
					if (rule instanceof FilterRule.File) {
						FilterRule.File f = (FilterRule.File) rule;
						if (line.length() > 0) {
							line.append(';');
						}
						line.append(f.getFileType()).append(',').append(f.isCaseSensitive()).append(',').append(f.getPattern());
					}
				}
				sb.append(line).append('\n');
			}
			node.put(v.getId() + EXCLUDES, sb.toString());
		}
		try {
			node.flush();
		} catch (BackingStoreException e) {
			Platform.getLog(ValPrefManagerProject.class).error("Could not save the validation settings of " + project.getName(), e);
		}
	}

	/** The exclude groups saved for the validator, or null when none were saved. */
	List<FilterGroup> savedExcludes(String validatorId) {
		String saved = node().get(validatorId + EXCLUDES, null);
		if (saved == null) {
			return null;
		}
		List<FilterGroup> groups = new ArrayList<FilterGroup>();
		for (String line : saved.split("\n")) {
			List<FilterRule> rules = new ArrayList<FilterRule>();
			for (String r : line.split(";")) {
				String[] parts = r.split(",", 3);
				if (parts.length == 3) {
					rules.add(FilterRule.createFile(parts[2], Boolean.parseBoolean(parts[1]), Integer.parseInt(parts[0])));
				}
			}
			if (!rules.isEmpty()) {
				groups.add(FilterGroup.create(true, rules.toArray(new FilterRule[rules.size()])));
			}
		}
		return groups;
	}

	/** The validator with its exclude groups replaced by those the project saved, if it saved any. */
	public Validator withSavedGroups(Validator validator) {
		List<FilterGroup> saved = savedExcludes(validator.getId());
		if (saved == null) {
			return validator;
		}
		List<FilterGroup> groups = new ArrayList<FilterGroup>();
		for (FilterGroup g : Arrays.asList(validator.getGroups())) {
			if (!g.isExclude()) {
				groups.add(g);
			}
		}
		groups.addAll(saved);
		return new Validator(validator.getId(), validator.getName(), groups) {
		};
	}

	/** Whether a saved exclude rule of the validator takes the file at this project-relative path. */
	public boolean isExcluded(String validatorId, String projectRelativePath) {
		List<FilterGroup> saved = savedExcludes(validatorId);
		if (saved != null) {
			for (FilterGroup g : saved) {
				if (g.matches(projectRelativePath)) {
					return true;
				}
			}
		}
		return false;
	}
}
