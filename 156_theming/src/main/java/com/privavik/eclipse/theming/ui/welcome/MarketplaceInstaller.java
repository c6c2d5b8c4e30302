/*
 * Installs a feature through the Eclipse Marketplace client when its UI bundle is present, and
 * otherwise through P2Installer with the feature id and update site. The constructor stores the
 * display and ids and checks once for that bundle. install() builds a Marketplace configuration
 * that starts with one INSTALL operation for the marketplace id, then schedules the wizard on the
 * display's UI thread. If opening the wizard throws inside that runnable, or scheduling it throws,
 * the direct p2 install runs instead.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.webclipse.evergreen.p2.P2Installer;

import java.util.Collections;

import org.eclipse.core.runtime.Platform;
import org.eclipse.epp.internal.mpc.ui.wizards.MarketplaceClientService;
import org.eclipse.epp.mpc.ui.IMarketplaceClientConfiguration;
import org.eclipse.epp.mpc.ui.Operation;
import org.eclipse.swt.widgets.Display;

public class MarketplaceInstaller {

    private Display display;
    private boolean isMarketplaceAvailable = false;
    /**
     * Created on the first install() call and reused by later calls; it is cast back to
     * MarketplaceClientService wherever it is used.
     */
    Object service;
    private String marketplaceId;
    private String featureId;
    private String updateSite;

    public MarketplaceInstaller(Display d, String marketplaceId,
            String featureId, String updateSite) {
        this.display = d;
        this.marketplaceId = marketplaceId;
        this.featureId = featureId;
        this.updateSite = updateSite;
        // Platform.getBundle returns null when no bundle with that name is installed.
        isMarketplaceAvailable = Platform
                .getBundle("org.eclipse.epp.mpc.ui") != null;
    }

    public void install() {

        if (this.isMarketplaceAvailable) {

            if (service == null) {
                service = new MarketplaceClientService();
            }

            final IMarketplaceClientConfiguration config = ((MarketplaceClientService) service)
                    .newConfiguration();
            // Mapping only the marketplace id to INSTALL makes the wizard open with this one entry
            // queued for install.
            config.setInitialOperations(Collections
                    .singletonMap(this.marketplaceId, Operation.INSTALL));

            boolean class_not_found = false;
            try {
                if (this.display != null && !this.display.isDisposed()) {
                    // asyncExec runs the body later on the UI thread, so exceptions from
                    // openProvisioning never reach the outer catch; the runnable therefore needs
                    // its own fallback.
                    this.display.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((MarketplaceClientService) service)
                                        .openProvisioning(config);
                            } catch (Exception openFailed) {
                                // fall back to the direct p2 installer
                                new P2Installer(featureId, updateSite)
                                        .performInstall();
                            }
                        }
                    });
                }
            } catch (Exception classnotfound) {
                // fall back to the direct p2 installer
                class_not_found = true;
            }

            // Set only by the outer catch, when scheduling the runnable threw.
            if (class_not_found) {
                new P2Installer(this.featureId, this.updateSite)
                        .performInstall();
            }
        } else {
            new P2Installer(this.featureId, this.updateSite).performInstall();
        }

    }

}
