/*
 * Supplies the transparency dialog's text and actions for the internal formatter. The message
 * names the language and suggests Beautify for finer control. The actions are a fixed pair: the
 * preference page, then documentation. That pair is created on the first getActions call and
 * cached, and getAction searches only this cached list.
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

public class CustomInternalActionCreator implements IFormatTransparencyDialogActionCreator {
	/**
	 * Null until getActions runs; after that, the same list is returned on every call, whatever
	 * the arguments.
	 */
	private LinkedList<IFormatTransparencyDialogAction> actions;
	
	@Override
	public String getMarkdownMessage(FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, EngineFormatterData current, File file) {		
		String msg = "For finer grained control over {0} formatting, including the ability to use external configuration files, consider using Beautify.";
		return MessageFormat.format(msg, lang.displayName());
	}

	@Override
	public List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data, EngineFormatterData current,
			FormatPreferenceNodeFinder prefFinder, SupportedLanguage lang, IProject project) {
		if (actions != null) {
			return actions;
		}
		actions = new LinkedList<IFormatTransparencyDialogAction>();
		// Added without checking prefFinder, unlike the generic creators.
		actions.add(new OpenPreferencePageAction());
		actions.add(new OpenDocumentationAction());
		return actions;
	}

	@Override
	public IFormatTransparencyDialogAction getAction(String text) {
		if (actions == null) {
			return null;
		}
		// Returns null when no cached action lists the clicked id, for example an unknown link.
		return actions.stream().filter(next -> next.getActions().contains(text)).findAny().orElse(null);
	}
}
