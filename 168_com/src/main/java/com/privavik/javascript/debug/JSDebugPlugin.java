/*
 * Activates the JavaScript debugger inside the workbench: on start it registers icons, reads
 * tracing flags from platform debug options, and listens for launch terminations and window
 * closes; on stop it undoes these and ends any remembered session. A debug session pairs a browser
 * editor, opened in a separate window showing the Web 2.0 perspective, with a launch whose target
 * is a JSDebugTarget. Closing that editor terminates the session, and a terminated JavaScript
 * launch closes the editor. The fields web20window, browserEditor, launch and the perspective
 * listener are shared state kept in step by these callbacks, while static helpers cover logging,
 * images, platform and browser checks, URL paths and preferences.
 */
package com.privavik.javascript.debug;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.javascript.debug.model.JSDebugTarget;
import com.privavik.javascript.debug.sourcelookup.JSSourceLocator;
import com.privavik.javascript.debug.ui.editor.Web20BrowserEditor;
import com.privavik.javascript.debug.ui.editor.Web20BrowserEditorInput;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jdt.internal.debug.ui.ImageDescriptorRegistry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveListener2;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.browser.WebBrowserUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class JSDebugPlugin extends AbstractUIPlugin {
	
	private static final String ERROR_MESSAGE_COULD_NOT_OPEN_BROWSER = "Could not open new web browser.";
	private static final String BLANK_URL = "about:blank";
	
	public static final String PLUGIN_IDENTIFIER = "com.privavik.javascript.debug";
	private static final String WEB20_PERSPECTIVE_ID = "com.privavik.eclipse.web20.perspective";
	
	/**
	 * Status codes; INTERNAL_ERROR is the code every status from createErrorStatus carries.
	 */
	public static final int ERROR_IN_UI = 101;
	public static final int BROWSER_FRAMES = 17;
	public static final String MODEL_IDENTIFIER = "com.privavik.javascript.debug";
	public static final int INTERNAL_ERROR = 42;
	
	/**
	 * Tracing switches, written only by readTracingOptions during startup; the DEBUG_*
	 * sub-switches stay false unless DEBUG itself is on.
	 */
	public static boolean DEBUG = false;
	public static boolean DEBUG_HOOKS = false;
	public static boolean DEBUG_THREADS = false;
	public static boolean DEBUG_CACHE = false;
	public static boolean DEBUG_SCRIPT_LIFECYCLE = false;
	public static boolean DEBUG_BREAKPOINTS = false;
	public static boolean PROFILE = false;
	public static boolean BROWSER = false;
	
	/**
	 * Singleton set by the constructor and read by getDefault, getImage, getImageDescriptor and
	 * log; while it is null, log writes to stderr only.
	 */
	private static JSDebugPlugin plugin;
	
	private ImageDescriptorRegistry imageDescriptorRegistry;
	/**
	 * Cached Web 2.0 window, found or opened by getWeb20PerspectiveWindow and cleared when that
	 * window closes or on shutdown.
	 */
	private IWorkbenchWindow web20window;
	private ILaunchesListener2 launchListener;
	/**
	 * Session that closing the browser editor terminates; set by getDebugBrowserEditor or
	 * startDebugging and cleared by handleDebugEditorClosed or shutdown.
	 */
	private ILaunch launch;
	private IWindowListener windowListener;
	private IPerspectiveListener perspectiveListener;
	/**
	 * Window the perspective listener was added to, kept so removal targets that same window even
	 * after the editor is gone.
	 */
	private IWorkbenchWindow perspectiveListenerWindow;
	private Web20BrowserEditor browserEditor;
	/**
	 * Set only through setCurrentJavaScriptLaunch, and the only field isDebuggingJavaScript
	 * checks.
	 */
	private ILaunch currentJavaScriptLaunch;
	
	public JSDebugPlugin() {
		super();
		// The singleton is assigned at construction so getDefault works before start runs.
		plugin = this;
	}
	
	public static JSDebugPlugin getDefault() {
		return plugin;
	}
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// super.start runs first so the plugin's bundle is set before registerImages reads entries
		// from it.
		startup();
	}

	public void stop(BundleContext context) throws Exception {
		// Listeners are removed and the session terminated before super.stop shuts the bundle
		// down.
		shutdown();
		super.stop(context);
	}

	public void startup() {
		registerImages();
		readTracingOptions();
		registerLaunchListener();
		registerWindowListener();
	}

	private void registerWindowListener() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		windowListener = new IWindowListener() {
			public void windowOpened(IWorkbenchWindow window) {
			}
			public void windowClosed(IWorkbenchWindow window) {
				// Identity check; dropping the cached window makes the next
				// getWeb20PerspectiveWindow call search again or open a new window. Only the
				// listener reference is cleared here, perspectiveListenerWindow is left as is.
				if (window == web20window) {
					perspectiveListener = null;
					web20window = null;
				}
			}
			public void windowDeactivated(IWorkbenchWindow window) {
			}
			public void windowActivated(IWorkbenchWindow window) {
			}
		};
		workbench.addWindowListener(windowListener);
	}

	private void registerLaunchListener() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		launchListener = new ILaunchesListener2() {
			public void launchesChanged(ILaunch[] launches) {
			}
			public void launchesAdded(ILaunch[] launches) {
			}
			public void launchesRemoved(ILaunch[] launches) {
			}
			public void launchesTerminated(ILaunch[] launches) {
				for (int i = 0; i < launches.length; i++) {
					ILaunch launch = launches[i];
					// Launches whose debug target is not a JSDebugTarget are ignored, so other
					// debuggers' terminations leave the browser editor open.
					if (launch.getDebugTarget() instanceof JSDebugTarget) {
						handleJSTerminate(launch);
					}
				}
			}
		};
		launchManager.addLaunchListener(launchListener);
	}

	private void handleJSTerminate(ILaunch launch) {
		// Nothing happens when no Web 2.0 window is cached or it has no active page; the close is
		// posted with asyncExec because editor operations must run on the UI thread.
		if (web20window != null) {
			final IWorkbenchPage activePage = web20window.getActivePage();
			if (activePage != null) {
				final Display display = getWorkbench().getDisplay();
				display.asyncExec(new Runnable() {
					public void run() {
						// The editor is closed without saving, then the cached reference is
						// dropped so the next getDebugBrowserEditor call creates a fresh one.
						activePage.closeEditor(browserEditor, false);
						browserEditor = null;
					}
				});
			}
		}
	}

	public Web20BrowserEditor getDebugBrowserEditor(ILaunch launch) {
		// The editor is created lazily, only once and only for a non-null launch; with a null
		// launch the current editor, possibly null, is returned unchanged. If creation fails, the
		// launch is still recorded and the listener step does nothing.
		if (browserEditor == null && launch != null) {
			openDebugPerspective();
			browserEditor = createBrowserEditor("");
			registerEditorListener();
			
			// so we can close browser editor when the debug session is terminated
			this.launch = launch;
		}
		
		return browserEditor;
	}

	private void openDebugPerspective() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
		// Switches the active page of the currently active window to the platform debug
		// perspective, looked up by its id.
		IPerspectiveDescriptor perspectiveDescriptor = perspectiveRegistry.findPerspectiveWithId("org.eclipse.debug.ui.DebugPerspective");
		activeWorkbenchWindow.getActivePage().setPerspective(perspectiveDescriptor);
	}
	
	/**
	 * Returns null when no Web 2.0 window can be found or opened, when the opened editor is of
	 * another type, or when opening throws; the last two cases are logged. A null or empty url
	 * opens about:blank.
	 */
	public Web20BrowserEditor createBrowserEditor(String url) {
		IWorkbenchWindow window = getWeb20PerspectiveWindow();
		if (window == null) {
			return null;
		}
		IWorkbenchPage activePage = window.getActivePage();
		try {
			Web20BrowserEditorInput ei = new Web20BrowserEditorInput(url == null || url.length() == 0 ? BLANK_URL : url);
			IEditorPart editor = IDE.openEditor(activePage, ei, "com.privavik.javascript.debug.ui.editor.Web20BrowserEditor");
			if (editor instanceof Web20BrowserEditor) {
				return (Web20BrowserEditor)editor;
			} else {
				log(ERROR_MESSAGE_COULD_NOT_OPEN_BROWSER, null);
			}
		} catch (CoreException e) {
			log(ERROR_MESSAGE_COULD_NOT_OPEN_BROWSER, e);
		}
		
		return null;
	}

	private void readTracingOptions() {
		String symbolicName = PLUGIN_IDENTIFIER;
		String option;
		String value;
		
		if (symbolicName != null) {
			// An option counts only when its value equals "true", ignoring case; e.g.
			// "com.privavik.javascript.debug/debug=TRUE" sets DEBUG.
			option = symbolicName + "/debug";
			value = Platform.getDebugOption(option);
			// An unset option reads as null and yields false.
			DEBUG = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
		}
		
		if (symbolicName != null) {
			option = symbolicName + "/profile";
			value = Platform.getDebugOption(option);
			PROFILE = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
		}
		
		if (symbolicName != null) {
			option = symbolicName + "/browser";
			value = Platform.getDebugOption(option);
			BROWSER = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
		}
		
		// The finer trace options are read only when general debug tracing is on; otherwise they
		// keep their false defaults.
		if (DEBUG) {
			System.out.println("Printing JS Debug traces");
			option = symbolicName + "/debug.hooks";
			value = Platform.getDebugOption(option);
			DEBUG_HOOKS = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
			
			option = symbolicName + "/debug.threads";
			value = Platform.getDebugOption(option);
			DEBUG_THREADS = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
			
			option = symbolicName + "/debug.cache";
			value = Platform.getDebugOption(option);
			DEBUG_CACHE = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
			
			option = symbolicName + "/debug.script.lifecycle";
			value = Platform.getDebugOption(option);
			DEBUG_SCRIPT_LIFECYCLE = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
			
			option = symbolicName + "/debug.breakpoints";
			value = Platform.getDebugOption(option);
			DEBUG_BREAKPOINTS = value == null ? false : value.equalsIgnoreCase(Boolean.TRUE.toString());
		}
	}
	
	/**
	 * Each step is guarded and nulls its field afterwards, so a second call does little. Order:
	 * dispose images, detach listeners, terminate the session, forget the editor, detach the
	 * perspective listener, then close the Web 2.0 window.
	 */
	public void shutdown() {
		if (imageDescriptorRegistry != null) {
			imageDescriptorRegistry.dispose();
			imageDescriptorRegistry = null;
		}
		
		if (windowListener != null) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			// If the workbench or launch manager is unavailable, the listener reference is kept
			// rather than cleared.
			if (workbench != null) {
				workbench.removeWindowListener(windowListener);
				windowListener = null;
			}
		}
		
		if (launchListener != null) {
			DebugPlugin debugPlugin = DebugPlugin.getDefault();
			if (debugPlugin != null) {
				ILaunchManager launchManager = debugPlugin.getLaunchManager();
				if (launchManager != null) {
					launchManager.removeLaunchListener(launchListener);
					launchListener = null;
				}
			}
		}
		
		if (launch != null) {
			// close active JavaScript debug session
			IDebugTarget debugTarget = launch.getDebugTarget();
			// A termination failure is logged and shutdown continues; the launch reference is
			// dropped either way.
			if (debugTarget != null && debugTarget.canTerminate()) {
				try {
					debugTarget.terminate();
				} catch (DebugException e) {
					log("Could not terminate JavaScript debug session during shutdown.", e);
				}
			}
			
			launch = null;
		}
		
		if (browserEditor != null) {
			browserEditor = null;
		}
		
		removePerspectiveListener();
		
		if (web20window != null) {
			web20window.close();
			web20window = null;
		}
	}

	private void removePerspectiveListener() {
		// Removal happens only when both the listener and its window are known, but both fields
		// are nulled in every case.
		if (perspectiveListener != null && perspectiveListenerWindow != null) {
			perspectiveListenerWindow.removePerspectiveListener(perspectiveListener);
		}
		perspectiveListener = null;
		perspectiveListenerWindow = null;
	}

	public ImageDescriptorRegistry getImageDescriptorRegistry() {
		// Created on first request; shutdown disposes it and a later call builds a new one.
		if (imageDescriptorRegistry == null) {
			imageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		
		return imageDescriptorRegistry;
	}
	
	public static void log(String message, Throwable t) {
		if (plugin == null) {
			System.err.println(message);
			if (t != null) {
				t.printStackTrace();
			}
		} else {
			// With the plugin active, stderr output appears only under debug tracing, while every
			// message goes to the plugin log as an ERROR status.
			if (DEBUG) {
				System.err.println(message);
				if (t != null) {
					t.printStackTrace();
				}
			}
			
			plugin.getLog().log(createErrorStatus(message, t));
		}
	}
	
	public static IStatus createErrorStatus(String message, Throwable t) {
		// Status carries MODEL_IDENTIFIER as plugin id and INTERNAL_ERROR as code, with the given
		// message and throwable.
		return new Status(IStatus.ERROR, MODEL_IDENTIFIER, INTERNAL_ERROR, message, t);
	}
	
	private void registerImages() {
		ImageRegistry imageRegistry = getImageRegistry();
		// Each key equals the bundle-relative path, so getImage("icons/full/obj/javascript.gif")
		// returns the image registered here.
		imageRegistry.put("icons/full/obj/javascript.gif", getImageDescriptor("icons/full/obj/javascript.gif"));
		imageRegistry.put("icons/full/obj/varPermanent.gif", getImageDescriptor("icons/full/obj/varPermanent.gif"));
		imageRegistry.put("icons/full/obj/varVariable.gif", getImageDescriptor("icons/full/obj/varVariable.gif"));
		imageRegistry.put("icons/full/obj/varException.gif", getImageDescriptor("icons/full/obj/varException.gif"));
		imageRegistry.put("icons/full/obj/varArgument.gif", getImageDescriptor("icons/full/obj/varArgument.gif"));
	}

	public static ImageDescriptor getImageDescriptor(String pluginRelativePath) {
		// Depends on the singleton being set and the bundle being available; the path is resolved
		// inside the plugin bundle.
		Bundle bundle = getDefault().getBundle();
		URL url = bundle.getEntry(pluginRelativePath);
		return ImageDescriptor.createFromURL(url);
	}
	
	public static boolean checkPlatform() {
		return checkPlatform(false);
	}
	
	public static boolean checkPlatform(boolean theShowMessage) {
		if (isSupportedPlatform() == false) {
			if (theShowMessage) {
				// The dialog is posted to the display queue, so false is returned immediately
				// without waiting for the user.
				SWTUtil.postOnDisplayQueue(new Runnable() {
					public void run() {
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							Messages.JSDebugPlugin_dialog_platformCheck_title, 
							Messages.JSDebugPlugin_dialog_platformCheck_message);
					}
				});
			}
			
			return false;
		}
		
		return true;
	}
	
	public static void printThreadDebugMessage(Object reciever, String method) {
		System.out.println(("Thread Info: " + reciever + "." + method + " " + Thread.currentThread()));
	}
	
	public IWorkbenchWindow getWeb20PerspectiveWindow() {
		if (web20window == null) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			
			// query whether Web 2.0 perspective window is open
			if (workbenchWindows.length > 1) {
				for (int i = 0; i < workbenchWindows.length; i++) {
					IWorkbenchWindow window = workbenchWindows[i];
					IWorkbenchPage activePage = window.getActivePage();
					IPerspectiveDescriptor perspective = activePage.getPerspective();
					if (perspective.getId().equals(WEB20_PERSPECTIVE_ID) && activePage.getOpenPerspectives().length == 1) {
						web20window = window;
						break;
					}
				}
			}
			
			// Web 2.0 perspective window was not open, so create one
			if (web20window == null) {
				// open a new workbench window with the Web 2.0 perspective
				try {
					// On failure the cache stays null and null is returned, so the next call tries
					// again.
					web20window = workbench.openWorkbenchWindow(WEB20_PERSPECTIVE_ID, null);
				} catch (WorkbenchException e) {
					log("Could not open Web 2.0 Perspective window.", e);
					return null;
				}
			}
		}
		
		return web20window;
	}

	private void registerEditorListener() {
		// Both the Web 2.0 window and the editor are required; the listener is attached to the
		// window hosting the editor, taken from its site, after any earlier listener is removed.
		if (web20window != null && browserEditor != null) {
			IWorkbenchPartSite site = browserEditor.getSite();
			IWorkbenchWindow workbenchWindow = site.getWorkbenchWindow();
			removePerspectiveListener();
			perspectiveListener = new IPerspectiveListener2() {
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
				}
				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
				}
				public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {
					// Reacts only to editor-close changes for the Web 2.0 browser editor id, and
					// only when the closed part is the cached instance; getPart(false) avoids
					// restoring a part that is not already created.
					if (changeId == IWorkbenchPage.CHANGE_EDITOR_CLOSE && "com.privavik.javascript.debug.ui.editor.Web20BrowserEditor".equals(partRef.getId())) {
						IWorkbenchPart part = partRef.getPart(false);
						if (part == browserEditor) {
							handleDebugEditorClosed();
						}
					}
				}
			};
			
			workbenchWindow.addPerspectiveListener(perspectiveListener);
			perspectiveListenerWindow = workbenchWindow;
		}
	}

	// terminate the debug session if it's still open
	protected void handleDebugEditorClosed() {
		// Fields are cleared before terminate so the session is released even if terminate throws;
		// when the target cannot terminate, both stay set.
		if (launch != null) {
			IDebugTarget debugTarget = launch.getDebugTarget();
			if (debugTarget != null && debugTarget.canTerminate()) {
				launch = null;
				browserEditor = null;
				try {
					debugTarget.terminate();
				} catch (DebugException e) {
					log("Could not terminate debug session", e);
				}
			}
		}
	}
	
	  /**
	   * Returns the image associated with the given key in this plugin's image
	   * registry, or <code>null</code> if none.
	   */
	  public static Image getImage(String theKey)
	  {
	    // Keys are those registered by registerImages.
	    return getDefault().getImageRegistry().get(theKey);
	  }
	  
		/**
		 * Checks the compatibility of the internal web browser.
		 * @param theShowWarning whether to show a warning dialog when a problem is found
		 * @return the error message, or <code>null</code> if there is none
		 */
		public static String testAndReportBrowserCompatibility(boolean theShowWarning) {
			//Currently only required for linux
			if (Util.isLinuxPlatform()==false)
				return null;		
			// One-element arrays let the anonymous Runnables hand results back to this method
			// after they run.
			final String[] error = new String[] {null};
			
			// test for internal browser capability on the UI thread
			final boolean[] canUseInternalBrowser = new boolean[] {false};
			Display display = Display.getDefault();
			if (display != null) {
				// syncExec blocks until the UI thread has run the check; without a display the
				// flag stays false and the message is produced.
				display.syncExec(new Runnable() {
					public void run() {
						// syncExec also makes the result visible here once it returns.
						canUseInternalBrowser[0] = WebBrowserUtil.canUseInternalWebBrowser();
					}
				});
			}
			
			if (!canUseInternalBrowser[0]) {
				// The message is produced whenever the check failed or no display exists.
				error[0] = Messages.JSDebugPlugin_dialog_browserCheck_message;
			}	
			
			if(error[0]!=null && theShowWarning) {
				// The warning runs via syncExec on the display of the active shell, and only when
				// a message exists and a warning was requested.
				UIUtil.getActiveShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						showBrowserWarning(
								Messages.JSDebugPlugin_dialog_browserCheck_title, 
								error[0], 
								Messages.JSDebugPlugin_dialog_browserCheck_description,
								"topic=/com.privavik.myeclipse.doc/html/overview/technical/webbrowser.html");
					}
				});
				
			}
			return error[0];
		}	
		
		/**
		 * Displays warning for invalid browser runtime.
		 * @param theTitle
		 * @param theError
		 * @param theLinkText
		 * @param theHelpTopic
		 */
		public static void showBrowserWarning(String theTitle, String theError, String theLinkText, final String theHelpTopic) {
			MessageAndLinkDialog.openWarning(UIUtil.getActiveShell(), theTitle, theError, theLinkText, new Runnable() {
				public void run() {
					// The help topic is shown in an external browser, since the internal one is
					// what was reported unusable; the user's previous external-browser setting is
					// saved and restored afterwards.
					boolean useExternalHelp=BrowserManager.getInstance().isAlwaysUseExternal();
					BrowserManager.getInstance().setAlwaysUseExternal(true);
					PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(theHelpTopic);
					BrowserManager.getInstance().setAlwaysUseExternal(useExternalHelp);
				}
			});				
		}
		
		
	public static boolean isSupportedPlatform() {
		// Only Windows and Linux count as supported.
		if (!Util.isWindowsPlatform() && !Util.isLinuxPlatform()) {
			return false;
		}

		return true;
	}
	
	  /**
	   * This will create a launch and start debugging the JavaScript
	   * from the browser
	   */
	  public void startDebugging(Web20BrowserEditor browserEditor)
	  {
	    // The guard looks at currentJavaScriptLaunch, which this method does not set; callers
	    // record the session through setCurrentJavaScriptLaunch.
	    if (isDebuggingJavaScript())
	    {
	      throw new IllegalStateException(Messages.JSDebugPlugin_message_onlyOneJavaScriptDebugSession);
	    }
	    
	    /* cache the browser editor in Plug-in and close it automatically when debug terminates */
	    this.browserEditor = browserEditor;
	    // The editor is cached and its close listener installed before the launch exists, so
	    // closing the editor later can terminate this session.
	    registerEditorListener();	    

	    // now create a new debug session
	    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
	    ILaunchConfiguration launchConfiguration = createTempLaunchConfig();
	    // The launch uses the temporary configuration, which is null if its creation failed, and
	    // the JavaScript source locator.
	    launch = new Launch(launchConfiguration, ILaunchManager.DEBUG_MODE, new JSSourceLocator());
	    // The launch is registered with the manager before its debug target is attached; the
	    // target is built on the editor's browser.
	    launchManager.addLaunch(launch);
	    JSDebugTarget debugTarget = new JSDebugTarget(this.launch, browserEditor.getMozillaBrowser());	    
	    launch.addDebugTarget(debugTarget);	    
	  }

	  /**
	   * Creates (not save) new and temporary launch configuration for the launch
	   * 
	   * @return The newly created temporary launch configuration
	   */
	  private ILaunchConfiguration createTempLaunchConfig()
	  {
	    // create a new temporary launch configuration of the JavaScript debug type
	    ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
	    ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("com.privavik.javascript.debug.launchConfigurationType");
	    try
	    {
	      // The working copy is returned unsaved; on a CoreException the error is logged and null
	      // is returned.
	      return type.newInstance(null, Messages.JSDebugPlugin_title_newLaunchConfiguration );
	    }
	    catch (CoreException e)
	    {
	      log("Could not create temporary launch configuration", e);
	    }
	    return null;
	  }
	  
	  /**
		 * Returns whether JavaScript is being debug
		 * @return True if in debug mode, else false
		 */
		public boolean isDebuggingJavaScript() {
			if (currentJavaScriptLaunch != null) {
				return true;
			}
			
			return false;
		}
			
		public void setCurrentJavaScriptLaunch(ILaunch launch) {
			// The only way isDebuggingJavaScript becomes true; passing null ends that state.
			this.currentJavaScriptLaunch = launch;
		}
		
		public ILaunch getCurrentJavaScriptLaunch() {
			return currentJavaScriptLaunch;
		}
		
		@Override
		protected void initializeDefaultPluginPreferences() {
		  super.initializeDefaultPluginPreferences();
		}
		
		public static String decodeURL(String url) {
			// Null gives null and an empty string is returned unchanged.
			if (url == null) return null;
			if (url.length() == 0) return url;
			try {
				URI uri = new URI(url);
				// URI.getPath decodes escapes, e.g. "file:/a%20b/x.js" gives "/a b/x.js"; an
				// opaque URI such as "about:blank" has no path and yields null. A malformed string
				// is logged and null is returned.
				return uri.getPath();
			} catch (URISyntaxException e) {
				log(MessageFormat.format("Could not decode url {0}", url), e);
			}
			return null;
		}
		
		public static IEclipsePreferences getPreferences() {
			// Instance-scope node under the plugin id, separate from the default-scope node
			// JSPreferenceInitializer fills.
			IEclipsePreferences store = new InstanceScope().getNode(PLUGIN_IDENTIFIER);
			return store;
		}

}
