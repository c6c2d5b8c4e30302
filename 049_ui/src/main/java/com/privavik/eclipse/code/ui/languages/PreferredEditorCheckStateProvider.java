/*
 * Gives check and gray states in a languages tree by asking LanguagesService, for each file
 * extension with its first character dropped, whether that editor is the default. A language is
 * grayed when its extensions are mixed.
 */
package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.util.List;

import org.eclipse.jface.viewers.ICheckStateProvider;

public class PreferredEditorCheckStateProvider implements ICheckStateProvider {

	@Override
	public boolean isGrayed(Object element) {
		boolean oneOn = false;
		boolean oneOff = false;
		if (element instanceof SupportedLanguage) {
			List<String> extensions = ((SupportedLanguage) element).getExtensions();
			// Example: extensions ".a" and ".b" with only "a" on set both flags, so the language
			// is grayed and, in isChecked, unchecked.
			for (String nextExtension : extensions)
				if (LanguagesService.getInstance().isCodeMixDefaultEditorFor(nextExtension.substring(1)))
					oneOn = true;
				else
					oneOff = true;

		}
		if (oneOn && oneOff)
			return true;
		return false;
	}

	/**
	 * A language is checked only if CodeMix is the default editor for all of its extensions.
	 */
	@Override
	public boolean isChecked(Object element) {
		if (element instanceof SupportedLanguage) {
			List<String> extensions = ((SupportedLanguage) element).getExtensions();
			for (String nextExtension : extensions)
				if (!LanguagesService.getInstance().isCodeMixDefaultEditorFor(nextExtension.substring(1)))
					return false;
			// An empty extension list gives checked here but not grayed above.
			return true;
		}
		// Any element that is not a language is cast to StringNode.
		String extension = ((LanguagesTreeContentProvider.StringNode) element).getText().substring(1);
		return LanguagesService.getInstance().isCodeMixDefaultEditorFor(extension);
	}
}
