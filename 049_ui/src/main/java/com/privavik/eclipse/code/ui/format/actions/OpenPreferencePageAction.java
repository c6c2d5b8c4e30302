/*
 * Builds the markdown line that offers links to formatter settings, and opens the matching
 * preference or property dialog when a link is chosen. getActions lists the two link ids used
 * inside that markdown, "project-preference" and "workspace-preference", and perform receives one
 * of them back as its action. Both methods take page ids from the FormatPreferenceNodeFinder. They
 * prefer the formatter node and fall back to the current extension node.
 */
package com.privavik.eclipse.code.ui.format.actions;

import com.privavik.eclipse.code.core.engine.model.EngineFormatterData;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.format.BaseFormatTransparencyDialogAction;
import com.privavik.eclipse.code.ui.format.FormatPreferenceNodeFinder;
import com.privavik.eclipse.code.ui.format.FormatTransparencyDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenPreferencePageAction extends BaseFormatTransparencyDialogAction {

	@Override
	public List<String> getActions() {
		return Arrays.asList("project-preference", "workspace-preference");
	}

	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		// Only the workspace link is offered when there is no project, or when neither node pair
		// is complete. The formatter pair needs both its workspace node and its property node, and
		// so does the extension pair. Example: a project with a workspace formatter node, no
		// property formatter node and both extension nodes has a complete extension pair, so both
		// links are shown.
		if (project == null || (prefFinder.getWorkspaceFormatterNode() == null || prefFinder.getPropertyformatterNode() == null) && 
				(prefFinder.getCurrentWorkspaceExtensionNode() == null || prefFinder.getCurrentPropertyExtensionNode() == null))
			return MessageFormat.format("{0} <.;workspace-preference|Workspace Preferences>", prefFinder.getWorkspaceFormatterNode() != null ? 
					MessageFormat.format("Open {0} formatter settings in", prefFinder.getWorkspaceFormatterNode().getLabelText()) :
						lang != null ? getOptionText(lang, current) : "Open this formatter page");
		return MessageFormat.format("{0} <.;project-preference|Project Properties> or <.;workspace-preference|Workspace Preferences>", prefFinder.getWorkspaceFormatterNode() != null ? 
				MessageFormat.format("Open {0} formatter settings in", prefFinder.getWorkspaceFormatterNode().getLabelText()) :
					lang != null ? getOptionText(lang, current) : "Open this formatter page");
	}
	
	/**
	 * current must be non-null because its extension id is read. For the fixed extension id the
	 * text names that extension's settings, except for json, jsonc, html and javascript, which
	 * fall back to the language display name like any other formatter.
	 */
	private String getOptionText(SupportedLanguage lang, EngineFormatterData current) {
		if ("HookyQR.beautify".equals(current.getExtensionId()) && !lang.getId().equals("json") && !lang.getId().equals("jsonc") && !lang.getId().equals("html")
				&& !lang.getId().equals("javascript"))
			return "Open Beautify settings in";
		return MessageFormat.format("Open {0} formatter settings in", lang.displayName());
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data, EngineFormatterData current,
			SupportedLanguage lang, File file, FormatPreferenceNodeFinder prefFinder,
			FormatTransparencyDialog formatDialog) {
		// The transparency dialog is closed before the preference dialog opens. shell stays null
		// when no workbench window is active.
		formatDialog.close();
		final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        final Shell shell = activeWorkbenchWindow == null ? null : activeWorkbenchWindow.getShell();
        // Any action other than "project-preference" opens the workspace preference dialog.
        if ("project-preference".equals(action)) {
        	PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, project, prefFinder.getPropertyFormatterPreferenceNodeId() != null ? prefFinder.getPropertyFormatterPreferenceNodeId() : prefFinder.getCurrentPropertyExtensionPreferenceNodeId(), null, null);
        	dialog.open();
        } else {
        	PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, prefFinder.getWorkspaceFormatterPreferenceNodeId() != null ? prefFinder.getWorkspaceFormatterPreferenceNodeId() : prefFinder.getCurrentWorkspaceExtensionPreferenceNodeId(), null, null);
        	dialog.open();
        }
	}

}
