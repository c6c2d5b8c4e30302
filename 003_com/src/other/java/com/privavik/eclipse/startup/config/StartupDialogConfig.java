/*
 * Derives from one ILaunchState which welcome-mode pages, main and regular pages, and workbench
 * popup a launch shows. The constructor registers itself as the static instance returned by
 * getInstance. Unless the devstyle.assume.newinstall property is set, it then rejects product,
 * standalone and install-state combinations it treats as inconsistent. Each query reads the launch
 * state afresh, and showClassicDialog gates most of them: when it is true there are no
 * welcome-mode, main or regular pages, and a standalone product may get the release-notes popup.
 */
package com.privavik.eclipse.startup.config;

import com.privavik.eclipse.code.core.common.PrivavikProduct;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Decides which startup dialog pages and workbench popups are shown for the current launch state.
 */
public class StartupDialogConfig implements IStartupDialogConfig {

    private final ILaunchState launchState;
    /**
     * Assigned before the consistency checks, so it points at this config even when the
     * constructor throws.
     */
    private static StartupDialogConfig instance;

    public static StartupDialogConfig getInstance() {
        return instance;
    }

    public StartupDialogConfig(ILaunchState launchState) {
        instance = this;
        this.launchState = launchState;
        if (System.getProperty("devstyle.assume.newinstall") != null) {
            // for debugging, skip the consistency checks
            return;
        }

        PrivavikProduct currentProduct = launchState.getProduct();
        if (launchState.isStandalone()) {
            // WEBCLIPSE and DEVSTYLE must run inside another IDE and MYECLIPSE must run
            // standalone; each mismatch throws.
            if (currentProduct == PrivavikProduct.WEBCLIPSE || currentProduct == PrivavikProduct.DEVSTYLE) {
                throw new IllegalStateException("Invalid launch state - product " + currentProduct.getTitle() + " can't be standalone");
            }
        } else {
            if (currentProduct == PrivavikProduct.MYECLIPSE) {
                throw new IllegalStateException("Invalid launch state - product " + currentProduct.getTitle() + " can only be installed as standalone");
            }
        }

        InstallState installState = launchState.getInstallState();
        int launchCount = launchState.getLaunchCount();

        // Except for DEVSTYLE, NEW_INSTALL or UPSELL requires a launch count of 1, so NEW_INSTALL
        // with count 2 throws. NO_CHANGE with count 1 throws for every product.
        if (currentProduct != PrivavikProduct.DEVSTYLE
                && (installState == InstallState.NEW_INSTALL || installState == InstallState.UPSELL)
                && launchCount > 1) {
            throw new IllegalStateException("Invalid launch state - new install/upsell can only be with launch count == 1 ");
        }
        if (installState == InstallState.NO_CHANGE && launchCount == 1) {
            throw new IllegalStateException("Invalid launch state - can't be NO_CHANGE with launch count == 1 ");
        }
    }

    public List<StartupDialogWelcomePage> getWelcomeModePages() {
        if (showClassicDialog()) {
            return Collections.emptyList();
        }
        List<StartupDialogWelcomePage> pages = new ArrayList<StartupDialogWelcomePage>();
        // NO_CHANGE shows at most the Java 9 notice.
        if (launchState.getInstallState() == InstallState.NO_CHANGE) {
            if (needsJava9Notice()) {
                pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
            }
        } else {
            // An UPDATE where flow version 3 was already shown gets only release notes (standalone
            // with updates) and the Java 9 notice.
            if (launchState.getWelcomeFlowVersionShown() == 3 && launchState.getInstallState() == InstallState.UPDATE) {
                if (launchState.hasReleaseNotes() 
                        && launchState.isStandalone()) {
                    pages.add(StartupDialogWelcomePage.RELEASE_NOTES);
                }
                if (needsJava9Notice()) {
                    pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
                }
            } else if (launchState.getInstallState() == InstallState.UPDATE) {
                // Version 1 gets the upgrade page but not STYLES, 0 and 2 get both, and versions
                // above 3 get neither.
                if (launchState.getWelcomeFlowVersionShown() < 3) {
                    pages.add(StartupDialogWelcomePage.WELCOME_UPGRADE_TO_CI9);
                }
                if (launchState.hasReleaseNotes()
                        && launchState.isStandalone()) {
                    pages.add(StartupDialogWelcomePage.RELEASE_NOTES);
                }
                if (needsJava9Notice()) {
                    pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
                }
                if (launchState.getWelcomeFlowVersionShown() == 0 || launchState.getWelcomeFlowVersionShown() == 2) {
                    pages.add(StartupDialogWelcomePage.STYLES);
                }
            } else {
                // Any other state shows a product-specific welcome page, then the notice, then
                // STYLES. A standalone product other than ANGULAR_IDE or MYECLIPSE gets no welcome
                // page.
                if (launchState.isStandalone()) {
                    if (launchState.getProduct() == PrivavikProduct.ANGULAR_IDE) {
                        pages.add(StartupDialogWelcomePage.WELCOME_AIDE_STANDALONE);
                    } else if (launchState.getProduct() == PrivavikProduct.MYECLIPSE) {
                        pages.add(StartupDialogWelcomePage.WELCOME_ME);
                    }
                } else {
                    if (launchState.getProduct() == PrivavikProduct.DEVSTYLE) {
                        pages.add(StartupDialogWelcomePage.WELCOME_DEVSTYLE_INSTALL);
                    } else {
                        pages.add(StartupDialogWelcomePage.WELCOME_AIDE_WC_TS_INSTALL);
                    }
                }
                if (needsJava9Notice()) {
                    pages.add(StartupDialogWelcomePage.JAVA_9_NOTICE);
                }
                pages.add(StartupDialogWelcomePage.STYLES);
            }
        }
        return pages;
    }

