/*
 * Starts JavaScript debug launches in an embedded Mozilla browser and provides helpers for launch
 * URLs and unique configuration names. launch() runs its checks in order on the calling thread,
 * removing or rejecting the launch at the first failure. It then hands the real work to the UI
 * thread, which attaches a JSDebugTarget to the launch's browser editor and loads the configured
 * URL. The naming helpers share one rule: counter zero is the plain name, and higher counters give
 * a formatted variant that is checked against existing configurations of this type.
 */
package com.privavik.javascript.debug.launching;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.model.JSDebugTarget;
import com.privavik.javascript.debug.ui.editor.Web20BrowserEditor;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.swt.browser.MozillaBrowser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class JSLaunchConfigurationDelegate implements ILaunchConfigurationDelegate {
	
	public final static String ID= "com.privavik.javascript.debug.launchConfigurationType";
	public final static String ATTRIBUTE_URL= "url";
	public final static String ATTRIBUTE_PROJECT= "project";

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch, IProgressMonitor monitor) throws CoreException {
		try{
			// The launch ends quietly when this check returns false. A PrivavikCoreRTException
			// from it is reported as a CoreException.
			if (vU.AP__111164asdfae2342fa(true) == false) return;
		}catch(PrivavikCoreRTException ex){
			throw new CoreException(JSDebugPlugin.createErrorStatus(ex.getMessage(), null));
		}
		// Just windows and linux for now
		if (!JSDebugPlugin.checkPlatform()) {
			throw new CoreException(JSDebugPlugin.createErrorStatus(Messages.JSLaunchConfigurationDelegate_message_windowsAndLinuxOnly, null));
		}
		
        // test supported browsers on Linux platform
        if (Util.isLinuxPlatform()) {
            // A non-null message means the browser failed the compatibility test; the launch is
            // removed and the method returns without throwing, so no error status reaches the
            // launch framework.
            String compatibilityMessage = JSDebugPlugin.testAndReportBrowserCompatibility(true);
            if (compatibilityMessage != null) {
                DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
                return;
            }
        }
		
        // check for existing debug session
        if(JSDebugPlugin.getDefault().isDebuggingJavaScript()){
        	// warn of multiple debug session
        	Shell shell = UIUtil.getActiveShell();
        	// Without an active shell there is no display to post the warning on, so it is
        	// skipped, but the launch is still removed below so a second session does not start.
        	if(shell != null){
        		Display display = shell.getDisplay();
        		display.asyncExec(new Runnable() {
        			public void run() {
        	        	JSDebugPlugin.showBrowserWarning(Messages.JSLaunchConfigurationDelegate_title_multipleDebugSessionsDialog, Messages.JSLaunchConfigurationDelegate_message_multipleDebugSessionsDialog, Messages.JSLaunchConfigurationDelegate_description_multipleDebugSessionsDialog, "topic=/com.privavik.myeclipse.doc/html/quickstarts/javascript/index.html");
        	        }
        		});
        	}
        	DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
        	
        	return;
        }
		
		// Read on the calling thread and captured as a final local for the UI runnable; a
		// configuration without this attribute gives null.
		final String url= configuration.getAttribute(ATTRIBUTE_URL, (String)null);
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		// asyncExec queues the runnable on the UI thread, so launch() returns before the debug
		// target exists.
		display.asyncExec(new Runnable() {
            public void run(){            	
            	final Web20BrowserEditor editor= JSDebugPlugin.getDefault().getDebugBrowserEditor(launch);
            	// If no browser editor is available for this launch, nothing is attached and the
            	// launch keeps no debug target.
            	if(editor != null){
	            	final MozillaBrowser browser = editor.getMozillaBrowser();
	    			// The target is created with the browser and added to the launch before setUrl
	    			// is called, so it is bound to the browser before the page starts loading.
	    			JSDebugTarget target = new JSDebugTarget(launch, browser);
	    			launch.addDebugTarget(target);
	    			if (JSDebugPlugin.DEBUG){
	    				System.out.println(MessageFormat.format("Loading URL: {0}",
								new Object[] { url }));
	    			}
    				// Without a URL the session stays on the blank page.
    				if (url == null)
    					return;
    				try {
    					URI uri= new URI(url);
    					browser.setUrl(uri.toASCIIString());
    				} catch (URISyntaxException e) {
    					JSDebugPlugin.log(MessageFormat.format("Could not parse URL {0}", new Object[] { url }), e);
    				}
            	}
            }			
		});
	}
	
	public static String getLaunchURL(IFile file) throws MalformedURLException {
		IPath location = file.getLocation();
		// getLocation is null for resources with no local file-system location, and then no URL is
		// produced; otherwise a file at /home/u/a.html yields file:/home/u/a.html.
		if (location != null) {
			URL url = location.toFile().toURI().toURL();
			return url.toExternalForm();
		}
		return null;
	}
	
	public static String getProjectString(IProject project) {
		return project.getName();
	}

	/**
	 * Our default naming for configurations is simple.
	 * The plain file name unless one already exists
	 * in which case we append the current count.
	 */
	public static String getDefaultLaunchConfigurationName(String name) throws CoreException {
		int counter = 0;
		// Counters are tried upward from zero until a free name is found; e.g. with a.html and its
		// counter-1 variant both taken, the result uses counter 2.
		while (hasNameCollision(name, counter))
			counter++;
		return getDefaultLaunchConfigurationNameWithCounter(name, counter);
	}

	/**
	 * Our default naming for configurations is simple.
	 * The plain file name unless one already exists
	 * in which case we append the current count.
	 */
	public static String getDefaultLaunchConfigurationName(IFile file) throws CoreException {
		return getDefaultLaunchConfigurationName(file.getName());
	}

	private static String getDefaultLaunchConfigurationNameWithCounter(String name, int counter) {
		// Counter zero gives the plain name, so the first check tests the unmodified name.
		if (counter == 0) {
			return name;
		} else {
			return MessageFormat.format(Messages.JSLaunchConfigurationDelegate_title_newLaunchConfigurationWithNameConflict, new Object[] {
					name,
					new Integer(counter) });
		}
	}

	private static boolean hasNameCollision(String name, int counter) throws CoreException {
		name = getDefaultLaunchConfigurationNameWithCounter(name, counter);
		ILaunchManager launchManager = getLaunchManager();
		ILaunchConfigurationType configurationType = launchManager.getLaunchConfigurationType(JSLaunchConfigurationDelegate.ID);
		ILaunchConfiguration[] configurations = launchManager.getLaunchConfigurations(configurationType);
		if (configurations == null || configurations.length == 0)
			return false;
		for (int i = 0; i < configurations.length; i++) {
			ILaunchConfiguration configuration = configurations[i];
			// Names are compared exactly and case-sensitively, and only against configurations of
			// this launch type.
			if (configuration.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}
}
