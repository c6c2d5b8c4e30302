/*
 * Decides whether a file falls under one of the Coexistence entries, and if so describes the
 * clash. An entry applies when its bundle is installed, a supported language has the same id, an
 * editor whose id starts with the entry's prefix is registered for the file, and the file's
 * extension is listed for that language. The method then collects the extension patterns that map
 * to that editor and derives editor and validation priorities from the project settings. The
 * remaining methods read and write a per-project persistent flag that DetectedCoexistence uses to
 * hide or show the notice.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence.Priority;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PlatformUI;

/** service class providing access to project coexistence information/preferences */
public class CoexistenceSettingsService {
	
	/**
	 * Stored value "true" hides the notice; an absent property means the notice is shown.
	 */
	private static final QualifiedName HIDE_COEXISTENCE_MESSAGE_PROPERTY = new QualifiedName("com.privavik.eclipse.code.core", "hideCoexistenceMessage"); //$NON-NLS-1$ //$NON-NLS-2$
	/** retrieves the coexistence details for a certain file, or null if such do not exist */
	public static DetectedCoexistence getCoexistenceFor(IFile file) {
		// Settings are looked up per project later, so a file outside any project yields null
		// before any registry work.
		if (file.getProject()==null) return null;
		String filename = file.getName();
		
		// The content type is found from the file name alone, and together with the name it
		// selects the registered editors checked below.
		IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(filename);
		
		IEditorDescriptor[] editors = PlatformUI.getWorkbench().getEditorRegistry().getEditors(filename, contentType);

		// The languages are copied into a set and searched by case-insensitive id for each entry.
		Set<SupportedLanguage> supportedLanguages = new HashSet<SupportedLanguage>(ValidationSettingsService.getInstance().getSupportedLanguages());

		// Entries are tried in enum order and the first one that passes every check is returned at
		// once.
		for (Coexistence next : Coexistence.values()) {
			// Entries whose bundle is not installed are skipped.
			if (Platform.getBundle(next.bundleID)!=null) {
				// we are concerned about this coexistence
				SupportedLanguage language = null;
				for (SupportedLanguage candidate : supportedLanguages) {
					if (candidate.getId().equalsIgnoreCase(next.languageID)) {
						language = candidate;
						break;
					}
				}
				if (language != null) {
					boolean foundEditor = false;
					for (IEditorDescriptor desc : editors) {
						if (desc.getId().startsWith(next.editorIDPrefix)) {
							foundEditor = true;
							break;
						}
					}
					// No editor with this entry's id prefix takes the file, so there is no clash
					// for this entry.
					if (!foundEditor) continue;
					// we found an equivalent editor who takes the same extension:
					// check language extension match
					boolean match = false;
					List<String> extensions = language.getExtensions();
					if (extensions!=null) {
						String ext = file.getFileExtension();
						if (ext != null) {
							// Language extensions come in two forms, so a file "a.vue" matches
							// either ".vue" or "*.vue"; the comparison is case sensitive.
							if (extensions.contains("." + ext)) //$NON-NLS-1$
								match = true;
							if (extensions.contains("*." + ext)) //$NON-NLS-1$
								match = true;
						}
					}
					if (!match) continue;

					// now, just figure out which extension it was...
					Set<String> correspondingExtension = new HashSet<String>();
					for (String extension : extensions) {
						String name = null;
						// A dummy name is built so the registry can report the editors for that
						// extension: ".vue" and "*.vue" both become "irrelevantname.vue". Patterns
						// of any other form are skipped.
						if (extension.startsWith(".")) name = "irrelevantname" + extension;  //$NON-NLS-1$//$NON-NLS-2$
						if (extension.startsWith("*.")) name = "irrelevantname" + extension.substring(1);  //$NON-NLS-1$//$NON-NLS-2$
						if (name != null) {
							// let's find whether it maps to the right editor
							IContentType ct = Platform.getContentTypeManager().findContentTypeFor(name);
							IEditorDescriptor[] ed = PlatformUI.getWorkbench().getEditorRegistry().getEditors(name, ct);
							for (IEditorDescriptor desc : ed) {
								if (desc.getId().startsWith(next.editorIDPrefix)) {
									// The pattern is kept exactly as the language lists it,
									// because these strings later become settings keys in
									// DetectedCoexistence.
									correspondingExtension.add(extension);
									break;
								}
							}
						}
					}

					ProjectValidationSettings settings = ValidationSettingsService.getInstance().getProjectSettingsFor(file.getProject());
					
					Priority editorPriority;
					Priority validationPriority;
					
					// Both checks use the entry's primary pattern, not the extensions collected
					// above.
					boolean codeMixEditor = settings.isCodeMixDefaultEditorFor(next.primaryPattern);
					boolean codeMixValidator = settings.isValidationPatternEnabled(next.primaryPattern);
					
					// a "third party validator" is available
					// if (1) we have a builder class in the platform
					//   and, (2) the validator is not disabled only if we have a specific settings
					EclipseValidator eclVal = settings.findEclipseValidator(next.builderClass);
					// A validator the settings do not know about counts as allowed; a known one
					// counts only when it is not disabled.
					boolean isAllowed = eclVal==null || !settings.isValidatorDisabled(eclVal);
					boolean thirdPartyValidator = next.builderClass!=null && isAllowed;
					
					Priority base = Priority.CodeMix;
					// If the CodeMix editor is the default for the primary pattern, the priority
					// is CodeMix; otherwise it is ThirdParty.
					editorPriority = codeMixEditor?base:Priority.ThirdParty;

					validationPriority = Priority.CodeMix;
					// Without a builder class the priority is None. If both validators are on, or
					// both are off, it is Custom. If only the third-party validator is on, it is
					// ThirdParty. If only CodeMix is on, it stays CodeMix; for example, CodeMix
					// true with third party false leaves CodeMix.
					if (next.builderClass==null) validationPriority = Priority.None;
					else if (codeMixValidator == thirdPartyValidator) validationPriority = Priority.Custom;
					else if (thirdPartyValidator) validationPriority = Priority.ThirdParty;
					
					return new DetectedCoexistence(file.getProject(), settings, next, correspondingExtension, editorPriority, validationPriority);
				}
			}
		}
		
		// No installed entry matched both editor and extension.
		return null;
	}
	
	/**
	 * Failures to write the property are logged, not thrown.
	 */
	public static void hideMessageForProject(IProject project) {
		try {
			project.setPersistentProperty(HIDE_COEXISTENCE_MESSAGE_PROPERTY, "true"); //$NON-NLS-1$
		} catch (CoreException e) {
			CodeCore.getDefault().log(e);
		}
	}
	
	public static void resetMessageForProject(IProject project) {
		try {
			// Writing null removes the property, so shouldShowCoexistingNotice returns true again.
			project.setPersistentProperty(HIDE_COEXISTENCE_MESSAGE_PROPERTY, null);
		} catch (CoreException e) {
			CodeCore.getDefault().log(e);
		}
	}
	
	public static boolean shouldShowCoexistingNotice(IProject project) {
		String showMessage = null;
		try {
			showMessage = project.getPersistentProperty(HIDE_COEXISTENCE_MESSAGE_PROPERTY);
		} catch (CoreException e) {
			CodeCore.getDefault().log(e);
		}
		// The notice is shown unless the value is exactly "true"; if reading fails, the error is
		// logged and the notice is shown.
		if (showMessage == null || !"true".equals(showMessage)) //$NON-NLS-1$
			return true;
		return false;
	}
}
