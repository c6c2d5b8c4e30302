/*
 * Supplies the formatting dialog's content for one formatter setup: the intro markdown, the
 * actions shown as link lines, and the lookup from a clicked link's text to its action. A null
 * lookup lets the dialog handle apply itself.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IFormatTransparencyDialogActionCreator {

    String getMarkdownMessage(FormatPreferenceNodeFinder preferenceFinder, SupportedLanguage lang, EngineFormatterData current, File file);

    List<IFormatTransparencyDialogAction> getActions(List<EngineFormatterData> data, EngineFormatterData current, FormatPreferenceNodeFinder preferenceFinder, SupportedLanguage lang, IProject project);

    IFormatTransparencyDialogAction getAction(String text);
}
