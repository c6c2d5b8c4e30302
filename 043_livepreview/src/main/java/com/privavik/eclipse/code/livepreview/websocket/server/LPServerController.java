/*
 * Registers live preview's content on the local server under the root context. It serves static
 * assets from the bundle's resources folder and two generated script bundles, and adds the
 * WebSocket endpoint class. Creating the contributor also schedules a RegisterListeners job.
 */
package com.privavik.eclipse.code.livepreview.websocket.server;

import com.privavik.eclipse.code.livepreview.Activator;
import com.privavik.eclipse.code.livepreview.RegisterListeners;
import com.privavik.eclipse.code.livepreview.common.FileUtil;
import com.privavik.eclipse.code.server.localserver.ILocalServerContentProvider;
import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LPServerController implements ILocalServerContributor {

	public LPServerController() {
		new RegisterListeners().schedule();
	}

	@Override
	public void contribute(ILocalServerSetup setup) {
		ILocalServerContext context = setup.newContext("/");
		context.setClassLoader(this.getClass().getClassLoader());
	
		// Cross-origin requests are allowed only for the asset paths.
		context.addCrossOrigin("/codelive-assets/*");
		
		// Create a map of the parameters to be added to the resource 
		// servlet.
		Map<String, String> params = new HashMap<>();
		URL webRootUri  = Activator.getDefault().getFile("resources/");
		params.put("resourceBase", webRootUri.toString());
		// dirAllowed off keeps directory listings from being served.
		params.put("dirAllowed", "false");
		// pathInfoOnly resolves files from the part after /codelive-assets/, so
		// /codelive-assets/a.css maps to resources/a.css.
		params.put("pathInfoOnly", "true");
		context.addResource("/codelive-assets/*", "resources", params);
		// add the content provider endpoints.
		context.addContentProvider("/codelive-assets/bundle.js", new ILocalServerContentProvider() {
			
			@Override
			public String getContentType() {
				return "text/javascript;charset=utf-8";
			}
			
			@Override
			public String getContents() {
				// The argument true selects the bundle with UI; the no-UI endpoint below passes
				// false.
				try {
					return FileUtil.getScriptBundleText(true);
				} catch (LocalServerCoreException e) {
					Activator.getDefault().log(e);
					// On failure, the page still receives valid JavaScript that reports the
					// problem in the browser console.
					return "console.error('Live Preview script bundle could not be loaded.');";
				}
			}
			
		});
		
		context.addContentProvider("/codelive-assets/bundle-no-ui.js", new ILocalServerContentProvider() {
			
			@Override
			public String getContentType() {
				return "text/javascript;charset=utf-8";
			}
			
			@Override
			public String getContents() {
				try {
					return FileUtil.getScriptBundleText(false);
				} catch (LocalServerCoreException e) {
					Activator.getDefault().log(e);
					return "console.error('Live Preview script bundle could not be loaded.');";
				}
			}
			
		});
		
		// The endpoint's own annotation maps it to "/" within this context.
		context.addWebSocket(LPWebSocketServer.class);
	}

}
