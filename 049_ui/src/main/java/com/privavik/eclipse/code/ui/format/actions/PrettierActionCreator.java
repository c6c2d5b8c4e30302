/*
 * Supplies the Prettier message and the action list shown in the format transparency dialog, and
 * maps a clicked link id back to its action. getActions builds the list once and keeps it in the
 * actions field. getAction only searches that field, so it returns null until getActions has run.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.IFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.IFormatTransparencyDialogActionCreator;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class PrettierActionCreator implements IFormatTransparencyDialogActionCreator {

	/**
	 * Set on the first getActions call. Later calls return this same list whatever arguments they
	 * pass, so the presence of .prettierrc is checked only once.
	 */
	private LinkedList<IFormatTransparencyDialogAction> actions;

	@Override
	public String getMarkdownMessage(FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang,
			EngineFormatterData current, File file) {
		return "Prettier will prioritize settings present in Prettier configuration objects, falling back to prettier formatting preferences";
	}

	@Override
	public List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data, EngineFormatterData current,
			FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, IProject project) {
		if (actions != null)
			return actions;
		actions = new LinkedList<>();
		// The order is fixed: the open action if .prettierrc exists at the project root, then the
		// current formatter's page when either extension page id is known, then the create action
		// when the file is missing, and last the documentation link, which is always present.
		IFile beautifyFile = project.getFile(".prettierrc");
		if (beautifyFile.exists())
			actions.add(new OpenPrettierConfigFileAction());
		if (prefFinder.getCurrentWorkspaceExtensionPreferenceNodeId() != null || prefFinder.getCurrentPropertyExtensionPreferenceNodeId() != null)
			actions.add(new OpenCurrentFormatterPreferencePageAction());
		if (!beautifyFile.exists())
			actions.add(new CreateAndOpenPrettierConfigFileAction());
		actions.add(new OpenDocumentationAction());
		return actions;
	}

	@Override
	public IFormatTransparencyDialogAction getAction(String text) {
		if (actions == null)
			return null;
		return actions.stream().filter(next -> next.getActions().contains(text)).findAny().orElse(null);
	}

}
