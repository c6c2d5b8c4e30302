/*
 * Answers a property test while the core plugin is enabled, and otherwise returns false. A file
 * passes only when some supported language lists its extension and has language intelligence with
 * validation on, while any non-file receiver passes. The property, arguments and expected value
 * are not consulted.
 */
package com.privavik.eclipse.code.debug;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.languages.LanguagesService;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

public class ShortcutPropertyTester extends PropertyTester {
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (CodeCore.isEnabled()) {
			if (receiver instanceof IFile) {
				String extension = ((IFile) receiver).getFileExtension();
				if (extension == null) {
					return false; // no extension, can't tell file type, assume invalid file
				}
				// Extensions are compared with a leading dot, so a file ending in "ts" is matched
				// as ".ts".
				extension = "." + extension; //$NON-NLS-1$
				Set<SupportedLanguage> supportedLanguages = LanguagesService.getInstance().getSupportedLanguages();
				for (Iterator iterator = supportedLanguages.iterator(); iterator.hasNext();) {
					SupportedLanguage language = (SupportedLanguage) iterator.next();
					if (language.getLanguageIntelligence() != null
							&& language.getExtensions().contains(extension)
							&& language.getLanguageIntelligence().isValidation()) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
