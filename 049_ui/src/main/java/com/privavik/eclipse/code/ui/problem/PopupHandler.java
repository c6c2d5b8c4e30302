/*
 * Decides whether and when to show a popup by id, then hands display to PopupService on the SWT UI
 * thread. The "codemix.error.detected" id is gated in three ways: it is suppressed under verbose
 * engine logging, it waits for a preference-based start time and a seven-day gap, and it is tried
 * at most once per running instance. For that id, a background job first confirms a live chat
 * agent and stores the display time that the seven-day check later reads. Other ids are posted
 * straight to the UI thread.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.problem.IPopupHandler;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.intro.popups.service.PopupService;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;

public class PopupHandler implements IPopupHandler {
	private static final String PREF_ERRORS_DETECTED_POPUP_LAST_TIME_DISPLAYED = "errors.detected.popup.last.time.displayed";
	private boolean liveChatCheckedThisEclipseInstance;
	private boolean displayErrorDetectedPopup = false;
	IEclipsePreferences confScopeprefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");

	@Override
	public void showPopup(String popupId, String target, boolean force) {
		if ("codemix.error.detected".equals(popupId)) {
			if (CodeCore.isEngineDebugLogVerbose()) {
				//never show the popup if the user has enabled the debug log verbose logging
				return;
			}
			if (!shouldDisplayErrorDetectedPopup()) {
				return;
			}
		}
		if (requiresLiveChat(popupId)) {
			if (liveChatCheckedThisEclipseInstance)
				return;
			// Set before the job is scheduled, so even if no agent is available the popup is not
			// tried again in this instance.
			liveChatCheckedThisEclipseInstance = true;

			Job showPopupJob = new Job("Show Popup") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					if (!CodeUI.getDefault().isLiveChatAgentAvailable()) {
						return Status.OK_STATUS;
					}
					if ("codemix.error.detected".equals(popupId)) {
						//capture the time when we showed the popup
						confScopeprefs.putLong(PREF_ERRORS_DETECTED_POPUP_LAST_TIME_DISPLAYED, System.currentTimeMillis());
					}

					// The job runs off the UI thread, so the popup is posted to the display thread
					// with asyncExec.
					Display.getDefault().asyncExec(() -> PopupService.getInstance().showPopup(popupId, target, force));
					return Status.OK_STATUS;
				}
			};
			showPopupJob.setSystem(true);
			showPopupJob.schedule();
		}else {
			Display.getDefault().asyncExec(() -> PopupService.getInstance().showPopup(popupId, target, force));
		}
	}
	
	private boolean shouldDisplayErrorDetectedPopup() {
		if (displayErrorDetectedPopup) {
			return true;
		}
		long now = System.currentTimeMillis();
		// A missing key defaults to now, and now > now is false, so the popup stays off until the
		// key holds a past time.
		if (now > confScopeprefs.getLong("enable.errors.detected.popup.after", now)) {
			long lastTimedisplayed = confScopeprefs.getLong(PREF_ERRORS_DETECTED_POPUP_LAST_TIME_DISPLAYED, -1l);
			// Example: last shown eight days ago passes, six days ago does not.
			if (lastTimedisplayed == -1 || now > lastTimedisplayed + TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS)) {
				// Once true, later calls return true without reading preferences again.
				displayErrorDetectedPopup = true;
				return true;
			}
		}
		return false;
	}

	private boolean requiresLiveChat(String id) {
		if ("codemix.error.detected".equals(id)) {
			return true;
		}
		return false;
	}
}
