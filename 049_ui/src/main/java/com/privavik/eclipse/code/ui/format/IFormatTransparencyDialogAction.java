/*
 * One link-driven step in the formatting dialog: getMarkdownText supplies the line shown for it,
 * and perform runs when its link is clicked, receiving the formatter state and the dialog.
 * shouldClose tells the dialog whether to close afterwards.
 */
package com.privavik.eclipse.code.ui.format;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

public interface IFormatTransparencyDialogAction {

    List<String> getActions();

    String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder preferenceFinder, IProject project, EngineFormatterData formatter);

    void perform(String text, IProject project, List<EngineFormatterData> data, EngineFormatterData current, SupportedLanguage lang, File file, FormatPreferenceNodeFinder preferenceFinder, FormatTransparencyDialog dialog);

    boolean shouldClose();

}
