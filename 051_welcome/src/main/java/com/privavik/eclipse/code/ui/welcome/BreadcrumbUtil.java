/*
 * Singleton that shows or hides the breadcrumb in a given workbench window by passing each request
 * to the shared BreadCrumbModelManager.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.meexplorer.breadcrumb.e4.BreadCrumbModelManager;

import org.eclipse.ui.IWorkbenchWindow;

public class BreadcrumbUtil {
    
    private static BreadcrumbUtil instance = new BreadcrumbUtil();
    
    private BreadCrumbModelManager manager;
    
    public static BreadcrumbUtil getInstance() {
        return instance;
    }
    
    public void setBreadCrumbVisible(IWorkbenchWindow window, boolean visible) {
        // The manager is looked up on the first call rather than when the class loads, and the
        // same manager is reused on later calls.
        if (manager == null) {
            manager = BreadCrumbModelManager.getInstance();
        }
        manager.setBreadCrumbVisible(window, visible);
    }
}
