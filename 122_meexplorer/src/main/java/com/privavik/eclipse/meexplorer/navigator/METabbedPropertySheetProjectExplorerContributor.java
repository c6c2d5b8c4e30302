/*
 * Supplies the tabbed property sheet contributor ID, taken from the navigator's view site ID at
 * construction and fixed after that.
 */
package com.privavik.eclipse.meexplorer.navigator;

import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;

public class METabbedPropertySheetProjectExplorerContributor implements ITabbedPropertySheetPageContributor {
    
    private final String contributorId;
    
    protected METabbedPropertySheetProjectExplorerContributor(CommonNavigator aCommonNavigator) {
        // getViewSite must already be available, so the navigator has to be initialized before
        // this contributor is created.
        this.contributorId = aCommonNavigator.getViewSite().getId();
    }
    
    public String getContributorId() {
        return contributorId;
    }

}
