/*
 * Builds the transparency dialog's text and actions for formatters without Beautify-specific
 * handling. The message says settings live at project or workspace scope, with the project scope
 * taking priority. The preference action is offered only when prefFinder knows a relevant node id.
 * The action list is created once and cached, and getAction looks up a clicked link id in that
 * list.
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

import org.eclipse.core.resources.IProject;

public class GenericActionCreator implements IFormatTransparencyDialogActionCreator {
	/**
	 * Stays null until the first getActions call, so getAction returns null before then.
	 */
	private LinkedList<IFormatTransparencyDialogAction> actions;

	@Override
	public String getMarkdownMessage(FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang,
			EngineFormatterData current, File file) {
		// Only {1} appears in the pattern. It is filled by the language's display name or, when
		// lang is null, by the file name, so file must then be non-null. For example, with lang
		// null and file a.foo, the text reads "For a.foo files, ...".
		return MessageFormat.format(
				"For {1} files, settings can be configured on the project or workspace scope. "
				+ "The project scope takes priority.", current.getExtensionDisplayName(),
				lang != null ? lang.displayName() : file.getName());
	}

	@Override
	public List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data,
			EngineFormatterData current, FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang,
			IProject project) {

		if (actions != null) {
			return actions;
		}
		actions = new LinkedList<IFormatTransparencyDialogAction>();
		// Any one of three node ids is enough to add the preference action. With none of them,
		// only documentation remains.
		if (prefFinder.getWorkspaceFormatterPreferenceNodeId() != null
				|| prefFinder.getCurrentPropertyExtensionPreferenceNodeId() != null
				|| prefFinder.getCurrentWorkspaceExtensionPreferenceNodeId() != null) {
			actions.add(new OpenPreferencePageAction());
		}
		actions.add(new OpenDocumentationAction());
		return actions;
	}

	@Override
	public IFormatTransparencyDialogAction getAction(String text) {
		if (actions == null) {
			return null;
		}
		// First action whose ids contain the text, or null.
		return actions.stream().filter(next -> next.getActions().contains(text)).findAny().orElse(null);
	}
}
