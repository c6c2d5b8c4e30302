package com.privavik.eclipse.code.ui.tips;

import com.privavik.eclipse.intro.popups.service.PopupService;

import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the code mining popup through one shared target, which stays bound to the shell of the
 * first viewer.
 */
public class CodeMiningPopupHelper {

	/**
	 * ID of the popup.
	 */
	private static final String POPUP_CODEMINING_ID = "popup.codemining";

	/**
	 * Preference that represents the earliest time that we should show to the user 
	 * the popup about the CodeMining annotations.
	 */
	private static final String PREF_SHOW_CODEMINING_POPUP_AFTER = "show.codemining.popup.after";

	/**
	 * One hour in milliseconds.
	 */
	private static final long ONE_HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1);

	/**
	 * Stores whether the popup associated to code minings should be
	 * updated.
	 */
	private static boolean updatePopup = shouldShowPopup();

	/**
	 * Store the target of the popup in order to not create several popups and
	 * reuse it.
	 */
	private static CodeMiningPopupTarget target = null;

	/**
	 * Update the popup for the given source viewer.
	 * 
	 * @param sourceViewer
	 */
	public static void updateFor(ISourceViewer sourceViewer) {
		if (!updatePopup) {
			return;
		}
		if (sourceViewer.getTextWidget() == null) {
			return;
		}
		// Only one target exists. Viewers in other shells are ignored until done() clears it.
		if (target == null) {
			// There is no target. Create it
			target = new CodeMiningPopupTarget(sourceViewer);
			PopupService.getInstance().showPopup(POPUP_CODEMINING_ID, target);
			return;
		} else if (sourceViewer.getTextWidget().getShell() == target.getParentShell()) {
			// Same shell, only update the target
			target.showFor(sourceViewer);
		}
	}

	public static void hide(Shell parent) {
		if (!updatePopup) {
			return;
		}
		if (target == null) {
			return;
		}
		if (parent != target.getParentShell()) {
			return;
		}
		target.hide();
	}

	/**
	 * Ends the popup for the session: updates stop, and the target is acknowledged, closed and
	 * released.
	 */
	static void done() {
		updatePopup = false;
		if (target != null) {
			target.done();
			target = null;	
		}		
	}
	
	/**
	 * Code minings have been shown.
	 */
	public static void codeMiningShown() {
		// Store the time for next time we should show the popup (if any). Do it only once.
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		// The deadline is written only on the first showing, so later showings never push it back.
		if (prefs.get(PREF_SHOW_CODEMINING_POPUP_AFTER, null) != null) {
			return;
		}
		// Example: code minings first shown at time T make the popup eligible after T + 3,600,000
		// ms.
		prefs.putLong(PREF_SHOW_CODEMINING_POPUP_AFTER, System.currentTimeMillis() + ONE_HOUR_IN_MILLIS);			
	}

	/**
	 * @return whether to show the popup.
	 */
	private static boolean shouldShowPopup() {
		if (PopupService.getInstance().hasBeenacknowledgedBefore(POPUP_CODEMINING_ID)) {
			return false;
		}
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui");
		long now = System.currentTimeMillis();
		// With no stored deadline the default is now, and now > now is false. The popup therefore
		// waits until codeMiningShown has stored a deadline and that hour has passed.
		if (now > prefs.getLong(PREF_SHOW_CODEMINING_POPUP_AFTER, now)) {
			return true;
		}
		return false;
	}

	/**
	 * CodeMining has been updated for the given source viewer.
	 * @param viewer
	 */
	public static void miningsUpdatedFor(ISourceViewer viewer) {
		// Rechecked on every mining update so the popup can start once the hour passes during the
		// session.
		updatePopup = shouldShowPopup();
		if (target != null) {
			target.updateAnnotationIf(viewer);
		}
	}

}