    /**
     * Only version "9" and versions starting with "9." are checked, and never for DEVSTYLE. The
     * "warned.about.java9" flag is only read here, never set.
     */
    private boolean needsJava9Notice() {
        String ver = System.getProperty("java.version");
        // For example, "9.0.4" matches, while "10" and "1.8.0" do not.
        if (ver != null && (ver.equals("9") || ver.startsWith("9."))) {
            if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.DEVSTYLE) {
                return false;
            }
            IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup");
            if (node.getBoolean("warned.about.java9", false)) {
                return false;
            }
            try {
                // fails when the java.sql or javax.annotation classes are not available
                Date.class.getName();
                PostConstruct.class.getName();
            } catch (Throwable t) {
                return true;
            }
        }
        return false;
    }

    private boolean hideRegularPages() {
        // Regular pages are hidden for the classic dialog, a PROVIDED workspace, or a DEFAULT
        // workspace combined with NO_CHANGE or with an UPDATE where flow version 3 was already
        // shown.
        if (showClassicDialog() ||
                launchState.getWorkspaceSelectionState() == WorkspaceSelectionState.PROVIDED ||
                (launchState.getWorkspaceSelectionState() == WorkspaceSelectionState.DEFAULT &&
                        (launchState.getInstallState() == InstallState.NO_CHANGE ||
                                (launchState.getInstallState() == InstallState.UPDATE && launchState.getWelcomeFlowVersionShown() == 3)))) {
            return true;
        }
        return false;
    }

    public StartupDialogWelcomePage getMainPage() {
        if (hideRegularPages()) {
            return null;
        }
        // Only a new standalone ANGULAR_IDE install opens on START; every other visible case opens
        // on LAUNCH.
        if (launchState.getInstallState() == InstallState.NEW_INSTALL
                && launchState.getProduct() == PrivavikProduct.ANGULAR_IDE
                && launchState.isStandalone()) {
            return StartupDialogWelcomePage.START;
        }

        return StartupDialogWelcomePage.LAUNCH;
    }

    public List<StartupDialogWelcomePage> getRegularPages() {
        if (hideRegularPages()) {
            return Collections.emptyList();
        }

        // Copied into a mutable list so START can be removed for non-standalone installs and for
        // MYECLIPSE.
        List<StartupDialogWelcomePage> result = new ArrayList<>(Arrays.asList(StartupDialogWelcomePage.BASIC_PAGES));
        if (!launchState.isStandalone() || launchState.getProduct() == PrivavikProduct.MYECLIPSE) {
            result.remove(StartupDialogWelcomePage.START);
        }

        return result;
    }

    public WorkbenchPopup getWorkbenchPopup() {
        // Since && binds tighter than ||, this returns null for a standalone product not using the
        // classic dialog, or whenever there are no release notes.
        if (launchState.isStandalone() && !showClassicDialog() || !launchState.hasReleaseNotes()) {
            return null;
        }
        if (launchState.getInstallState() != InstallState.UPDATE) {
            return null;
        }
        if (launchState.getProduct() == PrivavikProduct.MYECLIPSE) {
            return null;
        }

        return WorkbenchPopup.RELEASE_NOTES;

    }

    public boolean showClassicDialog() {
        // a system property can force the classic dialog
        if (Boolean.parseBoolean(System.getProperty("privavik.disable.devstyle.startup"))) {
            return true;
        }
        // A standalone ANGULAR_IDE uses the new dialog for a new install or with enhanced startup,
        // and the classic dialog otherwise.
        if (launchState.isStandalone()
                && launchState.getProduct() == PrivavikProduct.ANGULAR_IDE) {
            if (launchState.getInstallState() == InstallState.NEW_INSTALL 
                    || launchState.isEnhancedStartupEnabled()) {
                return false;
            }
            return true;
        }
        // Otherwise, a non-standalone NEW_INSTALL or enhanced startup selects the new dialog; a
        // standalone MYECLIPSE launch with enhanced startup off gets the classic one.
        if (!launchState.isStandalone() && launchState.getInstallState() == InstallState.NEW_INSTALL
                || launchState.isEnhancedStartupEnabled()) {
            return false;
        }

        return true;
    }

    public ILaunchState getLaunchState() {
        return launchState;
    }

    @Override
    public String toString() {
        // Each call re-evaluates every query, so the text reflects the launch state at the moment
        // it is built.
        return "CheckConfigState [mainPage=" + getMainPage() + ", workbenchPopup=" + getWorkbenchPopup()
                + ", showClassicDialog=" + showClassicDialog() + ", regularPages=" + getRegularPages() + ", welcomeModePages="
                + getWelcomeModePages() + "]";
    }
}
