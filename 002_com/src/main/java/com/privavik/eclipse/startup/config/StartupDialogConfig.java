/*
 * Turns an ILaunchState into startup dialog decisions: classic or enhanced dialog, main page,
 * regular pages, welcome-mode pages and a workbench popup. The constructor publishes itself
 * through a static future, then rejects inconsistent combinations of product, standalone mode,
 * install state and launch count with IllegalStateException. Every getter recomputes from the
 * launch state on each call. showClassicDialog and hideRegularPages gate the other getters, so
 * changes there affect all of them.
 */
package com.privavik.eclipse.startup.config;

import com.privavik.eclipse.code.core.common.PrivavikProduct;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.annotation.PostConstruct;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Validate the launch state and return the specific configuration for Enhanced
 * Startup Dialog.
 *
 */
public class StartupDialogConfig implements IStartupDialogConfig {

	/**
	 * Completed by the first constructor call; later constructions cannot replace the value, since
	 * complete on a finished future returns false.
	 */
	private static CompletableFuture<StartupDialogConfig> instance = new CompletableFuture<>();

	public static CompletableFuture<StartupDialogConfig> getInstance() {
		return instance;
	}

	private final ILaunchState launchState;

	public StartupDialogConfig(ILaunchState launchState) {
		this.launchState = launchState;
		// Completed before validation, so waiters receive this instance even when the checks below
		// throw.
		instance.complete(this);

		// Any value of the property skips validation, while LaunchState only forces NEW_INSTALL
		// for the value "true".
		if (System.getProperty("devstyle.assume.newinstall") != null) {
			return;  // forced new install, the state may be inconsistent
		}
		PrivavikProduct currentProduct = launchState.getProduct();
		if (launchState.isStandalone()) {
			if (currentProduct == PrivavikProduct.WEBCLIPSE ||
				currentProduct == PrivavikProduct.DEVSTYLE) {
				throw new IllegalStateException("Invalid launch state - product " + currentProduct.getTitle()
						+ " can't be standalone");
			}
		} else {
			if (currentProduct == PrivavikProduct.MYECLIPSE) {
				throw new IllegalStateException("Invalid launch state - product " + currentProduct.getTitle()
						+ " can only be installed as standalone");
			}
		}

		InstallState installState = launchState.getInstallState();
		int launchCount = launchState.getLaunchCount();
		// DEVSTYLE is exempt because LaunchState can report NEW_INSTALL from the feature's own
		// count while the global count is above 1.
		if (currentProduct != PrivavikProduct.DEVSTYLE && (installState == InstallState.NEW_INSTALL || installState == InstallState.UPSELL)
				&& launchCount > 1) {
			throw new IllegalStateException(
					"Invalid launch state - new install/upsell can only be with launch count == 1 ");
		}
		// With LaunchState, a global count of 1 always yields NEW_INSTALL, so NO_CHANGE with count
		// 1 means the state is inconsistent.
		if (installState == InstallState.NO_CHANGE && launchCount == 1) {
			throw new IllegalStateException("Invalid launch state - can't be NO_CHANGE with launch count == 1 ");
		}
	}

	@Override
	public List<StartupDialogWelcomePage> getWelcomeModePages() {
		if (showClassicDialog()) {
			return Collections.emptyList();
		}

		List<StartupDialogWelcomePage> pages = new ArrayList<>();
		// With no change, the only welcome page that can appear is the Java 9 notice.
		if (launchState.getInstallState() == InstallState.NO_CHANGE) {
			if (needsJava9Notice()) {
				pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
			}
			return pages;
		}
		// When the welcome flow version shown is 3, an update shows just release notes and the
		// Java 9 notice.
		if (launchState.getWelcomeFlowVersionShown() == 3 && launchState.getInstallState() == InstallState.UPDATE) {
			if (launchState.isStandalone() && launchState.hasReleaseNotes()) {
				pages.add(StartupDialogWelcomePage.RELEASE_NOTES);
			}
			if (needsJava9Notice()) {
				pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
			}
		} else if (launchState.getInstallState() == InstallState.UPDATE) {
			// Example: an update with version 2 on a standalone product with notes yields
			// WELCOME_UPGRADE_TO_CI9, RELEASE_NOTES, the notice if needed, then STYLES; version 1
			// gets no STYLES.
			if (launchState.getWelcomeFlowVersionShown() < 3) {
				pages.add(StartupDialogWelcomePage.WELCOME_UPGRADE_TO_CI9);
			}
			if (launchState.isStandalone() && launchState.hasReleaseNotes()) {
				pages.add(StartupDialogWelcomePage.RELEASE_NOTES);
			}
			if (needsJava9Notice()) {
				pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
			}
			if (launchState.getWelcomeFlowVersionShown() == 0 || launchState.getWelcomeFlowVersionShown() == 2) {
				pages.add(StartupDialogWelcomePage.STYLES);
			}
		} else {
			// Standalone products other than ANGULAR_IDE and MYECLIPSE get no welcome page here,
			// only the notice and STYLES.
			if (launchState.isStandalone()) {
				if (launchState.getProduct() == PrivavikProduct.ANGULAR_IDE) {
					pages.add(StartupDialogWelcomePage.WELCOME_AIDE_STANDALONE);
				} else if (launchState.getProduct() == PrivavikProduct.MYECLIPSE) {
					pages.add(StartupDialogWelcomePage.WELCOME_ME);
				}
			} else if (launchState.getProduct() == PrivavikProduct.DEVSTYLE) {
				pages.add(StartupDialogWelcomePage.WELCOME_DEVSTYLE_INSTALL);
			} else {
				pages.add(StartupDialogWelcomePage.WELCOME_AIDE_WC_TS_INSTALL);
			}
			if (needsJava9Notice()) {
				pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
			}
			pages.add(StartupDialogWelcomePage.STYLES);
		}

		return pages;
	}

