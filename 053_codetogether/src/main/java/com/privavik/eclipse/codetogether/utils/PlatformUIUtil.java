/*
 * Static helpers for the Eclipse workbench UI: opening URLs in an external browser, detecting dark
 * theming, and finding the active window, page and part. The active-window lookup goes through
 * invokeOnDisplayThread, which runs a Runnable synchronously on the first workbench window's
 * display. If there is no window, it runs the Runnable directly on the calling thread. The theme
 * engine is cached in a static field after it is first looked up.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class PlatformUIUtil {
	private static IThemeEngine engine;

	public static boolean openLink(String href) {
		IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
		try {
			// When the codetogether.force.chrome system property is true, the link goes to a
			// Windows cmd "start chrome" command instead of browser support. Both paths replace
			// spaces with %20, and any exception is logged and gives false.
			if (Boolean.getBoolean("codetogether.force.chrome")) {
				Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start chrome " + urlEncodeForSpaces(href.toCharArray()) } );
				return true;
			}
			IWebBrowser browser = support.getExternalBrowser();
			browser.openURL(new URL(urlEncodeForSpaces(href.toCharArray())));
			return true;
		} catch (Exception e) {
			CodeTogetherCore.log("Could not open link " + href + " in an external browser", e);
			return false;
		}
	}
	
	public static boolean isDevStyleDark () {
		// Boolean.getBoolean is true only when this system property is set to "true", ignoring
		// case.
		return Boolean.getBoolean( "com.privavik.eclipse.theming.ui.isDark" );
	}
	
	public static boolean isDevStyleInUse () {
		// True only when the stored theme id equals this id and the theming bundle is also
		// installed.
		if( "com.privavik.eclipse.themes.dark".equals( InstanceScope.INSTANCE
				.getNode( "org.eclipse.e4.ui.css.swt.theme" ).get( "themeid", null ) ) ) {
			if( Platform.getBundle("com.privavik.eclipse.theming.ui")!=null ) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isDarkThemeUsed () {
		if( isEclipseDarkTheme() ) {
			return true;
		}
		
		// Fallback heuristic using integer division of the channel average: a background of (60,
		// 63, 65) averages to 62, which is below 127, so it counts as dark.
		Color color = Display.getDefault().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND );
		RGB rgb = color.getRGB();
		if( ( ( rgb.red + rgb.green + rgb.blue ) / 3 ) < 127 ) {
			return true;
		}
		return false;
	}
	
	public static boolean isEclipseDarkTheme () {
		// The engine is only consulted on a UI thread. Any exception, such as the context giving
		// no engine, falls through to the preference check below.
		if( Display.getCurrent()!=null ) {
			try {
				// A null engine is looked up again on every call, so a failed lookup is retried
				// later.
				if( engine == null ) {
					IWorkbench workbench = PlatformUI.getWorkbench();
					MApplication application = workbench.getService( MApplication.class );
					IEclipseContext context =  application.getContext();
					engine = context.get( IThemeEngine.class );
				}
				ITheme theme = engine.getActiveTheme();
				return theme.getId().startsWith( "org.eclipse.e4.ui.css.theme.e4_dark" );
			} catch( Exception e ) {
				// ignore
			}
		}
		// Falls back to the persisted themeid preference, matched by prefix like the engine's
		// theme id.
		String activeTheme = InstanceScope.INSTANCE
				.getNode( "org.eclipse.e4.ui.css.swt.theme" ).get( "themeid", null );
		if( activeTheme != null && activeTheme.startsWith( "org.eclipse.e4.ui.css.theme.e4_dark" ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Only spaces are encoded, so "a b" becomes "a%20b" and every other character passes through
	 * unchanged.
	 */
	public static String urlEncodeForSpaces (char[] input) {
		StringBuffer retu = new StringBuffer(input.length);
		for (int i = 0; i < input.length; i++) {
			if (input[i] == ' ')
				retu.append("%20");
			else
				retu.append(input[i]);
		}
		return retu.toString();
	}
	
	public static Shell getActiveShell(){
		IWorkbenchWindow win = getActiveWorkbenchWindow();
		return win != null ? win.getShell() : null;
	}

	public static IWorkbenchPage getActivePage(){
		return getActiveWorkbenchWindow().getActivePage();
	}
	
	public static IWorkbenchPart getActivePart(){
		IWorkbenchPage page = getActivePage();
		return page != null ? page.getActivePart() : null;
	}
	
    /**
     * Records the active window when run, so a value computed on the display thread can be read
     * back by the caller once syncExec returns.
     */
    static class ActiveWindowSwtRunner implements Runnable {
    	private IWorkbenchWindow window;

    	public IWorkbenchWindow getWindow() {
    		return window;
    	}
    		
       	public void computeActiveShell(){
    		invokeOnDisplayThread(this);
    	}
    	
    	@Override
    	public void run(){
    		window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	}
    }
    
    /**
     * The window is readable right after computeActiveShell because syncExec blocks until run has
     * finished.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
    	ActiveWindowSwtRunner runner = new ActiveWindowSwtRunner();
    	runner.computeActiveShell();
    	return runner.getWindow();
    }    
    
    
    /**
     * Try to run an operation in the Display thread.
     */
    public static void invokeOnDisplayThread(Runnable runnable) {
    	/* First try to get window displays */
    	IWorkbench workbench = PlatformUI.getWorkbench();
    	IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
    	if (windows != null && windows.length > 0){
    		// The first window's display is used, and syncExec makes the caller wait for the
    		// runnable to complete.
    		Display display = windows[0].getShell().getDisplay();
    		display.syncExec(runnable);
    		return;
    	}
    	
    	/* In case we cannot find workbench window run directly */
    	runnable.run();
    }
    
    public static void openView(final String theViewId) {
    	invokeOnDisplayThread(new Runnable() {
	    	@Override
	    	public void run() {
	    		try {
		    		// A null active page makes showView throw, which is caught and logged like any
		    		// other failure.
		    		IWorkbenchPage activePage = getActivePage();
	    			activePage.showView(theViewId);
	    		} catch(Exception ex) {
	    			CodeTogetherCore.log("Unable to open view " + theViewId, ex);
	    		}
	    	}
	    });
		
    }
 
}
