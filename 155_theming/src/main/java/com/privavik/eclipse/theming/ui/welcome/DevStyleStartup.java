/*
 * Decides at workbench startup which notices to register with the notice service and whether to
 * open a final-tweaks dialog. earlyStartup evaluates the license-change notice first; the upsell
 * notice is considered only when that notice is not due, unless system properties force either
 * one. Performing a notice schedules a UI job, and those jobs record in instance and configuration
 * preferences that the page was shown, which the private checks read back on later startups. The
 * final-tweaks dialog is scheduled only while the theme service reports the theme in use.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.notifications.CodeMix2IsComing;
import com.privavik.eclipse.theming.notifications.CodeMixAnnounce;
import com.privavik.eclipse.theming.notifications.CodeWelcomeController;
import com.privavik.eclipse.theming.notifications.WebclipseLicensePage;
import com.privavik.eclipse.theming.ui.notice.Notice;
import com.privavik.eclipse.theming.ui.notice.NoticeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;

public class DevStyleStartup implements IStartup {

	/**
	 * Bundle IDs checked by shouldDisplayWebclipseLicenseNotice; finding any single one installed
	 * is enough to qualify.
	 */
	private static final List<String> paidBundles = new ArrayList<String>();
	
	static {
		paidBundles.addAll(Arrays.asList(
				new String[] {
					"com.privavik.eclipse.webclipse.livepreview",
					"com.privavik.eclipse.javascript.jsdt.core",
					"com.privavik.eclipse.rest.core"
				}));
	}
	
	@Override
	public void earlyStartup() {
		// For this product value nothing is registered or scheduled, not even the cases forced by
		// system properties.
		if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
			return;
		}
		
		boolean shouldShowWebclipse2Announce = Boolean.getBoolean("always.show.licenses.notice") || shouldDisplayWebclipseLicenseNotice();
		// The license flag takes precedence: when it is true, the upsell is skipped unless its
		// always-show system property forces it, and in that case both notices are added.
		boolean shouldShowCodeMixUpsell = (!shouldShowWebclipse2Announce && shouldAnnounceCodeMix()) || Boolean.getBoolean("always.show.codemix.upsell");
		if (shouldShowCodeMixUpsell) {
			NoticeService.getInstance().addNotice(new Notice("codemix.upsell", 10, "Take a look at CodeMix!", Notice.NoticeIcon.GIFT) {
				@Override
				public boolean perform() {
					new CodeMixAnnounceJob().schedule();
					return true;
				}

				@Override
				public void displayed() {
					// Records only the first display time, which isCodeMixAnnounceNoticeExpired
					// uses to retire the notice five days later.
					saveFirstTimeCodeMixAnnounceDisplayed();
				}});
		}
		if (shouldShowWebclipse2Announce) {
			NoticeService.getInstance().addNotice(new Notice("licenses.notice", 50, "Important Webclipse license changes are coming", Notice.NoticeIcon.ALERT) {
				@Override
				public boolean perform() {
					new WebclipseLicenseNoticeJob().schedule();
					return true;
				}

				@Override
				public void displayed() {
					// no-op
				}});
		}

		// The notices are registered before this check, so they appear whether or not the theme is
		// active; only the dialog depends on it.
		if (!ThemingConfigurationService.getInstance().isDevStyleThemeInUse()) {
			return;
		}
		
		if (shouldShowFinalTweaksDialog() || Boolean.getBoolean("always.show.final.tweaks")) {
			// Delayed five seconds; the job clears the welcome-dialog flag after opening the
			// dialog, so the check above fails on later startups.
			new FinalTweaksJob().schedule(5000);
		}
	}

	private boolean shouldShowFinalTweaksDialog() {
		// The presence of this bundle suppresses the dialog regardless of the service's welcome
		// flag.
		if (Platform.getBundle("com.privavik.eclipse.code.angular.ui") != null) {
			return false;
		}

		return ThemingConfigurationService.getInstance().shouldShouldWelcomeDialog();
	}

	private boolean shouldDisplayWebclipseLicenseNotice() {
		if (Platform.getBundle("com.privavik.eclipse.code.ui") != null) {
			return false;
		}
		
		if (webclipseLicenseNoticeDisplayed()) {
			return false;
		}
		
		if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
			return false;
		}
		
		// At least one paid bundle must be installed; with none, the notice is not due even if it
		// was never shown.
		boolean paidBundlePresent = false;
		for (String nextBundle : paidBundles) {
			if (Platform.getBundle(nextBundle) != null) {
				paidBundlePresent = true;
				break;
			}
		}
		
		if (!paidBundlePresent) {
			return false;
		}
		
		return true;
	}
	
	private boolean webclipseLicenseNoticeDisplayed() {
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

		// Either scope counts because the notice job writes the flag to both; the configuration
		// scope is shared by every workspace of an installation, while the instance scope belongs
		// to one workspace.
		if (instancePrefs.getBoolean("webclipse.license.change.displayed", false) ||
				confPrefs.getBoolean("webclipse.license.change.displayed", false)) {
			return true;
		}
		
		return false;
	}
	
	private void saveFirstTimeCodeMixAnnounceDisplayed() {
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

		// -1 marks an absent value, so the timestamp is written once and later displays keep the
		// first time; a failed flush is ignored.
		if (confPrefs.getLong("codemix.announce.notice.displayed", -1) == -1) {
			confPrefs.putLong("codemix.announce.notice.displayed", System.currentTimeMillis());
			try {
				confPrefs.flush();
			} catch (BackingStoreException e) {
			}
		}
	}
	
	private boolean isCodeMixAnnounceNoticeExpired() {
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		
		long firstTimeDisplayed = confPrefs.getLong("codemix.announce.notice.displayed", -1);
		if (firstTimeDisplayed == -1) {
			return false;
		}
		
		// Five days is 432,000,000 ms, so a notice first shown at time t counts as expired only
		// once more than that has passed since t; a notice never shown never expires.
		if (System.currentTimeMillis() - firstTimeDisplayed > TimeUnit.MILLISECONDS.convert(5, TimeUnit.DAYS)) {
			return true;
		}
		return false;
	}
	
	private boolean shouldAnnounceCodeMix() {

		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
		
		if (Platform.getBundle("com.privavik.eclipse.code.ui") != null) {
			return false;
		}
		
		if (isCodeMixAnnounceNoticeExpired()) {
			return false;
		}
		
		// Calling shouldDisplayWebclipseLicenseNotice here keeps the upsell suppressed while the
		// license notice is pending and after it has been shown.
		if (shouldDisplayWebclipseLicenseNotice() || webclipseLicenseNoticeDisplayed()) {
			return false;
		}
		
		if (instancePrefs.getBoolean("codemix.announce.displayed", false) ||
				confPrefs.getBoolean("codemix.announce.displayed", false)) {
			return false;
		}
		
		if (PrivavikProduct.isStandaloneIDE()) {
			return false;
		}
		
		// Without DevStyle in use, count the delay from the last theme configuration.
		if (!ThemingConfigurationService.getInstance().isDevStyleThemeInUse()) {
			// Each startup that reaches this point rewrites the date with a fresh random offset
			// from the stored configuration time; the value is put without a flush.
			long lastConfigurationTime = ThemingConfigurationService.getConfigurationScopeInstance().getLastConfigurationTime();
			setCodeMixUpsellDate(instancePrefs, new Date(lastConfigurationTime));
		}
		
		// While the welcome dialog is still pending, count the delay from now.
		if (ThemingConfigurationService.getInstance().shouldShouldWelcomeDialog()) {
			// This runs after the previous step, so when both apply it overwrites that date; while
			// the welcome dialog stays pending, each startup moves the date 15 to 28 days past
			// now, keeping the upsell from becoming due.
			setCodeMixUpsellDate(instancePrefs, new Date());
		}

		return dateHasBeenMet(instancePrefs);
	}

	private boolean dateHasBeenMet(IEclipsePreferences prefs) {
		// With no stored date (-1), the upsell is due at once; otherwise it is due only after the
		// current time passes the stored millisecond value.
		long showOn = prefs.getLong("codemix.dont.show.upsell.until", -1);
		if (showOn == -1) {
			return true;
		}

		if (System.currentTimeMillis() > showOn) {
			return true;
		}
		return false;
	}

	private void setCodeMixUpsellDate(IEclipsePreferences prefs, Date fromDate) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(fromDate);
		cal.add(Calendar.DATE, getRandomDaysAfterTwoWeeks());
		prefs.putLong("codemix.dont.show.upsell.until", cal.getTimeInMillis());
	}

	private int getRandomDaysAfterTwoWeeks() {
		// Math.random() is in [0,1), so the cast yields 1 to 14 and the result 15 to 28; for
		// example, 0.5 gives (int)(7 + 1) = 8 and returns 22.
		return 14 + (int) (Math.random() * 14 + 1);
	}

	private class FinalTweaksJob extends SafeUIJob {

		public FinalTweaksJob() {
			super("Final tweaks");
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			// Parent is the display's active shell, which is null when no shell is active.
			FinalTweaksDialog dialog = new FinalTweaksDialog(Display.getDefault().getActiveShell());
			dialog.open();
			
			ThemingConfigurationService.getInstance().setShowWelcomeDialog(false);
			
			return Status.OK_STATUS;
		}

	}

	private class CodeMixAnnounceJob extends SafeUIJob {

		public CodeMixAnnounceJob() {
			super("CodeMix Announce");
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			// Builds a one-page dialog; the shown flag is then written to both scopes, because
			// shouldAnnounceCodeMix treats either one as shown, and each flush failure is ignored.
			CodeWelcomeController controller = new CodeWelcomeController();
			controller.addPage(new CodeMixAnnounce());
			controller.createDialog();
			
			IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
			instancePrefs.putBoolean("codemix.announce.displayed", true);
			try {
				instancePrefs.flush();
			} catch (BackingStoreException e) {
			}

			IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
			confPrefs.putBoolean("codemix.announce.displayed", true);
			try {
				confPrefs.flush();
			} catch (BackingStoreException e) {
			}

			return Status.OK_STATUS;
		}

	}

	private class WebclipseLicenseNoticeJob extends SafeUIJob {

		public WebclipseLicenseNoticeJob() {
			super("Webclipse license notice");
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			CodeWelcomeController controller = new CodeWelcomeController();
			// Two pages in this order; afterwards, the flag read by
			// webclipseLicenseNoticeDisplayed is written to both scopes.
			controller.addPage(new CodeMix2IsComing());
			controller.addPage(new WebclipseLicensePage());
			controller.createDialog();
			
			IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
			instancePrefs.putBoolean("webclipse.license.change.displayed", true);
			try {
				instancePrefs.flush();
			} catch (BackingStoreException e) {
			}

			IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
			confPrefs.putBoolean("webclipse.license.change.displayed", true);
			try {
				confPrefs.flush();
			} catch (BackingStoreException e) {
			}

			return Status.OK_STATUS;
		}

	}
}
