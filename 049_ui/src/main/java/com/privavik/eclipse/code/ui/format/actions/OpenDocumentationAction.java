/*
 * Shows a "Learn more" link in the transparency dialog. When it is clicked, a formatting
 * documentation page opens, with the language id added as a query parameter when a language is
 * known. shouldClose is overridden to answer false.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.BaseFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.FormatTransparencyDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class OpenDocumentationAction extends BaseFormatTransparencyDialogAction {
	@Override
	public List<String> getActions() {
		// The one id, which must match the id in the link text for getAction to find this action.
		return Collections.singletonList("documentation");
	}

	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		// Only "Learn more" is the clickable part; the rest is plain text.
		return "<.;documentation|Learn more> about configuration for this formatter.";
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog dialog ) {
		// lang may be null. When set, its id fills the language parameter; for example, css gives
		// language=css.
		String url = lang != null
				? MessageFormat.format("https://www.vendor.example/go/formatting?language={0}", lang.getId())
				: "https://www.vendor.example/go/formatting";
		PlatformUIUtil.openLink(url, true);
	}

	@Override
	public boolean shouldClose() {
		// Answers false, so a caller that honors it leaves the transparency dialog open after the
		// link is followed.
		return false;
	}
}
