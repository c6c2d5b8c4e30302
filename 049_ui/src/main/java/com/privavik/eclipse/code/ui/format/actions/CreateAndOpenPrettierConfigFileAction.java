/*
 * Offers a link that, when clicked, makes sure a .prettierrc file exists in the project root and
 * opens it. A missing file is first written from a bundled template. An existing file is opened as
 * it is. The link id in getMarkdownText is the one id in getActions, which is how a clicked link
 * is routed to perform.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.format.BaseFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.FormatTransparencyDialog;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;

public class CreateAndOpenPrettierConfigFileAction extends BaseFormatTransparencyDialogAction {
	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		return "<.;create-open-prettier|Create and Open .prettierrc file>";
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog dialog) {
		try {
			IFile beautifyFile = project.getFile(".prettierrc");
			// Only a missing file is written, so a user's existing settings are kept.
			if (!beautifyFile.exists()) {
				File templateFile = CodeUI.getResource("resources/.prettierrc-template");
				ByteArrayOutputStream contents = new ByteArrayOutputStream();
				// The template is copied into a byte buffer and passed as a stream to create. The
				// force flag is true, so creation goes ahead even if the workspace is out of sync
				// with disk.
				FileUtils.copyFile(templateFile, contents);
				beautifyFile.create(new ByteArrayInputStream(contents.toByteArray()), true, new NullProgressMonitor());
			}
			// If no workbench page is active, the file is left created but unopened.
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (page != null) {
				IDE.openEditor(page, beautifyFile);
			}
		} catch (Exception e) {
			// Template, create and editor errors all end here and are only logged.
			CodeUI.getDefault().log(e);
		}
	}

	@Override
	public List<String> getActions() {
		return Collections.singletonList("create-open-prettier");
	}
}
