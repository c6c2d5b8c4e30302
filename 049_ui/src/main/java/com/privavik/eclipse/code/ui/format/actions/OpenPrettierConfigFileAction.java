/*
 * Offers a single link that opens the project's root .prettierrc in an editor on the active
 * workbench page. getActions returns the link id "open-prettier" that appears in the markdown
 * text, so the dialog can route a click on that link back to perform.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.format.BaseFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.FormatTransparencyDialog;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

public class OpenPrettierConfigFileAction extends BaseFormatTransparencyDialogAction {

	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		return "<.;open-prettier|Open .prettierrc file>";
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog dialog) {
		try {
			// The file is resolved relative to the project root. With no active page nothing
			// opens, and any failure while resolving or opening is logged through the UI plugin
			// instead of being rethrown.
			IFile beautifyFile = project.getFile(".prettierrc");
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (page != null)
				IDE.openEditor(page, beautifyFile);
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}
	}

	@Override
	public List<String> getActions() {
		return Collections.singletonList("open-prettier");
	}

}