	/**
	 * Matches "9" or "9.x", so "9.0.4" qualifies while "10" and "1.8.0_x" do not. DevStyle and a
	 * set warned flag suppress the notice; otherwise it is needed only when resolving the probed
	 * classes throws.
	 */
	private boolean needsJava9Notice() {
    	String ver = System.getProperty("java.version");
    	// Only java.version values equal to "9" or beginning with "9." are checked.
    	if(ver != null && (ver.equals("9") || ver.startsWith("9."))) {
    		// do not display on DevStyle
    		if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.DEVSTYLE) {
    			return false;
    		}

    		// warned already
    		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup");
    		// Nothing in this class sets this flag.
    		if (node.getBoolean("warned.about.java9", false)) {
    			return false;
    		}

    		// can resolve internal classes, ignore notice
    		try {
				// If both class literals resolve, no notice is needed; any Throwable falls through
				// to true.
				Date.class.getName();
				PostConstruct.class.getName();
				return false;
			} catch (Throwable e) {
			}

    		return true;
    	}
    	return false;
	}

	/**
	 * && binds tighter than ||, so with a DEFAULT workspace an UPDATE hides the pages only when
	 * the welcome flow version shown is 3.
	 */
	private boolean hideRegularPages() {
		if (showClassicDialog()) {
			return true;
		} else if (launchState.getWorkspaceSelectionState() == WorkspaceSelectionState.PROVIDED) {
			// if workspace comes from environment
			return true;
		} else if (launchState.getWorkspaceSelectionState() == WorkspaceSelectionState.DEFAULT && 
				(launchState.getInstallState() == InstallState.NO_CHANGE || 
				launchState.getInstallState() == InstallState.UPDATE && launchState.getWelcomeFlowVersionShown() == 3)) {
			// default workspace with no change, or an update after the current welcome flow was shown
			return true;
		} else {
			return false;
		}
	}

	@Override
	public StartupDialogWelcomePage getMainPage() {
        // Returns null whenever getRegularPages returns an empty list, so the two stay consistent.
        if (hideRegularPages()) {
            return null;
        }
        if (launchState.getInstallState() == InstallState.NEW_INSTALL
                && launchState.getProduct() == PrivavikProduct.ANGULAR_IDE
                && launchState.isStandalone()) {
            // START is only the main page here, where the product is standalone and
            // getRegularPages keeps START.
            return StartupDialogWelcomePage.START;
        } else {
            return StartupDialogWelcomePage.LAUNCH;
        }
	}

    @Override
    public List<StartupDialogWelcomePage> getRegularPages() {
        if (hideRegularPages()) {
            return Collections.emptyList();
        }
        // Copied into an ArrayList so the removal below never alters the shared static array.
        List<StartupDialogWelcomePage> result = new ArrayList<>(Arrays.asList(StartupDialogWelcomePage.BASIC_PAGES));

        if (!launchState.isStandalone()
                || launchState.getProduct() == PrivavikProduct.MYECLIPSE) {
            result.remove(StartupDialogWelcomePage.START);
        }
        return result;
    }

    @Override
    public WorkbenchPopup getWorkbenchPopup() {
    	// release notes popup only on update, unless the enhanced standalone startup shows them
    	if (launchState.isStandalone() && !showClassicDialog() || !launchState.hasReleaseNotes() || launchState.getInstallState() != InstallState.UPDATE) {
            return null;
        }

        return WorkbenchPopup.RELEASE_NOTES;
    }

    @Override
    public boolean showClassicDialog() {
    	// parseBoolean is true only for "true" in any case; an unset property gives false.
    	if (Boolean.parseBoolean(System.getProperty("privavik.disable.devstyle.startup"))) {
    		return true;
    	}
        // Standalone ANGULAR_IDE uses the enhanced dialog on a new install or when enhanced
        // startup is enabled.
        if (launchState.isStandalone() && launchState.getProduct() == PrivavikProduct.ANGULAR_IDE) {
        	// Angular IDE standalone, only new install runs the enhanced startup
        	// the rest uses legacy dlg, unless someone toggled it
            if (launchState.getInstallState() != InstallState.NEW_INSTALL
            		&& !launchState.isEnhancedStartupEnabled()) {
            	return true;
            }
            return false;
        } else if (launchState.isStandalone() || launchState.getInstallState() != InstallState.NEW_INSTALL) {
        	// all other standalone scenarios use only the legacy dlg
        	// all non-standalone non new install use only legacy dlg unless someone toggled it
        	if (!launchState.isEnhancedStartupEnabled()) {
                return true;
            }
            return false;
        } 
        // default is the enhanced startup
        return false;
    }

    @Override
    public ILaunchState getLaunchState() {
        return launchState;
    }

    @Override
    public String toString() {
        // Calls every getter, so each toString repeats their checks on the launch state.
        return "CheckConfigState [mainPage=" + getMainPage() + ", workbenchPopup=" + getWorkbenchPopup()
                + ", showClassicDialog=" + showClassicDialog() + ", regularPages=" + getRegularPages()
                + ", welcomeModePages=" + getWelcomeModePages() + "]";
    }

}
