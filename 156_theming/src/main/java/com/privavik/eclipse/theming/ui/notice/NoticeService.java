/*
 * Keeps the single set of notices, tracks the most important as current, and drives one control
 * that shows it. On first use, adding a notice creates the control. If the notice becomes current,
 * a UI job hides the control when notices are disabled in configuration; otherwise it refreshes
 * the control and shows it while a current notice exists. Removal recomputes the current notice
 * and refreshes the control directly.
 */
package com.privavik.eclipse.theming.ui.notice;

import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class NoticeService {

	private static final String NOTICES_PREFERENCES_NODE = "com.privavik.eclipse.theming.ui.notices";
	private static NoticeService instance = new NoticeService();
	private Set<Notice> notices = new HashSet<Notice>();
	private Notice currentNotice;

	private AbstractNoticeControl control;
	
	private NoticeService() {

	}
	
	private void initializeControl() {
		control = new DevStyleNoticeControl();
	}

	public static NoticeService getInstance() {
		return instance;
	}

	public Notice getCurrentNotice() {
		return currentNotice;
	}

	public void addNotice(Notice notice) {
		if (control == null) {
			initializeControl();
		}
		notices.add(notice);

		// Ties go to the newer notice: with a current importance of 5, adding another 5 replaces
		// it, while a lower one is stored but not shown.
		if (currentNotice == null || notice.getImportance() >= currentNotice.getImportance()) {
			currentNotice = notice;
			refreshControl();
		}
	}

	private void refreshControl() {

		if (control == null) {
			return;
		}

		UIJob job = new UIJob("Refresh Control") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (ThemingConfigurationService.getConfigurationScopeInstance().isNoticesDisabled()) {
					control.setVisible(false);
				} else {
					control.refresh();
					control.setVisible(currentNotice != null);
				}
				return Status.OK_STATUS;
			}

		};

		job.setSystem(true);
		job.schedule();
	}

	public void removeNotice(Notice notice) {
		notices.remove(notice);
		
		// control exists only after addNotice has run once, and this path uses it directly rather
		// than through a UI job.
		if (notices.isEmpty()) {
			control.setVisible(false);
		}
		
		updateCurrentNotice();
	}

	public void removeNotice(String noticeID) {

		if (notices == null || notices.isEmpty()) {
			return;
		}

		Iterator<Notice> iterator = notices.iterator();

		while (iterator.hasNext()) {
			Notice next = iterator.next();
			// Only the first match, in the set's unspecified iteration order, is removed.
			if (noticeID.equals(next.getId())) {
				iterator.remove();
				break;
			}
		}

		if (notices.isEmpty()) {
			control.setVisible(false);
		}
		
		updateCurrentNotice();

	}

	public void noticesPreferencesChanged() {
		refreshControl();
	}

	private void updateCurrentNotice() {
		
		currentNotice = null;
		
		for (Notice nextNotice : notices) {
			if (currentNotice == null) {
				currentNotice = nextNotice;
			}
			// Strict comparison keeps the first notice met among equal importances, and set order
			// is unspecified, so for 3, 5, 5 either 5 may win.
			if (nextNotice.getImportance() > currentNotice.getImportance()) {
				currentNotice = nextNotice;
			}
		}
		
		if (currentNotice != null) {
			control.refresh();
		}
	}
}
