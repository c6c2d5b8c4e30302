/*
 * Decides which manifest notifications to pop up and remembers which ones have been shown, so that
 * a recorded id is not shown again in later sessions. showNotifications filters the manifest's
 * notifications against the stored id set, the date window and the Eclipse and Java version
 * checks. It queues the ones that pass on a system job. The job drains the queue, rechecks each id
 * and records it through notificationShown before showing its popup, then pauses one second. Both
 * paths share the id set and lock on it.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.EvergreenManager;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.ui.NotificationPopupDialog;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.INotification;

import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class NotificationsManager {
	/**
	 * Key under which the shown ids are stored as one comma-separated string. An id containing a
	 * comma would be split into two ids on reload.
	 */
	private static final String PREF_DISPLAYED_NOTIFICATIONS = "notifications.displayed";
	private static NotificationsManager instance = new NotificationsManager();

	public static NotificationsManager getInstance() {
		return instance;
	}

	private IEclipsePreferences prefs =
		ConfigurationScope.INSTANCE .getNode(
			"com.privavik.eclipse.webclipse.evergreen");
	/**
	 * The TreeSet makes the stored string sorted, so {b, a} is saved as "a,b".
	 */
	private Set<String> displayedNotifications = new TreeSet<String>();
	private NotificationsJob notificationsJob = new NotificationsJob();
	
	public NotificationsManager() {
		// Reads the stored string back: "a,b" yields ids a and b, while the empty default yields
		// an empty array, so nothing is added.
		String[] notifications = StringUtils.split(prefs.get(PREF_DISPLAYED_NOTIFICATIONS, ""), ',');
		if(notifications != null)
			displayedNotifications.addAll(Arrays.asList(notifications));
	}
	
	/**
	 * Adds the id, rewrites the whole joined list and flushes it so the record survives a restart.
	 * A flush failure is only logged, and the id is then remembered for this session alone.
	 */
	protected synchronized void notificationShown(String id) {
		displayedNotifications.add(id);
		String notifications = StringUtils.join(displayedNotifications, ',');
		prefs.put(PREF_DISPLAYED_NOTIFICATIONS, notifications);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			EvergreenPlugin.getDefault().log(
					"Cannot save the list of displayed notifications", e);
		}
	}

	public void showNotifications(IEvergreenManifest latestManifest) {
		synchronized(displayedNotifications) {
			Date now = new Date();
			for(INotification notification : latestManifest.getNotifications()) {
				// Ids already shown are skipped. The rest must have now inside the inclusive
				// from–to range and pass both version checks before they are queued.
				if(!displayedNotifications.contains(notification.getId())) {
					// found notification. Check if it is valid for this user
					if(now.compareTo(notification.getFrom()) >= 0 &&
							now.compareTo(notification.getTo()) <= 0 &&
							EvergreenManager.checkEclipseVersion(notification.getEclipseVersion()) &&
							EvergreenManager.checkJavaVersion(notification.getJavaVersion())) {
						// valid notification
						notificationsJob.add(notification);
					}
				}
			}
		}
	}
	
	private class NotificationsJob extends Job {
		
		/**
		 * A concurrent deque because add runs on the caller's thread while run drains the queue on
		 * the job thread.
		 */
		Deque<INotification> queue = new ConcurrentLinkedDeque<INotification>();

		public NotificationsJob() {
			super("Show notifications");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Loops until the queue is empty, so notifications added during a run are picked up in
			// that same run.
			while(!queue.isEmpty()) {
				INotification notification = queue.removeFirst();
				// Rechecks under the lock because repeated showNotifications calls can queue the
				// same notification twice before the job runs. Recording the id before showing the
				// popup stops the second copy.
				synchronized(displayedNotifications) {
					// ensure it wasn't displayed 
					if(displayedNotifications.contains(notification.getId()))
						continue;
					notificationShown(notification.getId());
				}
				// showNotification blocks until the popup closes, so popups appear one at a time,
				// with a one-second gap after each.
				NotificationPopupDialog.showNotification(PlatformUIUtil.getActiveShell(), notification);
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			
			return Status.OK_STATUS;
		}
		
		/**
		 * Each addition schedules the job with a delay of 3 × 60 × 1000 = 180,000 ms.
		 */
		private void add(INotification notification) {
			queue.addLast(notification);
			// allow at least 3 minutes before scheduling new notifications 
			schedule(3 * 60 * 1000);
		}
		
	}

}
