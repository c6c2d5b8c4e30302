/*
 * Registers the CodeLive pieces on the local server under the /ngcl/ context: static files from
 * the plugin's resources folder under /ngcl-assets/, a generated bundle.js, and the
 * NGCLWebSocketServer endpoint. The script text is read from the plugin once and cached in a
 * static field. Its placeholders are then replaced with the current host names and ports on every
 * request, so the served script follows port changes without the file being read again.
 */
package com.privavik.eclipse.code.angular.ngcl;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.server.localserver.ILocalServerContentProvider;
import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class NGCLServerController implements ILocalServerContributor {

	private static String scriptBundleText;

	@Override
	public void contribute(ILocalServerSetup setup) {
		ILocalServerContext context = setup.newContext("/ngcl/");
		context.setClassLoader(getClass().getClassLoader());

		// For the js script bundle
		context.addCrossOrigin("/ngcl-assets/*");

		Map<String, String> params = new HashMap<String, String>();
		URL webRootUri = AngularCorePlugin.getDefault().getFile("resources/");
		params.put("resourceBase", webRootUri.toString());
		// Directory listings are turned off for the asset folder.
		params.put("dirAllowed", "false");
		params.put("pathInfoOnly", "true");
		context.addResource("/ngcl-assets/*", "resources", params);

		// This provider serves bundle.js as produced by getScriptBundleText rather than as the raw
		// file.
		context.addContentProvider("/ngcl-assets/bundle.js", new ILocalServerContentProvider() {
			@Override
			public String getContentType() {
				return "text/javascript;charset=utf-8";
			}

			@Override
			public String getContents() {
				try {
					return getScriptBundleText();
				} catch (LocalServerCoreException e) {
					// A failure to read the ports becomes the response body, as the exception's
					// text, instead of propagating.
					return e.toString();
				}
			}
		});

		context.addWebSocket(NGCLWebSocketServer.class);

	}

	public static String getScriptBundleText() throws LocalServerCoreException {
		// Only the raw file text is cached; if the read fails, the error is logged and the field
		// stays null, so the next call reads the file again.
		if (scriptBundleText == null) {
			URL scriptFile = AngularCorePlugin.getDefault().getFile("resources/bundle.js");

			try {
				InputStream is = scriptFile.openStream();
				try {
					scriptBundleText = IOUtils.toString(is);
				} finally {
					IOUtils.closeQuietly(is);
				}

			} catch (Exception e) {
				AngularCorePlugin.getDefault().log("Cannot load injected script contents: {0}", e, new String[] { e.getMessage() });
			}
		}
		return replaceScriptPlaceHolders(scriptBundleText);
	}

	private static String replaceScriptPlaceHolders(String text) throws LocalServerCoreException {
		String hostName = "127.0.0.1";
		int port = LocalServerController.getInstance().getPort();
		int secPort = LocalServerController.getInstance().getSecurePort();
		String secHostName = "debug.local.example";
		String product = "CodeMix";

		// Pattern.quote is needed because $, { and } are regex metacharacters; with a port of
		// 8080, ${WSNonSecurePort} becomes 8080.
		return text.replaceAll(Pattern.quote("${WSSecurePort}"), String.valueOf(secPort))
				.replaceAll(Pattern.quote("${WSNonSecurePort}"), String.valueOf(port))
				.replaceAll(Pattern.quote("${hostname}"), hostName)
				.replaceAll(Pattern.quote("${secHostname}"), secHostName)
				.replaceAll(Pattern.quote("${product}"), String.valueOf(product));
	}
}
