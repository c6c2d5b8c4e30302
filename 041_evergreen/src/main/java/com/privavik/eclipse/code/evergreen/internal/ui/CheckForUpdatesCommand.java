/*
 * Runs an update check from a workbench command and reports the outcome as a notification. execute
 * schedules a background Job that asks the EvergreenManager singleton for a CompletableFuture of
 * the update state. When that future completes, the result is handed to the SWT display thread,
 * where a switch picks the message. Outcomes that leave updates waiting for a restart offer two
 * buttons built by command, and choosing Restart restarts the workbench.
 */
package com.privavik.eclipse.code.evergreen.internal.ui;

import com.privavik.eclipse.code.evergreen.EvergreenManager;
import com.privavik.eclipse.code.evergreen.EvergreenState;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CheckForUpdatesCommand extends AbstractHandler {
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		new Job("Checking for CodeMix Updates...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				CompletableFuture<EvergreenState> result = EvergreenManager.getInstance().checkForUpdates(true);
				// The job returns OK right after attaching this callback and does not wait for the
				// check, so the job ends before the notification appears.
				result.thenAccept(r -> {
					// Notifications are SWT widgets, so the callback, which may run on any thread,
					// posts its work to the display thread.
					Display.getDefault().asyncExec(() -> {
						switch (r) {
						case UP_TO_DATE:
							if (EvergreenManager.getInstance().isUpdateRestartPending()) {
								NotificationManager.getInstance()
									.show(1, null, "CodeMix has had updates downloaded and are ready to be enabled.\n\nThis IDE should be restarted to finish applying updates.", 
									command("Restart"),
									command("Later"))
									.getCommandFuture().thenAccept(command -> {
										if ("Restart".equalsIgnoreCase(command.getId())) {
											PlatformUI.getWorkbench().restart(true);
										}
									});
							} else {
								NotificationManager.getInstance()
								.show(1, null, "CodeMix is already up to date with the latest release.\n\nThanks for staying on top of things!");
							}
							break;
						case UPDATE_ERROR:
							NotificationManager.getInstance()
								.show(0, null, "Updates were unable to be checked for or applied at this time.\n\nCheck the Error Log for details.");
							break;
						// Any state other than UP_TO_DATE and UPDATE_ERROR is treated as updates
						// downloaded, and gets the same restart prompt as a pending restart.
						default:
							NotificationManager.getInstance()
								.show(1, null, "CodeMix has had updates downloaded and are ready to be enabled.\n\nThis IDE should be restarted to finish applying updates.", 
								command("Restart"),
								command("Later"))
								.getCommandFuture().thenAccept(command -> {
									if ("Restart".equalsIgnoreCase(command.getId())) {
										PlatformUI.getWorkbench().restart(true);
									}
								});
						}
					});
				});
				return Status.OK_STATUS;
			}
			
		}.schedule();
		return null;
	}

	/**
	 * Each button's id equals its label, which is how the callbacks above recognise Restart,
	 * compared case-insensitively.
	 */
	protected IMessageCommand command(String label) {
		return new IMessageCommand() {
			
			@Override
			public String getId() {
				return label;
			}

			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
			}
			
		};
	}
}
