/*
 * Adapts a Common Navigator view to a tabbed property sheet page, so the Properties view shows
 * tabs contributed under that view's ID. getAdapterList advertises only IPropertySheetPage, and
 * getAdapter returns null for any other pair.
 */
package com.privavik.eclipse.meexplorer.navigator;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class METabbedPropertySheetAdapterFactory implements IAdapterFactory {
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
        //asked by association for non-typed objects. Be careful
        if (adaptableObject instanceof CommonNavigator && IPropertySheetPage.class == adapterType) {
    		// A new page is created on each request.
    		return new TabbedPropertySheetPage(new METabbedPropertySheetProjectExplorerContributor(
    			((CommonNavigator) adaptableObject)));
    	}
        return null;
	}
    
	@SuppressWarnings("rawtypes")
	public Class[] getAdapterList() {
        return new Class[] {IPropertySheetPage.class};
	}
	
}
