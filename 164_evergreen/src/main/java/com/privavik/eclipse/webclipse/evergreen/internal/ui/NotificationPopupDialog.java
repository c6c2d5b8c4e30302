/*
 * A popup dialog that can bind a URL to each link label, plus three static entry points that build
 * and open it for a manifest notification, an available update and a downloaded update. Each entry
 * point creates the dialog on the calling thread and opens it inside a system SafeUIJob, which
 * runs the UI work on the UI thread. showNotification blocks its caller until the popup closes,
 * while the two update popups return at once. The update-available popup stores Later and Skip
 * choices in configuration preferences, and later calls read them to suppress repeats.
 */
package com.privavik.eclipse.webclipse.evergreen.internal.ui;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.EvergreenUpdateProcess;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.INotification;
import com.privavik.eclipse.webclipse.evergreen.manifest.INotificationAction;
import com.privavik.eclipse.webclipse.evergreen.manifest.IUpdates;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.ITransDialogBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransHyperlink;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class NotificationPopupDialog extends TransNotificationPopup {

	/**
	 * Both keys live in the same preference node as the shown-notification list. Together they
	 * record which release was deferred and until when, in epoch milliseconds.
	 */
	private static final String PREF_LAST_UPDATE_ID = "notification.last.update.id";
	private static final String PREF_NEXT_UPDATE_TIME = "notification.next.update.time";
	
	/**
	 * Parallel to the link labels. A null array or a null entry sends that link to the superclass
	 * instead of a browser.
	 */
	private String[] urls;

	NotificationPopupDialog(ITransDialogBrandingProvider branding,
			Shell parentShell, String dialogTitle, String dialogMessage,
			Image dialogImage, String[] dialogLinkLabels, String[] urls) {
		super(branding, parentShell, dialogTitle, dialogMessage, dialogImage,
				dialogLinkLabels);
		// Checked only when assertions are enabled.
		assert(urls == null || dialogLinkLabels.length == urls.length);
		this.urls = urls;
	}

	@Override
	protected void linkSelected(int index) {
		if(urls == null || urls[index] == null) {
			super.linkSelected(index);
		} else {
			// it's a link. Open it in a browser
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench()
					.getBrowserSupport();
			try {
				IWebBrowser browser;
				// Prefers the workbench's internal browser and falls back to the external one. Any
				// failure, including a malformed URL, is only logged.
				if (support.isInternalWebBrowserAvailable()) {
					browser = support.createBrowser(urls[index]);
				} else {
					browser = support.getExternalBrowser();
				}
				browser.openURL(new URL(urls[index]));
			} catch (Exception e) {
				EvergreenPlugin.getDefault().log(e);
			}
		}
	}

	public static void showNotification(Shell shell, INotification notification) {
		INotificationAction action = notification.getAction();
		// The action label, when present, comes first, so Close is always the last link.
		String[] links;
		if(action == null)
			links = new String[] { "Close" };
		else
			links = new String[] { action.getLabel(), "Close" };
		NotificationPopupDialog dialog = new NotificationPopupDialog(new DeliveryBrandingProvider(), shell, 
				notification.getTitle(), notification.getMessage(), null, links, null);
			
		// A one-element array lets the anonymous job set the flag. The finally block sets it even
		// if opening the dialog throws, which the wait loop below depends on to end.
		final boolean[] done = new boolean[1];
		SafeUIJob job = new SafeUIJob("Open notification dialog") {

			{
				setSystem(true);
			}
			
			@Override
			protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
				try {
					dialog.open();
					// The match is by label text, so the action URL opens only when the selected
					// link's label equals the action label.
					if(action != null && action.getLabel().equals(dialog.getSelectedLink()))
						PlatformUIUtil.openLink(action.getUrl());
				} finally {
					done[0] = true;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// Joins repeatedly because an interrupted join returns early, before the dialog has
		// closed. This is what makes the caller, such as the notifications job, wait until the
		// popup is dismissed.
		while(!done[0]) {
			try {
				job.join();
			} catch (InterruptedException e) {
			}
		}
	}

	public static void showUpdateAvailableNotification(
			final IEvergreenManifest manifest, boolean allowUpdate, final boolean userInitiated) {
		// Nothing is shown when updates are not allowed.
		if (!allowUpdate)
			return;

		final IEclipsePreferences prefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.evergreen");
		// Automatic checks are suppressed only while the stored release equals this one and the
		// stored time is still ahead. A user-initiated check, a different release or a passed
		// deadline shows the popup, and the default of 0 makes a missing time count as passed.
		if (!userInitiated && prefs.get(PREF_LAST_UPDATE_ID, "")
				.equals(manifest.getUpdates().getReleaseVersion())) {
			if (prefs.getLong(PREF_NEXT_UPDATE_TIME, 0) > System
					.currentTimeMillis()) {
				return;
			}
		}
		
		// Link order matters: the switch below reads the return code as the chosen index, where 0
		// is Update, 1 About, 2 Later and 3 Skip.
		String[] links = new String[] { "Update", "About", "Later", "Skip" };
		DeliveryBrandingProvider provider = new DeliveryBrandingProvider();
		Shell activeShell = PlatformUIUtil.getActiveShell();
		String title = MessageFormat.format(
				"{0} {1} Available",
				PrivavikProduct.getCurrentProduct().getTitle(),
				manifest.getUpdates().getReleaseLabel());
		String message = MessageFormat
				.format("A new update is available for {0}. Take a moment to ''update'' now to this new version or you can learn more ''about'' what is available in this new release.",
						PrivavikProduct.getCurrentProduct().getTitle());
		// Only About, at index 1, gets a URL, so it opens the delivery log in a browser while the
		// other three links go to the superclass.
		String[] urls = new String[4];
		urls[1] = manifest.getUpdates().getDeliveryLogUrl();
		final NotificationPopupDialog dialog = new NotificationPopupDialog(provider, activeShell, title, message, null, links, urls) {
			@Override
			protected TransHyperlink createTransHyperlink(Composite parent,
					int index, String label) {
				TransHyperlink result = super.createTransHyperlink(parent, index, label);
				// Makes the Update link bold. The font is created here and disposed along with the
				// hyperlink, because SWT fonts must be released explicitly.
				if(index == 0) {
					FontDescriptor boldDescriptor = FontDescriptor.createFrom(result.getFont()).setStyle(SWT.BOLD);
					final Font boldFont = boldDescriptor.createFont(result.getDisplay());
					result.setFont(boldFont);
					result.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent e) {
							boldFont.dispose();
						}
					});
				}
				return result;
			}
		};
		
		SafeUIJob job = new SafeUIJob("Open notification dialog") {

			{
				setSystem(true);
			}
			
			@Override
			protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
				dialog.open();
				// Codes other than 0, 2 and 3, including About's index 1, leave the preferences
				// untouched.
				switch(dialog.getReturnCode()) {
				case 0:
					// update
					EvergreenUpdateProcess job = new EvergreenUpdateProcess(manifest, false, true);
					job.schedule();
					break;
				case 2:
					// later
					prefs.put(PREF_LAST_UPDATE_ID, manifest.getUpdates().getReleaseVersion());
					// 1000 × 3600 × 24 × 7 = 604,800,000 ms. The long literal keeps the product in
					// long arithmetic.
					prefs.putLong(PREF_NEXT_UPDATE_TIME, System.currentTimeMillis() + 1000l * 3600 * 24 * 7); // 7 days
					try {
						prefs.flush();
					} catch (Exception e) {
						EvergreenPlugin.getDefault().log(e);
					}
					break;
				case 3:
					// skip
					prefs.put(PREF_LAST_UPDATE_ID, manifest.getUpdates().getReleaseVersion());
					// 1000 × 3600 × 24 × 365 × 10 = 315,360,000,000 ms, far beyond int range,
					// which is why the first factor is a long literal. This keeps the check in
					// showUpdateAvailableNotification suppressing automatic popups for this
					// release.
					prefs.putLong(PREF_NEXT_UPDATE_TIME, System.currentTimeMillis() + 1000l * 3600 * 24 * 365 * 10); // 10 years
					try {
						prefs.flush();
					} catch (Exception e) {
						EvergreenPlugin.getDefault().log(e);
					}
					break;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	public static void showUpdateDownloadedNotification(IUpdates updatesManifest, boolean immediately) {
		// Index 0 opens the delivery log through urls[0], and index 2 is matched by label to
		// trigger a restart.
		String[] links = new String[] { "Open Delivery Log", "Later", "Restart Now" };
		DeliveryBrandingProvider provider = new DeliveryBrandingProvider();
		Shell activeShell = PlatformUIUtil.getActiveShell();
		String title = MessageFormat.format("DevStyle Update Downloaded", updatesManifest.getReleaseLabel());
		String message = MessageFormat
				.format("DevStyle {0} update has been downloaded and is ready to be applied. Close any active work and then click Restart to apply the update.",
						updatesManifest.getReleaseLabel());
		String[] urls = new String[3];
		urls[0] = updatesManifest.getDeliveryLogUrl();
		final NotificationPopupDialog dialog = new NotificationPopupDialog(provider, activeShell, title, message, null, links, urls);
		final boolean[] done = new boolean[1];
		SafeUIJob job = new SafeUIJob("Open notification dialog") {

			{
				setSystem(true);
			}
			
			@Override
			protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
				try {
					dialog.open();
					// The restart is skipped if the workbench is already closing.
					if(links[2].equals(dialog.getSelectedLink())) {
						// restart
						if(!PlatformUI.getWorkbench().isClosing())
							PlatformUI.getWorkbench().restart();
					}
				} finally {
					done[0] = true;
				}
				return Status.OK_STATUS;
			}
		};
		// Unless immediately is set, the delay is the manifest's notifyUpdated value, passed to
		// schedule as milliseconds.
		long delayMs = immediately ? 0 : updatesManifest.getNotifyUpdated();
		job.schedule(delayMs);
	}
}
