/*
 * Holds the result of CoexistenceSettingsService.getCoexistenceFor: the project, its settings, the
 * matched entry, the impacted extension patterns and the current editor and validation priorities.
 * savePriorityChanges turns newly chosen priorities into writes on project settings, and
 * optionally on workspace and other projects, then updates the held priorities. The label and
 * notice methods delegate to the entry and to the service.
 */
package com.privavik.eclipse.code.core.languages;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class DetectedCoexistence {
	/**
	 * Only CodeMix and ThirdParty cause settings writes in savePriorityChanges; Custom and None
	 * only replace the stored priority.
	 */
	public static enum Priority { CodeMix, ThirdParty, Custom, None };
	
	private IProject project;
	private ProjectValidationSettings settings;
	private Coexistence coexistence;
	/**
	 * Extension patterns such as "*.vue" that map to the competing editor; these are the keys
	 * written to editor and validation settings.
	 */
	private Set<String> impactedPatterns;
	private Priority editorPriority;
	private Priority validationPriority;
	
	/**
	 * Package-private; values are stored as given.
	 */
	DetectedCoexistence(IProject project, ProjectValidationSettings settings, Coexistence coexistence, Set<String> impactedPatterns, Priority editor, Priority validation) {
		this.project = project;
		this.settings = settings;
		this.coexistence = coexistence;
		this.impactedPatterns = impactedPatterns;
		this.editorPriority = editor;
		this.validationPriority = validation;
	}

	public IProject getProject() {
		return project;
	}

	public Coexistence getCoexistence() {
		return coexistence;
	}
	
	public Set<String> getImpactedPatterns() {
		return impactedPatterns;
	}
	
	public Priority getEditorPriority() {
		return editorPriority;
	}
	
	public Priority getValidationPriority() {
		return validationPriority;
	}
	
	/**
	 * An editor choice of CodeMix writes true for every impacted pattern, and ThirdParty writes
	 * false. A validation choice writes the pattern flags the same way and also updates the
	 * entry's builder validator. With allProjects set, validation changes also go to workspace
	 * settings and to every existing project that already uses custom settings.
	 */
	public void savePriorityChanges(Priority editor, Priority validation, boolean allProjects) {
		ValidationSettingsService settingsService = ValidationSettingsService.getInstance();
		
		Boolean editorCodeMix = null;
		if (editor == Priority.CodeMix) {
			editorCodeMix = true;
		} else if (editor == Priority.ThirdParty) {
			editorCodeMix = false;
		}
		
		if (editorCodeMix!=null) {
			Map<String, Boolean> editorDefaults = new HashMap<String, Boolean>();
			for (String next : impactedPatterns) {
				editorDefaults.put(next, editorCodeMix);
			}
			settings.savePreferredEditors(editorDefaults);
		}

		// The held priority is updated even when nothing was saved.
		editorPriority = editor;

		// validation remains a bit hairy, we need to change the settings
		// - if forced codemix, we need to toggle impactedPatterns to true
		// - if forced third party, we neeed to toggle impactedPatterns to false        *** and *** toggle *specific* validator to disabled
		Boolean validationCodeMix = null;
		if (validation == Priority.CodeMix) {
			validationCodeMix = true;
		} else if (validation == Priority.ThirdParty) {
			validationCodeMix = false;
		}
		
		if (validationCodeMix!=null) {
			Map<String, Boolean> validationDefaults = new HashMap<String, Boolean>();
			for (String next : impactedPatterns) {
				validationDefaults.put(next, validationCodeMix);
			}
			// Custom pattern mode is switched on so that the project-level values just saved are
			// the ones in force.
			settings.setCustomPatterns(true);
			settings.saveValidationPatterns(validationDefaults);
			
			// save to other project opportunistically
			if (allProjects) {
				settingsService.getWorkspaceSettings().saveValidationPatterns(validationDefaults);
				for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
					if (project.exists()) {
						ProjectValidationSettings next = settingsService.getProjectSettingsFor(project);
						// Projects that do not use custom patterns are not written.
						if (next.isCustomPatterns()) {
							next.saveValidationPatterns(validationDefaults);
						}
					}
				}
			}
			
			// disable specific validator if any
			for (EclipseValidator validator : settings.getKnownValidators()) {
				// An entry with no builder class matches no validator, since equals(null) is
				// false.
				if (validator.clazz.equals(coexistence.builderClass)) {
					
					Map<EclipseValidator, Boolean> disabledValidators = new HashMap<EclipseValidator, Boolean>();
					// The value equals validationCodeMix, so choosing CodeMix marks the
					// third-party validator disabled, and choosing ThirdParty marks it not
					// disabled.
					disabledValidators.put(validator, validationCodeMix);
					
					settings.setCustomValidation(true);
					settings.saveDisabledValidators(disabledValidators);
					
					if (allProjects) {
						settingsService.getWorkspaceSettings().saveDisabledValidators(disabledValidators);
						for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
							if (project.exists()) {
								ProjectValidationSettings next = settingsService.getProjectSettingsFor(project);
								if (next.isCustomValidation()) {
									next.saveDisabledValidators(disabledValidators);
								}
							}
						}
					}

					// Only the first validator with a matching class is changed.
					break;
				}
			}
		}
		
		
		this.validationPriority = validation;
	}

	public String getLabel() {
		return coexistence.label;
	}

	public void hideMessageForProject() {
		CoexistenceSettingsService.hideMessageForProject(project);
	}
	
	public boolean shouldShowCoexistingNotice() {
		return CoexistenceSettingsService.shouldShowCoexistingNotice(project);
	}
	
}
