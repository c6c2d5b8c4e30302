/*
 * Holds one engine notification (id, severity, text, commands and source) for display through
 * NotificationManager. getCommands hides the "Manage Extension" command unless a preference page
 * with that command's id exists under the base preference node. execute either handles a command
 * locally, by opening preferences, opening an external browser page or reloading the engine in a
 * background job, or reports the selection to the engine and hides the notification. equals and
 * hashCode are keyed on the id, so notifications with the same id count as the same notification.
 */
package com.privavik.eclipse.code.ui.messages;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.MessageCommands;
import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.SettingsGroup;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationMessage;
import com.privavik.eclipse.notifications.NotificationManager;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class CodeNotificationMessage implements INotificationMessage {
	
	private String id;
	private int severity;
	private String message;
	/**
	 * The full command list as received. execute(int) indexes into this array directly.
	 */
	private MessageCommands[] commands;
	private String source;

	public CodeNotificationMessage(String id, int severity, String message, MessageCommands[] commands, String source) {
		this.id = id;
		this.severity = severity;
		this.message = message;
		this.commands = commands;
		this.source = source;
		
	}

	public String getId() {
		return id;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Treats the id of the first "Manage Extension" command as a preference page id. If the base
	 * node or that page is missing, it returns a new array without any "Manage Extension" entries.
	 * Otherwise it returns the original array.
	 */
	@Override
	public MessageCommands[] getCommands() {		
		// filter out "Manage Extension" commands if there is no preference page for the extension		
		MessageCommands manageExtensionCommand = Arrays.stream(commands)
				.filter(next -> "Manage Extension".equals(next.getLabel()))
				.findFirst().orElse(null);
		
		if (manageExtensionCommand != null) {
			PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();
			IPreferenceNode cMixNode =
					pm.find("com.privavik.eclipse.code.ui.preferences.base");
			
			if (cMixNode == null)
				return Arrays.stream(commands)
						.filter(next -> !"Manage Extension".equals(next.getLabel()))
						.toArray(i -> new MessageCommands[i]);
			
			IPreferenceNode commandNode = null;
			// Breadth-first search that stops at the first node whose id equals the command id.
			// For example, with base containing A and A containing B, nodes are visited in the
			// order base, A, B.
			Queue<IPreferenceNode> bfs = new LinkedList<>();
			bfs.add(cMixNode);
			while (!bfs.isEmpty()) {
				IPreferenceNode node = bfs.poll();
				IPreferenceNode[] subNodes = node.getSubNodes();
				if (subNodes != null && subNodes.length > 0)
					bfs.addAll(Arrays.asList(subNodes));

				String nodeId = node.getId();
				if (nodeId.equals(manageExtensionCommand.getId())) {
					commandNode = node;
					break;
				}
			}
			
			if (commandNode == null)
				return Arrays.stream(commands)
						.filter(next -> !"Manage Extension".equals(next.getLabel()))
						.toArray(i -> new MessageCommands[i]);
		}
		
		return commands;
	}

	public String getSource() {
		return source;
	}

	/**
	 * commandIdx must be a valid index into the constructor's array, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void execute(int commandIdx) {
		execute(commands[commandIdx]);		
	}

	/**
	 * Commands handled locally are never reported to the engine. For those, hiding the
	 * notification is left to the handler.
	 */
	public void execute(IMessageCommand command) {
		boolean intercepted = interceptActionIfNeeded(command);
		if (!intercepted) {
			EngineService.getEngine().messageServiceCommandSelected(getId(), command.getId());
			NotificationManager.getInstance().hide(id);
		}
	}

	/**
	 * Returns true when the command was handled here. "Manage Extension" labels are checked first,
	 * then the browser and reload ids. "Install All" only hides related Go notifications and
	 * returns false, so its selection still reaches the engine.
	 */
	private boolean interceptActionIfNeeded(IMessageCommand command) {
		if ("Manage Extension".equals(command.getLabel())) {
			if (command.getId().equals("ms-python.python")) {
				// Runs on the UI thread, and join waits there for the Python pack lookup. The
				// dialog is limited to the "python.basics" settings group. If no such group
				// exists, the notification is only hidden.
				Display.getDefault().asyncExec(() -> {
					AvailablePack pythonPack = ExtensionsService.getInstance()
							.getAvailablePackByID("python").join();
					List<SettingsGroup> settingsGroups = pythonPack.getSettingsGroups();
					SettingsGroup toDisplay = null;
					for (SettingsGroup next : settingsGroups) {
						if(next.getId().equals("python.basics")) {
							toDisplay = next;
							break;
						}
					}
					NotificationManager.getInstance().hide(id);
					if (toDisplay != null) {
						PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(
								PlatformUIUtil.getActiveShell(),
								"ms-python.python",
								null,
								Collections.singleton(toDisplay));
						if (pref != null)
							pref.open();
					}
				});
				return true;
			} else {
				// Here the command id itself is used as the preference page id. The notification
				// is hidden even when no dialog could be created.
				Display.getDefault().asyncExec(() -> {
					PreferenceDialog pref = 
							PreferencesUtil.createPreferenceDialogOn(PlatformUIUtil.getActiveShell(),
								command.getId(), null, null);
					NotificationManager.getInstance().hide(id);
					if (pref != null)
						pref.open();
				});
				return true;
			}
		}
		
		if ("go.install.page".equals(command.getId())) {
			Display.getDefault().asyncExec(() -> {
				IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
				NotificationManager.getInstance().hide(id);
				try {
					IWebBrowser browser = support.getExternalBrowser();
					browser.openURL(new URL("https://golang.org/dl/"));
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
			});
			return true;
		}
		
		if ("reload.engine".equals(command.getId())) {
			// Reloads as a system job so the UI thread is not blocked. This notification is not
			// hidden here.
			Job reloadJob = new Job("Reload") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					EngineService.getEngine().reload();
					return Status.OK_STATUS;
				}
			};
			reloadJob.setSystem(true);
			reloadJob.schedule();
			return true;
		}
		
		// Treated as a Go notification when any of its own commands carries the Go extension id.
		if ("Install All".equals(command.getLabel())) {
			boolean isGoNotification = Arrays.asList(commands).stream()
			.filter(cmd -> "ms-vscode.Go".equals(cmd.getId()))
			.findAny().isPresent();			
			if (isGoNotification) {
				NotificationManager.getInstance().hideRelated("ms-vscode.Go");
			}
		}
		
		return false;
	}

	public void closed() {
		
	}
	
	/**
	 * Instances of the same class with equal ids are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		if (id.equals(((CodeNotificationMessage)obj).getId()))
			return true;
		return super.equals(obj);
	}

	/**
	 * Consistent with id-based equality; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
