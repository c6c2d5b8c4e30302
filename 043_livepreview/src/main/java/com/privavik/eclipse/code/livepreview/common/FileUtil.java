/*
 * Loads the JavaScript resources that get injected into pages and caches their raw text by
 * resource URL. Host, port and product placeholders are filled in on every call, so the cache
 * keeps the template form and a changed server port is picked up on the next call. It also writes
 * instrumented HTML to a temporary file. Two checks decide whether a file name qualifies for JSP
 * or HTML instrumentation; each applies only when the plug-in reports that kind of support.
 */
package com.privavik.eclipse.code.livepreview.common;

import com.privavik.eclipse.code.common.util.PrivavikCoexistenceProduct;
import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.exceptions.FileInjectException;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;

public class FileUtil {

	/**
	 * Shared by getScriptText and getScriptBundleText. The key is the resolved resource URL, so
	 * minified, non-minified, UI and no-UI variants each get their own entry. The text is stored
	 * before placeholder substitution.
	 */
	private static Map<URL, String> scriptsText = new HashMap<URL, String>();

	public static String getScriptText(boolean withUI)
			throws LocalServerCoreException {
		// withUI true looks for "resources/script.min.js", and false looks for
		// "resources/script-no-ui.min.js".
		URL scriptFile = Activator.getDefault().getFile(
				"resources/script" + (withUI ?"":"-no-ui") + ".min.js");
		
		// If the minified resource is not found, the non-minified file of the same variant is used
		// instead.
		if (scriptFile == null) {
			scriptFile = Activator.getDefault().getFile("resources/script" + (withUI ?"":"-no-ui") + ".js");
		}
		String scriptText = scriptsText.get(scriptFile);

		// Only the first request for a URL reads the stream; later calls reuse the stored text.
		if (scriptText == null) {
			try {
				InputStream is = scriptFile.openStream();
				try {
					scriptText = IOUtils.toString(is);
				} finally {
					IOUtils.closeQuietly(is);
				}
			} catch (Exception e) {
				Activator.getDefault().log(
						"Cannot load injected script contents: {0}", e,
						new String[] { e.getMessage() });
			}
			scriptsText.put(scriptFile, scriptText);
		}

		// Substitution runs on each call, outside the cache, because the ports are read from the
		// local server controller at call time.
		return replaceScriptPlaceHolders(scriptText);
	}

	private static String replaceScriptPlaceHolders(String text) throws LocalServerCoreException {
		String hostName = "127.0.0.1";
		// LocalServerCoreException from the controller propagates to both public script getters.
		int port = LocalServerController.getInstance().getPort();
		int secPort = LocalServerController.getInstance().getSecurePort();
		String secHostName = "secure.local.example";
		String product = PrivavikCoexistenceProduct.getCurrentProduct().getTitle();
		
		text = text.replaceAll(Pattern.quote("${WSSecurePort}"),
				String.valueOf(secPort));
		text = text.replaceAll(Pattern.quote("${WSNonSecurePort}"),
				String.valueOf(port));
		text = text.replaceAll(Pattern.quote("${hostname}"),
				hostName);
		text = text.replaceAll(Pattern.quote("${secHostname}"),
				secHostName);
		text = text.replaceAll(Pattern.quote("${product}"),
				String.valueOf(product));
		
		return text;

	}

	/**
	 * Works like getScriptText for "resources/bundle.js" or "resources/bundle-no-ui.js", but has
	 * no minified fallback. It shares the same cache.
	 */
	public static String getScriptBundleText(boolean withUI)
			throws LocalServerCoreException {
		URL scriptFile = Activator.getDefault().getFile(
				"resources/bundle" + (withUI ?"":"-no-ui") + ".js");
		String scriptBundleText = scriptsText.get(scriptFile);

		if (scriptBundleText == null) {
			try {
				InputStream is = scriptFile.openStream();
				try {
					scriptBundleText = IOUtils.toString(is);
				} finally {
					IOUtils.closeQuietly(is);
				}
			} catch (Exception e) {
				Activator.getDefault().log(
						"Cannot load injected script contents: {0}", e,
						new String[] { e.getMessage() });
			}
			scriptsText.put(scriptFile, scriptBundleText);
		}

		return replaceScriptPlaceHolders(scriptBundleText);
	}

	/**
	 * An unknown encoding name makes the PrintStream constructor throw an IOException subclass,
	 * which surfaces as FileInjectException. The stream is closed in finally whether or not
	 * printing succeeded.
	 */
	public static File stringToFile(StringBuilder htmlString, String encoding)
			throws FileInjectException {
		PrintStream out = null;
		File newFile = null;
		try {
			newFile = File.createTempFile("injection", ".html");
			// The temporary file is removed when the JVM exits, so each call leaves a file on disk
			// until then.
			newFile.deleteOnExit();
			out = new PrintStream(newFile, encoding);
			out.print(htmlString);
		} catch (IOException e) {
			throw new FileInjectException(
					"Unable to create temporary injected html file", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return newFile;
	}

	public static boolean isJSPInstrumentationSupported(String fileName) {
		if (Activator.getDefault().hasJSPSupport()) {
			return isJSP(fileName);
		} else {
			return false;
		}
	}
	
	/**
	 * Matching uses endsWith on the given extension, so "shtml" and "phtml" also pass. Case is not
	 * normalised here, so callers pass lower-case text.
	 */
	public static boolean isHTMLInstrumentationSupported(String extLC) {
		if (Activator.getDefault().hasHTMLSupport()) {
			if (extLC.endsWith("html") || extLC.endsWith("htm") || extLC.endsWith("xhtml")) {
				return true;
			}
		}
		return false;
	}

	private static boolean isJSP(String fileName) {
		// A dot is prepended to the name before the JSP content-type lookup. A non-negative index
		// means the name counts as JSP.
		if (ContentTypeIdForJSP.indexOfJSPExtension("."+fileName) >= 0) {
			return true;
		}
		return false;
	}

}
