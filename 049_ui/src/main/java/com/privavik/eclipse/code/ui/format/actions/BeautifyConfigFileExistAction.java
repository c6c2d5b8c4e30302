/*
 * An informational entry for the formatter transparency dialog. It shows a note that settings from
 * preferences are ignored and offers no link to click. Its action list is empty, so the creators'
 * getAction lookup never matches it, and perform has nothing to do.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.BaseFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.FormatTransparencyDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class BeautifyConfigFileExistAction extends BaseFormatTransparencyDialogAction {
	@Override
	public List<String> getActions() {
		return Collections.EMPTY_LIST;
	}

	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		// Plain text with no <.;id|label> link, which fits the empty action list returned above.
		return "Settings from preferences will not be used.";
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog dialog) {
	}
}
