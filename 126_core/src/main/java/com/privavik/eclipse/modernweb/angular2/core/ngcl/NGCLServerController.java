/*
 * Registers a local-server context under "/ngcl/" that serves the plugin's "resources/" folder as
 * assets, a generated "bundle.js" script and a websocket endpoint. The script text is read from
 * the plugin once and cached in a static field. On every request its placeholders are replaced
 * with the local server's current ports, hostnames and product name. The content provider
 * delegates to getScriptBundleText, so the served asset and any other caller share the same cache
 * and substitution.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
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

	/**
	 * Raw bundle text, loaded lazily on first use. Placeholders are never written back into it, so
	 * each call substitutes fresh values.
	 */
	private static String scriptBundleText;

	@Override
	public void contribute(ILocalServerSetup setup) {
		ILocalServerContext context = setup.newContext("/ngcl/");
		context.setClassLoader(getClass().getClassLoader());
		context.addCrossOrigin("/ngcl-assets/*");

		Map<String, String> params = new HashMap<String, String>();
		URL webRootUri = Angular2CorePlugin.getDefault().getFile("resources/");
		params.put("resourceBase", webRootUri.toString());
		params.put("dirAllowed", "false");
		params.put("pathInfoOnly", "true");
		context.addResource("/ngcl-assets/*", "resources", params);
		context.addContentProvider("/ngcl-assets/bundle.js", new ILocalServerContentProvider() {

			@Override
			public String getContents() {
				try {
					return getScriptBundleText();
				} catch (LocalServerCoreException e) {
					// A substitution failure becomes the response body as the exception's text
					// instead of failing the request.
					return e.toString();
				}
			}

			@Override
			public String getContentType() {
				return "text/javascript;charset=utf-8";
			}
		});

		context.addWebSocket(NGCLWebSocketServer.class);
	}

	public static String getScriptBundleText() throws LocalServerCoreException {
		// If loading fails the field stays null, so the next call tries to load again.
		if (scriptBundleText == null) {
			URL scriptFile = Angular2CorePlugin.getDefault().getFile(
					"resources/bundle.js");
			try {
				InputStream is = scriptFile.openStream();
				try {
					scriptBundleText = IOUtils.toString(is);
				} finally {
					IOUtils.closeQuietly(is);
				}

			} catch (Exception e) {
				Angular2CorePlugin.getDefault().log(
						"Cannot load injected script contents: {0}", e,
						new String[] { e.getMessage() });
			}
		}

		return replaceScriptPlaceHolders(scriptBundleText);
	}

	private static String replaceScriptPlaceHolders(String text)
			throws LocalServerCoreException {

		String hostName = "127.0.0.1";
		// Ports are read on each call rather than cached, so the script reflects the ports the
		// local server currently reports.
		int port = LocalServerController.getInstance().getPort();
		int secPort = LocalServerController.getInstance().getSecurePort();
		String secHostName = "loopback-host.example";

		String product = PlatformUtil.isWebclipse() ? "Webclipse"
				: "MyEclipse";

		// Pattern.quote makes each "${...}" token match literally, since $ and braces are regex
		// metacharacters. Example: with a secure port of 8443, every "${WSSecurePort}" becomes
		// "8443".
		return text
				.replaceAll(Pattern.quote("${WSSecurePort}"),
						String.valueOf(secPort))
				.replaceAll(Pattern.quote("${WSNonSecurePort}"),
						String.valueOf(port))
				.replaceAll(Pattern.quote("${hostname}"), hostName)
				.replaceAll(Pattern.quote("${secHostname}"), secHostName)
				.replaceAll(Pattern.quote("${product}"),
						String.valueOf(product));
	}

}
