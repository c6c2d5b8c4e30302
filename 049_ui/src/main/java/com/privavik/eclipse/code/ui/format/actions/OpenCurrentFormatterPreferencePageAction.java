/*
 * Links the transparency dialog to the preference pages of the current extension, at workspace
 * scope and, when possible, at project scope. getMarkdownText shows one or two links whose ids are
 * the two strings from getActions. perform closes the transparency dialog and then opens the
 * property dialog or the preference dialog, depending on which id was clicked.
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

public class OpenCurrentFormatterPreferencePageAction extends BaseFormatTransparencyDialogAction {
	@Override
	public List<String> getActions() {
		// Two ids: the project-scope link and the workspace-scope link both route to this one
		// action.
		return Arrays.asList("current-project-preference", "current-workspace-preference");
	}

	@Override
	public String getMarkdownText(SupportedLanguage lang, FormatPreferenceNodeFinder prefFinder, IProject project,
			EngineFormatterData current) {
		// The project link is shown only when a project, the workspace extension node and the
		// property extension node all exist. Otherwise only the workspace link is offered.
		if (project == null || prefFinder.getCurrentWorkspaceExtensionNode() == null || prefFinder.getCurrentPropertyExtensionNode() == null) {			
			// The prefix prefers the extension node's label; for example, a label "Beautify" gives
			// "Open Beautify in Workspace Preferences". It falls back to "Open <language> in
			// format page" and, with no language, to a generic phrase.
			return MessageFormat.format("{0} <.;current-workspace-preference|Workspace Preferences>",
					prefFinder.getCurrentWorkspaceExtensionNode() != null ? MessageFormat.format("Open {0} in",
							prefFinder.getCurrentWorkspaceExtensionNode().getLabelText())
							: lang != null ? MessageFormat.format("Open {0} in format page", lang.displayName())
									: "Open this formatter page");
		}
		// Same prefix rules as above, followed by both links.
		return MessageFormat.format("{0} <.;current-project-preference|Project Properties> or <.;current-workspace-preference|Workspace Preferences>",
				prefFinder.getCurrentWorkspaceExtensionNode() != null ? MessageFormat.format("Open {0} in",
						prefFinder.getCurrentWorkspaceExtensionNode().getLabelText())
						: lang != null ? MessageFormat.format("Open {0} in format page", lang.displayName())
								: "Open this formatter page");
	}

	@Override
	public void perform(String action, IProject project, List<EngineFormatterData> data,
			EngineFormatterData current, SupportedLanguage lang, File file,
			FormatPreferenceNodeFinder prefFinder, FormatTransparencyDialog formatDialog) {
		// The transparency dialog closes before the preference dialog opens, so the two don't
		// stack.
		formatDialog.close();
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// A null shell is passed on when no workbench window is active.
		Shell shell = activeWorkbenchWindow == null ? null : activeWorkbenchWindow.getShell();			
		// Any id other than current-project-preference, including an unknown one, opens workspace
		// preferences.
		if ("current-project-preference".equals(action)) {
			// Opens project properties on the current property extension node.
			PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, project,
					prefFinder.getCurrentPropertyExtensionPreferenceNodeId(), null, null);
			dialog.open();
		} else {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell,
					prefFinder.getCurrentWorkspaceExtensionPreferenceNodeId(), null, null);
			dialog.open();
		}
	}
}
