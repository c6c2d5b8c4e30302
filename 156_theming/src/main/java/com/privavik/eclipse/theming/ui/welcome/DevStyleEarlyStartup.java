/*
 * Runs at workbench startup to register a log listener, queue up to two promotional notices and
 * schedule follow-up UI jobs. Each notice's timing lives in preferences written to both the
 * instance and the configuration scope under one node. Reads take the instance value and fall back
 * to the configuration value, then to -1 or false. On its first run, each decision method stores a
 * future display time and returns false, so the notice appears on a later startup once that time
 * has passed. Choosing a notice opens a welcome dialog through a job and records the display,
 * which normally keeps the notice from returning.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.notifications.AbstractCodeWelcomePage;
import com.privavik.eclipse.theming.notifications.CodeTogetherAnnounce;
import com.privavik.eclipse.theming.notifications.CodeTogetherEngagePage;
import com.privavik.eclipse.theming.notifications.CodeTogetherInMyEclipse;
import com.privavik.eclipse.theming.notifications.CodeWelcomeController;
import com.privavik.eclipse.theming.ui.internal.CodeTogetherHook;
import com.privavik.eclipse.theming.ui.notice.Notice;
import com.privavik.eclipse.theming.ui.notice.NoticeService;
import com.privavik.eclipse.theming.ui.util.SuggestWaylandFixJob;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ILogListener;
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

public class DevStyleEarlyStartup implements IStartup {

    private static final String CT_UPSELL_DISPLAY_AFTER = "ct.upsell.display.after";

    private static final String CT_REENGAGEMENT_DISPLAY_AFTER = "ct.reengagement.display.after";

    private static final String CT_REENGAGEMENT_DISPLAYED_PREF = "ct.reengagement.displayed";

    /**
     * Both node handles are taken once, when the class loads, and are shared by the static
     * methods; the two mark methods fetch the same nodes again locally.
     */
    private static IEclipsePreferences themingWsPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

    private static IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE
                                    .getNode("com.privavik.eclipse.theming.ui");
    
    @Override
    public void earlyStartup() {
        // The constructor registers the new listener with the platform log, which keeps the
        // instance reachable without a field.
        new Checker();
        
        // Setting the always.show.codetogether.upsell system property to true forces the notice
        // regardless of the stored schedule.
        boolean shouldShowCodeTogetherUpsell = shouldAnnounceCodeTogether() || Boolean.getBoolean("always.show.codetogether.upsell");
        boolean shouldShowCodeTogetherReengagement = shouldShowCodeTogetherReengagement();

        if (shouldShowCodeTogetherUpsell) {
            NoticeService.getInstance().addNotice(new Notice("codetogether.upsell", 10, "Take a look at CodeTogether!", Notice.NoticeIcon.GIFT) {

                @Override
                public boolean perform() {
                    new CodeTogetherAnnounceJob(PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE 
                            ? new CodeTogetherInMyEclipse() : new CodeTogetherAnnounce())
                                    .schedule();
                    markCodeTogetherAnnounceDisplayed();
                    // Schedules re-engagement for the later of 120 days from now and the hook's
                    // ct_4_1_releaseDate, plus 1 to 7 random days; 120 days is 10,368,000,000 ms.
                    long displayReengagementAfter = Math.max(
                                        System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(120, TimeUnit.DAYS),
                                        CodeTogetherHook.ct_4_1_releaseDate.getTimeInMillis()) + randomDays();
                    setDisplayReengagementAfter(displayReengagementAfter);
                    return true;
                }

                @Override
                public void displayed() {
                }
                
            });
        }

        if (shouldShowCodeTogetherReengagement) {
            NoticeService.getInstance().addNotice(
                                    new Notice("codetogether.reengage", 10, "New in CodeTogether!", Notice.NoticeIcon.GIFT) {

                        @Override
                        public boolean perform() {
                            new CodeTogetherAnnounceJob(new CodeTogetherEngagePage()).schedule();
                            markCodeTogetherReengageDisplayed();
                            return true;
                        }

                        @Override
                        public void displayed() {
                        }
                        
                    });
        }

        // For the product constant checked here, startup stops once the notices are registered,
        // skipping the Wayland suggestion and the final tweaks dialog.
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            return;
        }


        // getEnvSafe lowercases values, so XDG_SESSION_TYPE=X11 counts as x11. On Linux with
        // WAYLAND_DISPLAY=wayland-0, any other session type and no compositing override, the
        // suggestion job is scheduled.
        if ("linux".equals(Platform.getOS())
                && !getEnvSafe("WEBKIT_DISABLE_COMPOSITING_MODE").equals("1")
                && !getEnvSafe("XDG_SESSION_TYPE").equals("x11") && getEnvSafe("WAYLAND_DISPLAY").indexOf("wayland") >= 0) {
            new SuggestWaylandFixJob().schedule();
        }
        

        if (!ThemingConfigurationService.getInstance().isDevStyleThemeInUse()) {
            return;
        }

        // The job is delayed by 5000 ms; setting the always.show.final.tweaks system property to
        // true forces it.
        if (shouldShowFinalTweaksDialog() || Boolean.getBoolean("always.show.final.tweaks")) {
            new FinalTweaksJob().schedule(5000);
        }
        
    }

    /**
     * Returns the lowercased value, or an empty string when the variable is unset, so callers can
     * use equals and indexOf without null checks.
     */
    private String getEnvSafe(String key) {
        String val = System.getenv(key);
        if (val == null) {
            val = "";
        }
        return val.toLowerCase();
    }

    /**
     * Stores the current time as the re-engagement display time in both scopes, which makes
     * shouldShowCodeTogetherReengagement return false on later startups unless its always-show
     * property is set. A BackingStoreException from flush is caught and ignored.
     */
    public static void markCodeTogetherReengageDisplayed() {
        long now = System.currentTimeMillis();
        IEclipsePreferences themingWsprefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        themingWsprefs.putLong(CT_REENGAGEMENT_DISPLAYED_PREF, now);
        confPrefs.putLong(CT_REENGAGEMENT_DISPLAYED_PREF, now);
        try {
            themingWsprefs.flush();
            confPrefs.flush();
        } catch (BackingStoreException e) {
        }
    }

    /**
     * Checks in order: promotion allowed, forced by property, announce marked displayed,
     * re-engagement not yet displayed, stored display time reached. With no stored time it
     * computes one, saves it and returns false, so the notice can first appear on a later startup.
     */
    private boolean shouldShowCodeTogetherReengagement() {
        if (!CodeTogetherHook.allowCodeTogetherPromotion()) {
            return false;
        }

        if (Boolean.getBoolean("always.show.codetogether.reengagement")) {
            return true;
        }

        if (!themingWsPrefs.getBoolean("codetogether.announce.displayed",
                                        themingConfPrefs.getBoolean("codetogether.announce.displayed", false))) {
            return false;
        }

        if (codeTogetherReengagementDisplayedTime() > 0) {
            return false;
        }
        
        long now = System.currentTimeMillis();
        long displayReengagementAfter = getCodeTogetherReengagementDisplayAfter();
        if (displayReengagementAfter > 0) {
            if (now > displayReengagementAfter) {
                return true;
            }
            return false;
        }
        
        // Reads the last feedback time from another plug-in's node, instance scope first with
        // configuration scope as fallback, and -1 when neither is set.
        long lastCTFeedBack = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui")
                                                                                        .getLong("last.feedback", 
                                                                                                ConfigurationScope
                                                                                                    .INSTANCE
                                                                                                    .getNode("com.privavik.eclipse.codetogether.ui")
                                                                                                    .getLong("last.feedback", -1));

        // With no feedback, the base time is now, or a fixed calendar date when a positive
        // codemix.dont.show.upsell.until value exists. The result is the later of base plus 120
        // days and the later of now and the release date, plus 1 to 7 days. With the fixed base
        // and the release date both long past, this comes to now plus 1 to 7 days.
        if (lastCTFeedBack == -1) {
            long displayedCTUpsellAt = now;
            long cmUpsellDate = themingWsPrefs.getLong("codemix.dont.show.upsell.until", -1);
            if (cmUpsellDate > 0) {
                displayedCTUpsellAt = new GregorianCalendar(2021, Calendar.MARCH, 18).getTimeInMillis();
            }

            displayReengagementAfter = Math.max(displayedCTUpsellAt + TimeUnit.MILLISECONDS.convert(120, TimeUnit.DAYS),
                                    Math.max(now, CodeTogetherHook.ct_4_1_releaseDate.getTimeInMillis()))
                            + randomDays();
            setDisplayReengagementAfter(displayReengagementAfter);
            return false;
        }

        // With feedback recorded, the schedule is the later of 120 days after that feedback and
        // the release date, plus 1 to 7 days.
        displayReengagementAfter = Math.max(lastCTFeedBack + TimeUnit.MILLISECONDS.convert(120, TimeUnit.DAYS),
                                CodeTogetherHook.ct_4_1_releaseDate.getTimeInMillis()) + randomDays();
        setDisplayReengagementAfter(displayReengagementAfter);

        return false;
    }

    public static long codeTogetherReengagementDisplayedTime() {
        return themingWsPrefs.getLong(CT_REENGAGEMENT_DISPLAYED_PREF,
                                        themingConfPrefs.getLong(CT_REENGAGEMENT_DISPLAYED_PREF, -1));
    }

    /**
     * Math.random() * 7 + 1 lies in [1, 8) and the cast truncates it, giving 1 to 7 whole days; 3
     * days converts to 259,200,000 ms.
     */
    public static long randomDays() {
        return TimeUnit.MILLISECONDS.convert((int)(Math.random() * 7 + 1), TimeUnit.DAYS);
    }

    public static long getCodeTogetherReengagementDisplayAfter() {
        return themingWsPrefs.getLong(CT_REENGAGEMENT_DISPLAY_AFTER,
                                        themingConfPrefs.getLong(CT_REENGAGEMENT_DISPLAY_AFTER, -1));
    }

    /**
     * Writes the same value to both scopes and flushes them; a BackingStoreException is ignored.
     */
    public static void setDisplayReengagementAfter(long displayReengagementAfter) {
        themingWsPrefs.putLong(CT_REENGAGEMENT_DISPLAY_AFTER, displayReengagementAfter);
        themingConfPrefs.putLong(CT_REENGAGEMENT_DISPLAY_AFTER, displayReengagementAfter);
        try {
            themingWsPrefs.flush();
            themingConfPrefs.flush();
        } catch (BackingStoreException e) {
        }
    }

    /**
     * Returns false whenever the bundle checked here is installed; otherwise both the instance and
     * the configuration service must still allow the welcome dialog.
     */
    private boolean shouldShowFinalTweaksDialog() {
        if (Platform.getBundle("com.privavik.eclipse.code.angular.ui") != null) {
            return false;
        }

        return ThemingConfigurationService.getInstance().shouldShouldWelcomeDialog()
                && ThemingConfigurationService.getConfigurationScopeInstance().shouldShouldWelcomeDialog();
    }

    private boolean shouldAnnounceCodeTogether() {
        if (!CodeTogetherHook.allowCodeTogetherPromotion()) {
            return false;
        }
        // Unlike the re-engagement check, a true flag in either scope suppresses the notice on its
        // own.
        if (themingWsPrefs.getBoolean("codetogether.announce.displayed", false)
                || themingConfPrefs.getBoolean("codetogether.announce.displayed", false)) {
            return false;
        }

        long now = System.currentTimeMillis();
        long displayAfter = themingWsPrefs.getLong(CT_UPSELL_DISPLAY_AFTER,
                                        themingConfPrefs.getLong(CT_UPSELL_DISPLAY_AFTER, -1));
        if (displayAfter > 0) {
            if (now > displayAfter) {
                return true;
            }
            return false;
        }

        // On the first run the notice is placed 1 to 7 days ahead in both scopes and the method
        // returns false, so it can first show on a later startup after that time.
        displayAfter = now + randomDays();

        themingWsPrefs.putLong(CT_UPSELL_DISPLAY_AFTER, displayAfter);
        themingConfPrefs.putLong(CT_UPSELL_DISPLAY_AFTER, displayAfter);
        try {
            themingWsPrefs.flush();
            themingConfPrefs.flush();
        } catch (BackingStoreException e) {
        }

        return false;
    }

    /**
     * Unlike the other preference writers, this one logs flush failures through the core plug-in
     * instead of ignoring them.
     */
    private void markCodeTogetherAnnounceDisplayed() {
        IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences confPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        instancePrefs.putBoolean("codetogether.announce.displayed", true);
        confPrefs.putBoolean("codetogether.announce.displayed", true);
        try {
            instancePrefs.flush();
            confPrefs.flush();
        } catch (Exception e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Shows the final tweaks dialog, then turns the welcome dialog off in both scopes.
     */
    private class FinalTweaksJob extends SafeUIJob {
        public FinalTweaksJob() {
            super("Final tweaks");
        }

        @Override
        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
            FinalTweaksDialog dialog = new FinalTweaksDialog(Display.getDefault().getActiveShell());
            dialog.open();
            ThemingConfigurationService.getInstance().setShowWelcomeDialog(false);
            ThemingConfigurationService.getConfigurationScopeInstance().setShowWelcomeDialog(false);
            return Status.OK_STATUS;
        }
    }

    public class CodeTogetherAnnounceJob extends SafeUIJob {

        private AbstractCodeWelcomePage page;
        
        public CodeTogetherAnnounceJob(AbstractCodeWelcomePage page) {
            super("CodeTogether Announce");
            // setSystem(true) marks this as a system job, which keeps it out of the progress UI.
            setSystem(true);
            this.page = page;
        }

        @Override
        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
            // Each run builds a new controller holding only the single page passed to the
            // constructor.
            CodeWelcomeController controller = new CodeWelcomeController();
            controller.addPage(page);
            controller.createDialog();
            return Status.OK_STATUS;
        }

    }

    private static class Checker implements ILogListener {

        public Checker() {
            Platform.addLogListener(this);
        }
        
        @Override
        public void logging(IStatus status, String plugin) {
            // Compares the status's own plug-in id against a fixed id and prints the plugin
            // argument, not the status message, to standard output.
            if ("org.springframework.tooling.ls.eclipse.commons".equals(status.getPlugin())) {
                System.out.println(plugin);//NON-NLS-1
            }
            
        }
        
    }
}
