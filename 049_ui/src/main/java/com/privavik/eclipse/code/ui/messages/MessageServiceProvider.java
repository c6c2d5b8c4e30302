/*
 * Receives engine messages and decides what reaches the user. showMessage runs a fixed chain of
 * checks: some messages are dropped, some only logged, save conflicts become a file-changed
 * notice, Go messages are rewritten through GoNotificationUtil, and the rest are shown as
 * CodeNotificationMessage instances. showMessage and hideMessage synchronize on the provider, so
 * the chain and the task-error flag are not interleaved. showMessageBox only logs, except for a
 * browser-debug connection timeout, which opens an error dialog.
 */
package com.privavik.eclipse.code.ui.messages;

import com.privavik.eclipse.code.core.engine.api.IMessageServiceDelegate;
import com.privavik.eclipse.code.core.engine.model.MessageBoxOptions;
import com.privavik.eclipse.code.core.engine.model.MessageCommands;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class MessageServiceProvider implements IMessageServiceDelegate {
	/**
	 * Must match the whole message; the trailing ".*" accepts any remaining text.
	 */
	private static final String CHROME_DEBUG_CHANGE_PORT_PATTERN =
			 "^Cannot connect to runtime process, timeout after \\d+\\ ms - \\(reason: " +
			 "Can't find a valid target that matches: about:blank. .*";
	/**
	 * Set by the first task-errors message and never reset, so only the first one is logged for
	 * this provider.
	 */
	private boolean taskErrorReported;

	@Override
	public synchronized void showMessage(String id, int severity, String message, MessageCommands[] commands) {
		if (message != null && message.contains("Extensions have been modified on disk.")) {
			// internal detail, not shown to the user
			return;
		}
		
		// The filename is the text between the first and last single quote. For example, "Failed
		// to save 'a.txt': The content on disk is newer ..." gives a.txt. The notice then runs on
		// the UI thread.
		if (message != null && message.startsWith("Failed to save") && message.contains("The content on disk is newer")) {
			String filename = message.substring(message.indexOf('\'') + 1, message.lastIndexOf('\''));
			Display.getDefault().asyncExec(() -> {
				CodeService.getService().notifyFileChangedOnDisk(filename);
			});
			return;
		}
		
		if (message != null && message.startsWith("The Angular Language Service server crashed")) {
			CodeUI.getDefault().log(new Status(Status.INFO, "com.privavik.eclipse.code.ui", message));
			return;
		}
		
		if (message != null && message.startsWith("There are task errors. See the output for details.")) {
			if (!taskErrorReported) {
				taskErrorReported = true;
				CodeUI.getDefault().log(new Status(Status.INFO, "com.privavik.eclipse.code.ui", message));
			}
			return;
		}
		
		// Messages whose first command opens output, matched case-insensitively, are logged
		// instead of shown.
		if (commands != null && commands.length > 0 && 
				(commands[0].getLabel().equalsIgnoreCase("Go to output")
				|| commands[0].getLabel().equalsIgnoreCase("Show output"))) {
			CodeUI.getDefault().log(new Status(Status.INFO, "com.privavik.eclipse.code.ui", message));
			return;
		}
		
		// Uses the same prefix GoNotificationUtil checks, so both customize calls return non-null
		// values.
		if (message != null && message.startsWith(
				"Failed to run \"go env\" to find GOPATH as the \"go\" binary cannot be found in either GOROOT")) {
			commands = GoNotificationUtil.customizeCommands(message, commands);
			message = GoNotificationUtil.customizeMessage(message);
		}
		
		// Commands are rewritten before the message because customizeMessage replaces the prefix
		// that customizeCommands tests for.
		if (message != null
				&& message.startsWith("Reload VS Code window")
				&& message.endsWith("language server")) {
			commands = GoNotificationUtil.customizeCommands(message, commands);
			message = GoNotificationUtil.customizeMessage(message);
		}
		
		if (message != null && message.startsWith("The \"gopkgs\" command is not available.")) {
			NotificationManager.getInstance().hideIfVisible("Could not find packages. Ensure `gopkgs -format {{.Name}};{{.ImportPath}}` runs successfully.");
		}
		
		// Runs after the rewrites above. Tool-missing messages get their hint, and any existing
		// commands are replaced by a single Close command.
		if (message != null && GoNotificationUtil.isInstallGoCommand(message)) {
			message = GoNotificationUtil.customizeInstallGoCommand(message);
			commands = new MessageCommands[] {
					new MessageCommands("close", "Close")
			};
		}
		
		// The source is always null for engine messages.
		NotificationManager.getInstance().show(new CodeNotificationMessage(id, severity, message, commands, null));
	}
	
	@Override
	public synchronized void hideMessage(String id) {
		NotificationManager.getInstance().hide(id);
	}

	@Override
	public void showMessageBox(MessageBoxOptions options) {
		CodeUI.getDefault().log(MessageFormat.format("Message box type: {0}, with message: {1}", 
				options.type, options.message)); //$NON-NLS-1$
		// The pattern is compiled again on each call.
		Pattern pattern = Pattern.compile(CHROME_DEBUG_CHANGE_PORT_PATTERN);
		Matcher matcher = pattern.matcher(options.message);
		if (matcher.matches()) {
			Display display = Display.getDefault();
			// The dialog opens asynchronously on the UI thread. Disposal is checked again inside
			// the runnable because the display may be disposed before it runs.
			if (display != null && !display.isDisposed()) {
				display.asyncExec(() -> {
					if (display.isDisposed())
						return;
					MessageDialog.open(
							MessageDialog.ERROR, 
							display.getActiveShell(), 
							"CodeMix",
							"CodeMix was not able to connect to Chrome for debug, " + 
							"please try to set a different port on your launch.json file and try again.",
							0);
				});
			}
		}
	}
}
