/*
 * Manages an optional in-product promotion: an animated icon injected into a Git staging
 * composite, a click handler that either shows an announcement dialog or starts a session, and an
 * installer that picks between several install routes. allowCodeTogetherPromotion gates the icon
 * and the not-installed click path. It combines a system property, a deployment check and a
 * preference held in both instance and configuration scope. Those two preference nodes hold all
 * persistent state; the instance value wins, and the configuration value serves as its default.
 * Optional bundles are reached through reflection, so none of them is required at load time.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.notifications.AbstractCodeWelcomePage;
import com.privavik.eclipse.theming.notifications.CodeTogetherAnnounce;
import com.privavik.eclipse.theming.notifications.CodeTogetherEngagePage;
import com.privavik.eclipse.theming.notifications.CodeTogetherInMyEclipse;
import com.privavik.eclipse.theming.notifications.CodeWelcomeController;
import com.privavik.eclipse.theming.ui.controls.CodeTogetherAnimatedIcon;
import com.privavik.eclipse.theming.ui.monitor.DevStyleThemeUsageMetricsProvider;
import com.privavik.eclipse.theming.ui.welcome.DevStyleEarlyStartup;
import com.privavik.eclipse.theming.ui.welcome.MarketplaceInstaller;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.Bundle;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("restriction")
public class CodeTogetherHook {
	
	private static final String PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE = "codetogether.staging.view.first.use"; //$NON-NLS-1$
	
	private static final String CODETOGETHER_ITEMS_ENABLED_PREF = "codetogether.hooks.enabled"; //$NON-NLS-1$
	
	/**
	 * Read once at class initialization. The system property defaults to "true", and any other
	 * value (compared case-insensitively) disables the promotion for the rest of the JVM's life.
	 */
	private static boolean disableCodeTogetherPromotion = !"true".equalsIgnoreCase( //$NON-NLS-1$
				System.getProperty(CODETOGETHER_ITEMS_ENABLED_PREF, "true")); //$NON-NLS-1$

	/**
	 * The same node is opened in instance and configuration scope. Reads consult the instance node
	 * first, and writes go to both.
	 */
	private static IEclipsePreferences themingWsPrefs = InstanceScope.INSTANCE
			.getNode("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$

	private static IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE
			.getNode("com.privavik.eclipse.theming.ui"); //$NON-NLS-1$
	
	public static final GregorianCalendar ct_4_1_releaseDate = new GregorianCalendar(2021, Calendar.JUNE, 8);
	/**
	 * Adds a CodeTogether icon to the given parent composite.
	 */
	public static void injectStagingCodeTogetherControl(Composite parent)
	{
        if (!allowCodeTogetherPromotion())
            return;

        // For this product branch, the dashboard bundle is asked whether installing is possible.
        // Only an explicit false stops injection; a missing bundle or a reflection failure lets
        // the icon be added.
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            // check if CodeTogether is available from the update site. If not,
            // we shouldn't show GIT Staging CodeTogether icon
            Bundle dashboardBundle = Platform.getBundle("com.privavik.eclipse.dashboard"); //$NON-NLS-1$
            if (dashboardBundle != null) {
                try {
                    Class<?> gettingStartedClass = dashboardBundle
                            .loadClass("com.privavik.eclipse.dashboard.ui.editor.GettingStartedContent"); //$NON-NLS-1$
                    Method method = gettingStartedClass
                            .getDeclaredMethod("canInstallCodeTogether"); //$NON-NLS-1$

                    boolean canInstall = (Boolean) method.invoke(null);

                    if (!canInstall)
                        return;
                } catch (Exception e) {
                }
            }
        }

        // The parent must use a GridLayout, otherwise this cast throws. Adding one column gives
        // the new icon its own cell at the end of the row.
        GridLayout layout = (GridLayout) parent.getLayout();
		++layout.numColumns;
        CodeTogetherAnimatedIcon cticon = new CodeTogetherAnimatedIcon(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).hint(20, 20).applyTo(cticon);
		
        cticon.addMouseListener(new MouseAdapter() {
            // The action runs only when the press and the release both land on the icon. A release
            // without a preceding press on the icon is ignored.
            boolean clicking;

            @Override
            public void mouseDown(MouseEvent e) {
                clicking = true;
            }

            @Override
            public void mouseUp(MouseEvent e) {
                if (clicking)
                    executeCodeTogetherActionFromGitStaging();
                clicking = false;
            }
        });
	}

	public static boolean allowCodeTogetherPromotion() {
	    if (disableCodeTogetherPromotion)
	        return false;

	    if (!isCodeTogetherSaaSDeployment())
	        return false;

	    // Precedence example: instance unset and configuration false gives false; instance true
	    // and configuration false gives true; both unset gives true.
	    return Boolean.valueOf(
                themingWsPrefs.getBoolean(CODETOGETHER_ITEMS_ENABLED_PREF,
				themingConfPrefs.getBoolean(CODETOGETHER_ITEMS_ENABLED_PREF, true)));
	}

	public static void setAllowCodeTogetherPromotion(boolean allow) {
		// The metrics counter is bumped only when the promotion is being turned off.
		if(!allow)
			DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(DevStyleThemeUsageMetricsProvider.PATH_DISABLE_CODETOGETHER_NOTICES_COUNT);
		
		themingWsPrefs.putBoolean(CODETOGETHER_ITEMS_ENABLED_PREF, allow);
		themingConfPrefs.putBoolean(CODETOGETHER_ITEMS_ENABLED_PREF, allow);
		// A flush failure is logged, and the in-memory preference values keep the new setting.
		try {
			themingWsPrefs.flush();
			themingConfPrefs.flush();
		} catch (BackingStoreException e) {
			ThemingActivator.getDefault().log(e);
		}
	}

	public static void executeStartSession() {
		// Needs an active workbench part to reach the handler service. If the start command is not
		// enabled, the view is opened instead; other failures are logged.
		IHandlerService handlerService = PlatformUIUtil
				.getActivePart().getSite().getService(IHandlerService.class);

		try {
			handlerService.executeCommand(
					"com.privavik.eclipse.codetogether.start", null);
		} catch (NotEnabledException e) {
			// fall back to showing our view
			PlatformUIUtil.openView("com.privavik.eclipse.codetogether.ui.main");

		} catch (Exception ex) {
			ThemingActivator.getDefault().log(ex);
		}
	}

	protected static void executeCodeTogetherActionFromGitStaging() {
		CodeTogetherEngagePage page = (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE ? 
				new CodeTogetherInMyEclipse(true) : new CodeTogetherAnnounce(true));
		// If the plugin is not installed, the announcement job is scheduled only when the
		// promotion gate allows it. If it is installed, the dialog appears on first use before any
		// re-engagement was shown, or when the system flag forces it; otherwise a session starts
		// directly.
		if (Platform.getBundle("com.privavik.eclipse.codetogether.ui") == null) { // if CodeTogether is not installed yet
            if (!allowCodeTogetherPromotion())
                return;
            new CodeTogetherAnnounceJob(page).schedule();
		} else {
		    if (shouldShowEngagementDialog() || Boolean.getBoolean("force.show.announce.on.staging.action")) { 
                new CodeTogetherAnnounceJob(page).schedule();
                
                rescheduleCTEngagementIfNeeded();
		    } else
				executeStartSession();
		}

		// The timestamp is written only once, since -1 means never recorded. The early return
		// above skips this step.
		if (getFirstTimeCTUsedFromGitStaging() == -1) { // mark first time only
			markFirstTimeCTUsedFromGitStaging();
		}
	}

	private static void markFirstTimeCTUsedFromGitStaging() {
		long now = System.currentTimeMillis();
		themingWsPrefs.putLong(PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE, now);
		themingConfPrefs.putLong(PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE, now);
		try {
			themingWsPrefs.flush();
			themingConfPrefs.flush();
		} catch (BackingStoreException e) {
		}
	}

	private static long getFirstTimeCTUsedFromGitStaging() {
		// The instance value wins, falling back to the configuration value, then to -1 when
		// neither scope has one.
		return themingWsPrefs.getLong(PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE,
				themingConfPrefs.getLong(PREF_CODETOGETHER_STAGING_VIEW_FIRST_USE, -1));
	}
	private static void rescheduleCTEngagementIfNeeded() {
		long now = System.currentTimeMillis();
		
        long codeTogetherReengagementDisplayAfter = DevStyleEarlyStartup.getCodeTogetherReengagementDisplayAfter();
        // Example: a re-engagement due in 10 days is moved to 60 days plus a random number of days
        // from now. One due in 90 days is left alone, and a value of 0 or less (none scheduled) is
        // never changed.
        if (codeTogetherReengagementDisplayAfter > 0 && codeTogetherReengagementDisplayAfter < now + TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS)) {
            // push the next re-engagement back by about 60 days
            DevStyleEarlyStartup.setDisplayReengagementAfter(
                    now + TimeUnit.MILLISECONDS.convert(60, TimeUnit.DAYS) + DevStyleEarlyStartup.randomDays());
        }
	}

    /**
     * Returns true if the engagement dialog should be shown instead of
     * executing the CodeTogether start command.
     */
    private static boolean shouldShowEngagementDialog() {
        // All three checks must pass: the deployment check passes, no staging use has been
        // recorded, and no re-engagement has been displayed.
        if (!isCodeTogetherSaaSDeployment())
            return false;
        
        if (getFirstTimeCTUsedFromGitStaging() > 0) { // already used once at
                                                      // least.
            return false;
        }

        if (DevStyleEarlyStartup.codeTogetherReengagementDisplayedTime() > 0) {
            // a CT engagement has been shown already
            return false;
        }

        return true;
    }

    public static boolean isCodeTogetherSaaSDeployment() {
        Bundle ctBundle = Platform.getBundle("com.privavik.eclipse.codetogether.ui"); //$NON-NLS-1$
        // When the plugin bundle is absent, or the reflective call fails, the deployment is
        // treated as SaaS. Only an explicit false from the bundle returns false.
        if (ctBundle == null)
            return true;
        try {
            Class<?> urlServiceClass = ctBundle.loadClass("com.privavik.eclipse.codetogether.utils.CodeTogetherURLService"); //$NON-NLS-1$
            Method method = urlServiceClass.getDeclaredMethod("isCodeTogetherSaaSDeployment"); //$NON-NLS-1$
            method.setAccessible(true);
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
        }
        return true;
    }

    public static void installCodeTogether() {
    	
    	// The counter is incremented before any route is tried, even if the chosen route later
    	// fails silently.
    	DevStyleThemeUsageMetricsProvider.incrementMetricsCounter(DevStyleThemeUsageMetricsProvider.PATH_INSTALL_CODETOGETHER_FROM_DEVSTYLE_COUNT);
    	
        // The routes are tried in order: the dashboard bundle for this product, then the
        // marketplace client if present, then a p2 installer from another optional bundle.
        // Exceptions from the reflective routes are swallowed with no report.
        if ( PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            Bundle dashboardBundle = Platform.getBundle("com.privavik.eclipse.dashboard"); //$NON-NLS-1$
            if (dashboardBundle != null) {
                try {
                    Class<?> gettingStartedClass = dashboardBundle
                            .loadClass("com.privavik.eclipse.dashboard.ui.editor.GettingStartedContent"); //$NON-NLS-1$
                    Method method = gettingStartedClass
                            .getDeclaredMethod("installCodeTogether"); //$NON-NLS-1$

                    method.invoke(null);

                } catch (Exception e) {
                }
            }

        } else if (Platform.getBundle("org.eclipse.epp.mpc.ui") != null) {
            // install from marketplace
            MarketplaceInstaller marketplaceInstaller = new MarketplaceInstaller(Display.getDefault(), "<marketplace-node-id>",
                    "com.privavik.eclipse.codetogether.feature",
                    "https://updates.example/ci/");
            marketplaceInstaller.install();
        } else {
        	
        	Bundle evergreenBundle = Platform.getBundle("com.privavik.eclipse.webclipse.evergreen"); //$NON-NLS-1$
            if (evergreenBundle != null) { 
            	try{
            		Class<?> p2InstallerClass = evergreenBundle.loadClass("com.privavik.eclipse.webclipse.evergreen.p2.P2Installer"); //$NON-NLS-1$
            		Constructor<?> cosntructor = p2InstallerClass.getConstructor(String.class, String.class);
            		Object instance = cosntructor.newInstance("com.privavik.eclipse.codetogether.feature", "https://updates.example/ci/"); //$NON-NLS-1$ //$NON-NLS-2$
            		Method method = p2InstallerClass.getDeclaredMethod("performInstall"); //$NON-NLS-1$
                    method.setAccessible(true);
                    method.invoke(instance);
            	}catch (Exception e) {
            	}
            }
        }
    }
	
	/**
	 * Shows the given page in a welcome dialog when the job runs. setSystem(true) keeps the job
	 * out of the progress views.
	 */
	private static class CodeTogetherAnnounceJob extends SafeUIJob {

	    private AbstractCodeWelcomePage page;

        public CodeTogetherAnnounceJob(AbstractCodeWelcomePage page) {
            super("CodeTogether Announce"); //$NON-NLS-1$
            setSystem(true);
            this.page = page;
        }

        @Override
        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
            CodeWelcomeController controller = new CodeWelcomeController();
            controller.addPage(page);
            controller.createDialog();
            return Status.OK_STATUS;
        }
	}
}
