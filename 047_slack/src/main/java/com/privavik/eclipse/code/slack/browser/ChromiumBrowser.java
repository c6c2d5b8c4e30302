/*
 * Implements the browser abstraction on the SWT Chromium widget and forwards every interface call
 * to one wrapped Browser. Before the widget is created, the constructor forces the Chromium native
 * runtime to load and turns any failure into a checked Exception. The first instance also
 * registers a workbench listener. After the workbench shuts down, that listener calls the
 * runtime's private shutdown method, which it finds by reflection.
 */
package com.privavik.eclipse.code.slack.browser;

import com.privavik.eclipse.code.slack.Activator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.chromium.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ChromiumBrowser implements IBrowser {

	/**
	 * Set by the first constructor call that gets past widget creation, so the workbench listener
	 * is added at most once for this loaded class. It is set before the reflective lookup, so a
	 * failed lookup is not retried by later instances.
	 */
	private static boolean registeredShutdownHook;
	
	private Browser browser;

	public ChromiumBrowser(Composite parent, int style) throws Exception {
		try {
			// Reading the static "lib" field through reflection initializes the Chromium class, so
			// native loading problems surface here instead of later. Catching Throwable also
			// covers linkage errors, which are not Exceptions.
			Class<?> c = Browser.class.getClassLoader().loadClass(
					"org.eclipse.swt.chromium.Chromium"); //$NON-NLS-1$
			Field f = c.getDeclaredField("lib"); //$NON-NLS-1$
			f.setAccessible(true);
			f.get(null);
		} catch (Throwable t) {
			throw new Exception("Unable to initialize Chromium runtime", t); //$NON-NLS-1$
		}

		this.browser = new Browser(parent, style);

		//auto-shutdown the browser
		if ( !registeredShutdownHook ) {
			registeredShutdownHook = true;
			
			//gain access to hidden method to explicitly shut down the runtime
			Method m = null;
			try {
				// The class is loaded through the bundle rather than the widget's class loader. If
				// the bundle is absent or the method is missing, the error is logged and m stays
				// null, so the listener is still added but does nothing.
				Bundle chromiumBundle = Platform.getBundle("org.eclipse.swt.chromium");
				Class<?> c = chromiumBundle.loadClass(
						"org.eclipse.swt.chromium.Chromium"); //$NON-NLS-1$
				m = c.getDeclaredMethod("shutdown"); //$NON-NLS-1$
				m.setAccessible(true);
		    } catch(Exception e) {
				Activator.getDefault().log(e);
				m = null;
		    }
			final Method explicitShutdown = m;
			
		    PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					return true;
				}
				@Override
				public void postShutdown(IWorkbench workbench) {
			    	// A null method means the lookup failed, and then shutdown is skipped. Errors
			    	// thrown by the invocation are dropped.
			    	if ( explicitShutdown != null )
						try {
							explicitShutdown.invoke(null);
						} catch (Exception e) {
					    	//ignore
						}
				}
		    });
		}
	}
	
	@Override
	public void addProgressListener(ProgressListener progressListener) {
		browser.addProgressListener(progressListener);
	}

	@Override
	public void addTitleListener(TitleListener titleListener) {
		browser.addTitleListener(titleListener);
	}

	@Override
	public void addLocationListener(LocationListener locationListener) {
		browser.addLocationListener(locationListener);
	}

	@Override
	public void forward() {
		browser.forward();
	}

	@Override
	public void back() {
		browser.back();		
	}

	@Override
	public void dispose() {
		browser.dispose();
	}

	@Override
	public void setUrl(String url) {
		browser.setUrl(url);
	}

	@Override
	public void setUrl(String url, String postData, String... headers) {
		browser.setUrl(url, postData, headers);
	}

	@Override
	public void setText(String text) {
		browser.setText(text);
	}

	@Override
	public Object evaluate(String script) {
		return browser.evaluate(script);
	}

	@Override
	public String getUrl() {
		return browser.getUrl();
	}

	@Override
	public boolean isDisposed() {
		return browser.isDisposed();
	}

	@Override
	public boolean isForwardEnabled() {
		return browser.isForwardEnabled();
	}

	@Override
	public boolean isBackEnabled() {
		return browser.isBackEnabled();
	}

	@Override
	public Shell getShell() {
		return browser.getShell();
	}

	@Override
	public Object getLayoutData() {
		return browser.getLayoutData();
	}

	@Override
	public void setLayoutData(Object data) {
		browser.setLayoutData(data);
	}

	/**
	 * Returns the widget itself, for layout or for calls this interface does not forward.
	 */
	@Override
	public Control getControl() {
		return browser;
	}
}
