/*
 * Adds the selected folder, as a project-relative path, to the exclude filters of the validators
 * configured for its project, then saves the settings and revalidates the folder. execute copies
 * each Validator into a ValidatorMutable. It extends every existing exclude group through addRule,
 * or creates a new one through addGroup, and records whether anything changed. Only when something
 * changed are the mutable copies written through ValPrefManagerProject and a validation run
 * started on the folder.
 */
package com.privavik.eclipse.javascript.tern.validation;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.wst.validation.ValidationFramework;
import org.eclipse.wst.validation.Validator;
import org.eclipse.wst.validation.internal.ValPrefManagerProject;
import org.eclipse.wst.validation.internal.ValidatorMutable;
import org.eclipse.wst.validation.internal.model.FilterGroup;
import org.eclipse.wst.validation.internal.model.FilterRule;
import org.eclipse.wst.validation.internal.model.ProjectPreferences;
import org.eclipse.wst.validation.internal.model.ValidatorHelper;
import org.eclipse.wst.validation.internal.ui.ValidationMenuAction;

@SuppressWarnings("restriction")
public class ExcludeFoldersForValidationHandler extends AbstractHandler {

	public ExcludeFoldersForValidationHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			// Only the first selected element is used, and it must be an IFolder or the cast
			// throws.
			final IFolder folderSelected = (IFolder) ((IStructuredSelection) selection)
					.getFirstElement();
			Validator[] vals = ValidationFramework.getDefault()
					.getValidatorsConfiguredForProject(
							folderSelected.getProject());
			ValidatorMutable[] vms = new ValidatorMutable[vals.length];
			for (int i = 0; i < vals.length; i++) {
				vms[i] = new ValidatorMutable(vals[i]);
			}
			boolean hasChangesToSave = false;
			for (ValidatorMutable validator : vms) {
				// Validators that fail hasSettings are skipped and never receive a rule.
				if (hasSettings(validator)) {
					if (ValidatorHelper.hasExcludeGroup(validator)) {
						// Each exclude group is handled separately. A validator with two exclude
						// groups gains the rule in both, except in a group that already holds a
						// case-sensitive file rule with the same pattern.
						for (FilterGroup filtergroup : validator.getGroups()) {
							if (filtergroup.isExclude()) {
								boolean result = addRule(filtergroup,
										folderSelected, validator);
								// hasChangesToSave latches: once any add returns true, later false
								// results cannot reset it.
								if (!hasChangesToSave) {
									hasChangesToSave = result;
								}
							}
						}
					} else {
						boolean result = addGroup(folderSelected, validator);
						if (!hasChangesToSave) {
							hasChangesToSave = result;
						}
					}

				}
			}
			if (hasChangesToSave) {
				saveProjectValidationPreferences(folderSelected.getProject(),
						vms);
				runValidation(folderSelected);
			}
		}
		return null;
	}

	private void runValidation(final IFolder folderSelected) {
		// Drives the validation menu action directly. selectionChanged gives it the folder as its
		// selection, with an empty Action standing in for the required action argument, before run
		// is called.
		ValidationMenuAction valAction = new ValidationMenuAction();
		valAction.selectionChanged(new Action() {
		}, new StructuredSelection(folderSelected));
		valAction.run(null);
	}

	boolean hasSettings(ValidatorMutable v) {
		// A validator qualifies if it is a V2 validator or has a delegating id, but addGroup still
		// returns false for any validator that is not V2.
		return (v.isV2Validator()) || (v.getDelegatingId() != null);
	}

	private void saveProjectValidationPreferences(IProject project,
			ValidatorMutable[] vms) {
		ProjectPreferences pp = new ProjectPreferences(project, true, false,
				null);
		ValPrefManagerProject vpm = new ValPrefManagerProject(project);
		vpm.savePreferences(pp, vms);
	}

	private boolean addGroup(IFolder resource, ValidatorMutable validator) {
		if (!validator.isV2Validator()) {
			return false;
		}
		// Builds a new exclude group holding a single file rule for the folder's pattern.
		FilterRule[] rules = new FilterRule[1];
		rules[0] = FilterRule.createFile(getRulePattern(resource), true,
				2);
		boolean newExclude = true;
		validator.add(FilterGroup.create(newExclude, rules));
		return true;
	}

	private boolean addRule(FilterGroup filtergroup, IFolder selectedElement,
			ValidatorMutable validator) {
		String patternText = getRulePattern(selectedElement);

		FilterRule[] rules = filtergroup.getRules();
		if (rules == null) {
			rules = new FilterRule[1];
		}
		// Adding is skipped only when an existing rule is a case-sensitive file rule with the
		// identical pattern. A case-insensitive rule or a non-file rule with the same pattern
		// still leads to a new rule.
		for (FilterRule filterRule : rules) {
			if (filterRule.getPattern().equals(patternText)) {
				if (filterRule instanceof FilterRule.File) {
					FilterRule.File rule = (FilterRule.File) filterRule;
					if (rule.isCaseSensitive()) {
						// if there is an existing case sensitivity file rule
						// that matches the pattern we are processing don't add
						// a new one
						return false;
					}
				}
			}
		}
		FilterRule newRule = FilterRule.createFile(patternText, true,
				2);

		// FilterGroup.addRule returns a new group, so the validator's old group is swapped for it
		// rather than changed in place.
		FilterGroup newGroup = FilterGroup.addRule(filtergroup, newRule);
		validator.replaceFilterGroup(filtergroup, newGroup);
		return true;
	}

	private String getRulePattern(IFolder selectedElement) {
		// Removes the project path and the following slash. For folder /web/lib/vendor in project
		// /web, root is "/web" (length 4) and substring(5) gives "lib/vendor".
		String folderPath = selectedElement.getFullPath().toPortableString();
		String root = selectedElement.getProject().getFullPath()
				.toPortableString();
		folderPath = folderPath.substring(root.length() + 1,
				folderPath.length());
		return folderPath;
	}
}
