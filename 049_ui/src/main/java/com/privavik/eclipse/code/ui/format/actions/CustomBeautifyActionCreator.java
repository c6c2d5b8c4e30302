/*
 * Builds the explanation and the action links that the formatter transparency dialog shows when
 * Beautify formats a language with its own formatter preference page. getActions chooses actions
 * by whether .jsbeautifyrc exists in the project root and caches the list. getAction then finds
 * the cached action whose ids contain a clicked link id. So getAction returns null until
 * getActions has run once.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.IFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.IFormatTransparencyDialogActionCreator;

import java.io.File;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class CustomBeautifyActionCreator implements IFormatTransparencyDialogActionCreator{
	/**
	 * Built by the first getActions call and reused afterwards, even if later calls pass another
	 * project or language.
	 */
	private List<IFormatTransparencyDialogAction> actions;
	
	@Override
	public String getMarkdownMessage(FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, 
			EngineFormatterData current, File file) {		
		String msg = "Beautify will prioritize settings present in a .jsbeautifyrc file in your project root, "
				+ "falling back to the *{0}* Formatter preferences if there is no such file under your project.";
		// The workspace formatter node's label fills the {0} slot when that node exists. Otherwise
		// the language's display name is used.
		if (prefFinder.getWorkspaceFormatterNode() != null) {
			return MessageFormat.format(msg, prefFinder.getWorkspaceFormatterNode().getLabelText());			
		}
		return MessageFormat.format(msg, lang.displayName());
	}

	@Override
	public List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data, EngineFormatterData current, 
			FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, IProject project) {
		if (actions != null) {
			return actions;
		}
		actions = new LinkedList<IFormatTransparencyDialogAction>();
		IFile beautifyFile = project.getFile(".jsbeautifyrc");
		// With the file present, the user can open it, and a note says preferences are ignored. No
		// preference page is offered.
		if (beautifyFile.exists()) {
			actions.add(new OpenBeautifyConfigFileAction());
			actions.add(new BeautifyConfigFileExistAction());			
		} else {
			// css never gets a preference-page action. For other ids, the workspace formatter page
			// wins over the current extension page, so at most one of them is added.
			if (!lang.getId().equals("css") && prefFinder.getWorkspaceFormatterNode() != null) {
				actions.add(new OpenPreferencePageAction());
			} else if (!lang.getId().equals("css") && prefFinder.getCurrentWorkspaceExtensionNode() != null) {
				actions.add(new OpenCurrentFormatterPreferencePageAction());							
			}
			actions.add(new CreateAndOpenBeautifyConfigFileAction());
		}		
		// The documentation link is added last on both branches.
		actions.add(new OpenDocumentationAction());
		return actions;
	}

	@Override
	public IFormatTransparencyDialogAction getAction(String text) {
		if (actions == null) {
			return null;
		}
		// An action matches when its id list contains the text. findAny returns the first match of
		// this sequential stream, or null.
		return actions.stream().filter(next -> next.getActions().contains(text)).findAny().orElse(null);
	}
}
