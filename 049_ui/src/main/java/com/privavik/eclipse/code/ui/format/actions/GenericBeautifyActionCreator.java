/*
 * Produces the transparency dialog's message and actions when Beautify formats a file. The message
 * depends on the language id. The actions depend on whether a .jsbeautifyrc file exists in the
 * project root. That check is made once, when getActions first builds its cached list, and the
 * result is kept afterwards. getAction resolves a clicked link id against that cached list.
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

public class GenericBeautifyActionCreator implements IFormatTransparencyDialogActionCreator{
	/**
	 * Null before the first getActions call; after that it is never rebuilt, even if the file is
	 * later created or deleted.
	 */
	private LinkedList<IFormatTransparencyDialogAction> actions;
	
	@Override
	public String getMarkdownMessage(FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, 
			EngineFormatterData current, File file) {		
		// Only json, jsonc, html and javascript get the message naming an internal fallback. Every
		// other id, css included, gets the short message. lang must be non-null here.
		if (lang.getId().equals("json") || lang.getId().equals("jsonc") || lang.getId().equals("html") || lang.getId().equals("javascript")) {
			String msg = "Beautify will prioritize settings present in a .jsbeautifyrc file in your project root falling back to internal {0} formatting preferences if there is no such file under your project.";
			return MessageFormat.format(msg, lang.displayName());			
		} else {
			return "Beautify will prioritize settings present in a .jsbeautifyrc file in your project root.";
		}
	}

	@Override
	public List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data, EngineFormatterData current, 
			FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, IProject project) {
		if (actions != null) {
			return actions;
		}
		actions = new LinkedList<IFormatTransparencyDialogAction>();
		IFile beautifyFile = project.getFile(".jsbeautifyrc");
		// When the file exists, the open-file action comes first. Unlike the Custom creator,
		// preference pages are still offered.
		if (beautifyFile.exists()) {
			actions.add(new OpenBeautifyConfigFileAction());
			// For ids other than css, the workspace formatter page is preferred, with the current
			// extension page as the fallback. At most one of them is added.
			if (!lang.getId().equals("css") && prefFinder.getWorkspaceFormatterNode() != null) {
				actions.add(new OpenPreferencePageAction());
			} else if (!lang.getId().equals("css") && prefFinder.getCurrentWorkspaceExtensionNode() != null) {
				actions.add(new OpenCurrentFormatterPreferencePageAction());							
			}
		} else {
			// Same preference choice as the branch above. The difference is the last step:
			// create-and-open instead of open.
			if (!lang.getId().equals("css") && prefFinder.getWorkspaceFormatterNode() != null) {
				actions.add(new OpenPreferencePageAction());
			} else if (!lang.getId().equals("css") && prefFinder.getCurrentWorkspaceExtensionNode() != null) {
				actions.add(new OpenCurrentFormatterPreferencePageAction());							
			}
			actions.add(new CreateAndOpenBeautifyConfigFileAction());
		}
		// Documentation always ends the list, whichever branch ran.
		actions.add(new OpenDocumentationAction());
		return actions;
	}

	@Override
	public IFormatTransparencyDialogAction getAction(String text) {
		if (actions == null) {
			return null;
		}
		// Matches by membership in each action's id list; returns null when nothing matches.
		return actions.stream().filter(next -> next.getActions().contains(text)).findAny().orElse(null);
	}
}
