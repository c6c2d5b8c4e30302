/*
 * Runs once when the workbench starts and decides which notices to queue with NoticeService and
 * whether to schedule the final tweaks job. Each decision combines system-property overrides,
 * whether certain bundles are installed, and flags and timestamps kept under one node name in both
 * the instance and configuration preference scopes. The license notice takes priority, so the
 * upsell notice appears only when the license notice does not, unless a property forces it. The
 * upsell checks also write a randomized "don't show until" date and a first-shown timestamp, which
 * makes the notice expire five days after it is first built.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.ui.notice.Notice;
import com.privavik.eclipse.theming.ui.notice.NoticeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IStartup;
import org.osgi.service.prefs.BackingStoreException;

public class DevStyleStartup implements IStartup {

    /**
     * Bundle ids whose presence makes the license notice eligible. The static block fills the list
     * once, and after that it is only read.
     */
    private static final List<String> paidBundles = new ArrayList<>();

    static {
        paidBundles.addAll(Arrays.asList("com.privavik.eclipse.webclipse.livepreview", "com.privavik.eclipse.javascript.jsdt.core", "com.privavik.eclipse.rest.core"));
    }

    @Override
    public void earlyStartup() {
        // not for MyEclipse
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            return;
        }

        // Boolean.getBoolean is true only when the system property is set to "true" (case
        // ignored). When the property is set, the preference-based check is skipped.
        boolean shouldShowWebclipse2Announce = Boolean.getBoolean("always.show.licenses.notice") || shouldDisplayWebclipseLicenseNotice();
        // The upsell is suppressed whenever the license notice will show, but its own property
        // forces it anyway. Because of short-circuiting, shouldAnnounceCodeMix, which can write
        // preferences, runs only when the license notice is not showing.
        boolean shouldShowCodeMixUpsell = (!shouldShowWebclipse2Announce && shouldAnnounceCodeMix()) || Boolean.getBoolean("always.show.codemix.upsell");

        //If codemix should display, display it
        if (shouldShowCodeMixUpsell) {
            // The anonymous subclass's initializer runs while the Notice is being constructed, so
            // the first-shown timestamp is stored before addNotice is called.
            NoticeService.getInstance().addNotice(
                new Notice("codemix.upsell", 10, "Take a look at CodeMix!", Notice.NoticeIcon.GIFT) {
                    {
                        // remember when the CodeMix notice was first shown
                        saveFirstTimeCodeMixAnnounceDisplayed();
                    }
                });
        }

        //If webclipse 2.0 license notice should display, display it
        if (shouldShowWebclipse2Announce) {
            NoticeService.getInstance().addNotice(
                new Notice("licenses.notice", 50, "Important Webclipse license changes are coming", Notice.NoticeIcon.ALERT));
        }

        // Nothing else to do if the DevStyle theme is not in use
        if (!ThemingConfigurationService.getInstance().isDevStyleThemeInUse()) {
            return;
        }

        if (shouldShowFinalTweaksDialog() || Boolean.getBoolean("always.show.final.tweaks")) {
            // Job.schedule takes a delay in milliseconds, so the job starts no sooner than five
            // seconds from now.
            new FinalTweaksJob(this).schedule(5000);
        }
    }

    /**
     * Returns false whenever the bundle checked here is installed. Otherwise it defers to the
     * configuration service's welcome-dialog decision.
     */
    private boolean shouldShowFinalTweaksDialog() {
        // final tweaks not needed for angular
        if (Platform.getBundle("com.privavik.eclipse.code.angular.ui") != null) {
            return false;
        }

        return ThemingConfigurationService.getInstance().shouldShouldWelcomeDialog();
    }

    /**
     * Eligible only if the UI bundle is absent, the notice is not already recorded as displayed,
     * and the product is not the excluded one. At least one paid bundle must also be installed;
     * for example, if none of the three ids resolves, the result is false.
     */
    private boolean shouldDisplayWebclipseLicenseNotice() {
        if (Platform.getBundle("com.privavik.eclipse.code.ui") != null ||
            webclipseLicenseNoticeDisplayed() ||
            PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            return false;
        }

        boolean isAnyPaidBundlePresent = false;

        for (String nextBundle : paidBundles) {
            if (Platform.getBundle(nextBundle) != null) {
                isAnyPaidBundlePresent = true;
                break;
            }
        }
        if (!isAnyPaidBundlePresent) {
            return false;
        }

        return true;
    }

    /**
     * True if the flag is set in either the instance scope or the configuration scope. A missing
     * key reads as false.
     */
    private boolean webclipseLicenseNoticeDisplayed() {
        IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

        if (instancePrefs.getBoolean("webclipse.license.change.displayed", false) ||
            confPrefs.getBoolean("webclipse.license.change.displayed", false)) {
            return true;
        }
        return false;
    }

    /**
     * The value -1 means no time has been recorded yet, so only the first call stores the current
     * time and later calls keep it. If flush throws, the exception is swallowed and the value
     * stays only in the in-memory node.
     */
    private void saveFirstTimeCodeMixAnnounceDisplayed() {
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        long firstDisplay = confPrefs.getLong("codemix.announce.notice.displayed", -1);
        if (firstDisplay == -1) {
            confPrefs.putLong("codemix.announce.notice.displayed", System.currentTimeMillis());
            try {
                confPrefs.flush();
            } catch (BackingStoreException e) {
            }
        }
    }

    /**
     * With no stored timestamp this returns false, so a notice that was never shown never counts
     * as expired. Example: shown at T and checked at T + 432,000,001 ms, which exceeds the
     * 432,000,000 ms in five days, so the result is true.
     */
    private boolean isCodeMixAnnounceNoticeExpired() {
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        long firstDisplay = confPrefs.getLong("codemix.announce.notice.displayed", -1);
        if (firstDisplay == -1) {
            return false;
        }
        long timePassed = System.currentTimeMillis() - firstDisplay;
        if (timePassed > TimeUnit.MILLISECONDS.convert(5, TimeUnit.DAYS)) { //five days
            return true;
        }
        return false;
    }

    /**
     * Any one disqualifier returns false; this includes calling the license check again.
     * Otherwise, each call where a condition below holds writes a new random until-date to the
     * instance scope without flushing it. The welcome-dialog branch runs second, so when both
     * conditions hold its date overwrites the first.
     */
    private boolean shouldAnnounceCodeMix() {
        IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

        if (Platform.getBundle("com.privavik.eclipse.code.ui") != null ||
            isCodeMixAnnounceNoticeExpired() ||
            shouldDisplayWebclipseLicenseNotice() ||
            webclipseLicenseNoticeDisplayed() ||
            instancePrefs.getBoolean("codemix.announce.displayed", false) ||
            confPrefs.getBoolean("codemix.announce.displayed", false) ||
            PrivavikProduct.isStandaloneIDE()) { //don't show in standalone IDE
            return false;
        }

        if (!ThemingConfigurationService.getInstance().isDevStyleThemeInUse()) {
            long lastConfigurationTime = ThemingConfigurationService.getConfigurationScopeInstance().getLastConfigurationTime();
            setCodeMixUpsellDate(instancePrefs, new Date(lastConfigurationTime));
        }

        if (ThemingConfigurationService.getInstance().shouldShouldWelcomeDialog()) {
            setCodeMixUpsellDate(instancePrefs, new Date());
        }

        return dateHasBeenMet(instancePrefs);
    }

    /**
     * A missing key (-1) counts as met. Otherwise the check passes only when the current time is
     * strictly after the stored time.
     */
    private boolean dateHasBeenMet(IEclipsePreferences prefs) {
        long showOn = prefs.getLong("codemix.dont.show.upsell.until", -1);
        if (showOn == -1) {
            return true;
        }
        if (System.currentTimeMillis() > showOn) {
            return true;
        }
        return false;
    }

    /**
     * Adds the random number of days to fromDate in the local calendar and stores the result as
     * epoch milliseconds. This method does not flush.
     */
    private void setCodeMixUpsellDate(IEclipsePreferences prefs, Date fromDate) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fromDate);
        cal.add(Calendar.DAY_OF_MONTH, getRandomDaysAfterTwoWeeks());
        prefs.putLong("codemix.dont.show.upsell.until", cal.getTimeInMillis());
    }

    /**
     * Math.random() is in [0,1), so the factor is in [1,15) and the cast gives 1 to 14, for a
     * total of 15 to 28 days. Example: 0.5 gives 7 + 1 = 8, so 22 days.
     */
    private int getRandomDaysAfterTwoWeeks() {
        return 14 + (int) (Math.random() * 14 + 1);
    }
}
