/*
 * Offers a link that opens the project's .jsbeautifyrc file in an editor on the active workbench
 * page. The link id "open-beautify" in the markdown text is the single id from getActions, so a
 * creator's getAction routes that click to perform.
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

public class OpenBeautifyConfigFileAction extends BaseFormatTransparencyDialogAction {
	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		return "<.;open-beautify|Open .jsbeautifyrc file>";		
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog dialog) {
		try {
			// No existence check is made here. The creators add this action only after finding the
			// file when they build their list.
			IFile beautifyFile = project.getFile(".jsbeautifyrc");
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			// When no workbench page is active, nothing opens and no error is raised.
			if (page != null) {
				IDE.openEditor(page, beautifyFile);
			}
		} catch (Exception e) {
			// Errors from opening the editor are logged and not rethrown.
			CodeUI.getDefault().log(e);
		}
	}

	@Override
	public List<String> getActions() {
		return Collections.singletonList("open-beautify");
	}
}
