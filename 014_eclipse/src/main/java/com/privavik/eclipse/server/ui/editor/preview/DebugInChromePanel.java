/*
 * Provides a "Debug" panel that starts a Chrome debug session for the current file's preview URL.
 * Visibility, the link action and the handler path all resolve the URL through getBestURL. perform
 * then checks the URL with canChromeDebug. When no targetable URL exists it prompts with a
 * LocationDialog, and when the URL is targetable but cannot be debugged it shows a warning.
 * Otherwise it records a metric and schedules the launch on the UI thread.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.debug.ui.ChromeLaunchShortcut;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.actions.AbstractGenericPanel;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.server.ui.editor.preview.TargetURL.TargetType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DebugInChromePanel extends AbstractGenericPanel {
	private static final String LOCATION_DIALOG_MESSAGE_LP_ENABLEMENT = "To start debugging in chrome, please configure the URL that should be shown. "
		+ "The same URL will be used for Live Preview. "
		+ "At any time, click the Location in the Preview's Browser to change the targeted URL.";

	/**
	 * Compared against the lowercased file extension, so upper-case extensions also match.
	 */
	private static List<String> MARKDOWN_EXTENSIONS = new ArrayList<>();

	static {
		MARKDOWN_EXTENSIONS.add("markdown");
		MARKDOWN_EXTENSIONS.add("markdn");
		MARKDOWN_EXTENSIONS.add("mdown");
		MARKDOWN_EXTENSIONS.add("mdtext");
		MARKDOWN_EXTENSIONS.add("mdtxt");
		MARKDOWN_EXTENSIONS.add("mdwn");
		MARKDOWN_EXTENSIONS.add("md");
	}

	public DebugInChromePanel() {
		super("Debug in Chrome", "chrome-debug");
	}

	@Override
	public boolean isVisible() {
		// Markdown files hide the panel whatever their URL. For example, "README.MD" lowercases to
		// "md", which is in the list.
		if (file != null && file.getFileExtension() != null &&
				MARKDOWN_EXTENSIONS.contains(file.getFileExtension().toLowerCase())) {
			return false;
		}

		TargetURL bestURL = getBestURL(file);
		// HTML-type targets are hidden, matching the HTML refusal in canChromeDebug.
		if (bestURL == null || bestURL.getType() == TargetType.HTML)
			return false;

		return true;
	}

	protected void inputChanged() {
	};

	@Override
	public boolean supportsEditorPanel() {
		return true;
	}

	@Override
	protected String getIconID() {
		return "fontawesome:download";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		createLinkWithImage(
			mainComposite, 
			WebIcon.lookupByID("fontawesome:play", true).createImage(linkColor, 7, 7), 
			"Debug",
			"Start a debug session in Chrome",
			() -> {
				// The container is disposed after perform returns. The launch itself has only been
				// queued by then, and the null check covers a panel shown without a container.
				perform();
				if (container != null)
					container.dispose();
			});
	}

	private void perform() {
		TargetURL bestURL = getBestURL(file);
		if (bestURL == null)
			return;

		if (!canChromeDebug(bestURL)) {
			// A URL that is not targetable means none usable is configured, so the user is asked
			// for one. On OK, perform runs again so getBestURL is evaluated afresh; any other
			// dialog result ends quietly.
			if (!bestURL.isTargetable()) {
				LocationDialog dialog = new LocationDialog(PlatformUIUtil.getActiveShell(), file,
					TargetURLManager.getInstance().getRecommendedURLsFor(file), LOCATION_DIALOG_MESSAGE_LP_ENABLEMENT);
				int result = dialog.open();
				if (result == Dialog.OK) {
					perform();
				}

				return;
			}

			// Reached for a targetable URL that canChromeDebug still refuses, for example when its
			// server is stopped or the URL has an unsupported ending.
			MessageDialog.openWarning(
				PlatformUIUtil.getActiveShell(),
				"Cannot debug",
				"It's not currently possible to debug this file. Is the server running?");
			return;
		}

		ControlPanelMetricsProvider.record(getID());

		// Deferred with asyncExec so the launch runs after this handler returns. IO and Core
		// failures are only logged, not shown to the user.
		Display.getDefault().asyncExec(() -> {
			try {
				new ChromeLaunchShortcut(false).doLaunch(file, "debug", file.getProject(), CodeMixDebugType.CHROME,
					new ChromeLaunchConfigurationProcesor(bestURL.getURL()));
			} catch (IOException | CoreException e) {
				CodeServerUI.getDefault().log(e);
			}
		});
	}

	public void executeByHandler() {
		perform();
	}

	/**
	 * Prefers the calculated URL and falls back to the last fallback URL for the file only when
	 * the calculated one is null or not targetable.
	 */
	public TargetURL getBestURL(IFile file) {
		TargetURL url = TargetURLManager.getInstance().calculateTargetURL(file, true, null);
		if (url == null || !url.isTargetable()) {
			TargetURL fallback = TargetURLManager.getInstance()
				.getLastFallbackURLFor(file);
			if (fallback != null)
				url = fallback;
		}
		return url;
	}

	/**
	 * Validate the target can be debugged in Chrome. If the target URL belongs
	 * to a server, that server must be running and the URL must point to a file
	 * type that we understand.
	 */
	private boolean canChromeDebug(TargetURL targetUrl) {
		// HTML-type targets are not debugged in Chrome
		if (targetUrl.getType() == TargetType.HTML)
			return false;

		// With a server, the server must be running and the URL must end in a listed suffix. For
		// example, ".../index.php" passes and ".../app.js" fails.
		if (targetUrl.getServer() != null) {
			if (targetUrl.getServer().isServerRunning()) {
				return targetUrl.urlEndsWith(".html", ".htm", ".jsp", ".php", ".py", "/");
			} else {
				return false;
			}
		} else if (targetUrl.isTargetable()) {
			return true;
		} else {
			return targetUrl.urlEndsWith(".html", ".htm", "/");
		}
	}

}
