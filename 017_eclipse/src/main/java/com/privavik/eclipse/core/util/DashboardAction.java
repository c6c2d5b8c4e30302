package com.privavik.eclipse.core.util;

import com.privavik.eclipse.core.ui.dialog.LinkDialog;
import com.privavik.eclipse.core.ui.util.SWTUtil;

import java.lang.reflect.Constructor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.osgi.framework.Bundle;

/**
 * Display the Dashboard 
 */
public class DashboardAction extends AbstractHandler {
    /**
     *
     * Executes the action.
     */
    public Object execute(final ExecutionEvent event) throws ExecutionException {
    	// The handler is reached only by reflection, so nothing here links against that bundle.
    	Bundle bundle = Platform.getBundle("com.privavik.pulse.client.targetcfg.collab.ui");
    		// is simplified PulseClient installed
    	if (bundle != null) {
    		try {
	    		// try to run OpenSoftwareAndWorkspaceCenter action
	    	    final Class handlerClass = bundle.loadClass(
	    	    		"com.privavik.pulse.client.targetcfg.collab.ui.jobs.OpenSoftwareAndWorkspaceCenter");
	    	    final Constructor constructor = handlerClass.getConstructor();
	    	    AbstractHandler handler = (AbstractHandler)constructor.newInstance();
	    	    // The loaded handler gets a null event. Any failure while loading, constructing or
	    	    // running it shows the same message as a missing bundle.
	    	    handler.execute(null);
    		} catch(Exception ex) {
    			showNoPulseMessage(false);
    		}
	    } else {
	    	// open "not applicable due to bare-bone installation" message
	    	showNoPulseMessage(false);
	    }
	    return null;
    }

    /**
     * Display a message that the Dashboard is not available, with a link to more information
     */
    public static void showNoPulseMessage(final boolean startupLaunch) {
    	// Passing true suppresses the message entirely, for calls made at startup.
    	if (startupLaunch) {
    		// no "not applicable due to bare-bone installation" message at startup
    		return;
    	}
		SWTUtil.postOnDisplayQueue(new Runnable() {
    		public void run() {
    			// The only button is OK, which is also the default. The runnable opens the
    			// more-information link in an external browser.
    			LinkDialog dialog = new LinkDialog(
    					null,
    					Messages.DashboardAction_title_dashboard_na,
    					null,
    					Messages.DashboardAction_message_dash_requires_full_install,
    					2,
    					new String[] {IDialogConstants.OK_LABEL},
    					0, 
    					new Runnable() {
    						public void run() {
    							UIUtil.openInExternalBrowser("http://www.vendor.example/module-htmlpages-display-pid-4.html");
    						}
    					});
    	
    			dialog.open();				
    		}
		});
    }
}
