/*
 * Opens a fixed web page in a workbench browser when its command runs, and offers the
 * browser-opening step as a static helper that other callers can use with any URL.
 */
package com.privavik.eclipse.code.ui.handlers;

import com.privavik.eclipse.code.ui.CodeUI;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Handler for Eclipse Command. Implementation of the IHandler interface that
 * opens the learning center in a web browser.
 * 
 * 
 */
public class LearningCenterCommandHandler extends AbstractHandler {

    private static final String LEARNINGCENTER_URL = "https://www.vendor.example/products/ide/learning-center/"; //$NON-NLS-1$

    /**
     * The page opens as a side effect and the command has no result value, so this returns null.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        openWebBrowser(LEARNINGCENTER_URL);
        return null;
    }

    /**
     * Any exception, such as a malformed URL or a browser that cannot be created, is caught and
     * logged, so callers never see a failure.
     */
    public static void openWebBrowser(String theUrl) {
        try {
            IWorkbenchBrowserSupport support = CodeUI.getDefault().getWorkbench().getBrowserSupport();
            // Asks for a browser with location and navigation bars and leaves the id, name and
            // tooltip arguments null.
            IWebBrowser browser = support.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR |
                    IWorkbenchBrowserSupport.NAVIGATION_BAR, null, null, null);
            browser.openURL(new URL(theUrl));
        } catch (Exception ex) {
            CodeUI.getDefault().log("Could not open the webpage", ex); //$NON-NLS-1$
        }
    }

}
