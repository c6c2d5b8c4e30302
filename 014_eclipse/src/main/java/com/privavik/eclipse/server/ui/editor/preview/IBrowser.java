/*
 * Declares the browser operations the preview needs and supplies the JavaScript injected to
 * intercept console logging. The bundled script is read once into INJECTION_SCRIPT when the
 * interface is initialized. getConsoleInterceptorScript rereads a file named by a system property
 * on each call, and falls back to the bundled text when the property is unset or reading fails.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.server.ui.CodeServerUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public interface IBrowser {
	void setConsoleLogCallback(IBrowserConsoleCallback callback);
	void addTitleListener(TitleListener titleListener);
	void addLocationListener(LocationListener locationListener);
	void forward();
	void back();
	void dispose();
	void setUrl(String url, String postData, String... headers);
	void setUrl(String url);
	void setText(String text);
	Object evaluate(String script, boolean trusted);
	boolean isForwardEnabled();
	boolean isBackEnabled();
	Shell getShell();
	Object getLayoutData();
	void setLayoutData(Object data);
	Control getControl();
	
	/**
	 * An implicitly static final interface constant. It holds the empty string if loading from the
	 * bundle failed.
	 */
	String INJECTION_SCRIPT = loadInjectionScript();
	
	static String getConsoleInterceptorScript() {
		// Setting this property lets the script be edited and reloaded without rebuilding the
		// bundle, since the file is read on every call.
		String overrideFile = System.getProperty("codemix.browser.injection.file");
		if (overrideFile != null) {
			File file = new File(overrideFile);
			try (InputStream in = new FileInputStream(file)) {
				return IOUtils.toString(in, "UTF-8");
			} catch (Exception e) {
				CodeCore.getDefault().log(e);
			}
		}

		return INJECTION_SCRIPT;
	}

	static String loadInjectionScript() {
		try (InputStream in = CodeServerUI.getDefault().getBundle()
			.getEntry("resources/intercept-logging.js").openStream()) {
			return IOUtils.toString(in, "UTF-8");
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}

		return "";
	}

}
