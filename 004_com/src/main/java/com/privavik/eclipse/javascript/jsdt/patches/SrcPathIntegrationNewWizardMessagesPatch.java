package com.privavik.eclipse.javascript.jsdt.patches;

/**
 * This alters several text labels used by the new Wizard when managing
 * Classpath entries.
 */
public class SrcPathIntegrationNewWizardMessagesPatch extends AbstractMessagesPatch {

	@Override
	protected String[] getReplacements() {
		// Key and new text alternate; the '&' in each label marks its mnemonic character.
		return new String[]{
				"BuildPathsBlock_GlobalOrder",
				"&Exports",
				
				"SourceContainerWorkbookPage_folders_add_button",
				"&Add Source Folder...",
				
				"LibrariesWorkbookPage_libraries_addclassfolder_button",
				"Add &Library Folder..."
		};
	}

}
