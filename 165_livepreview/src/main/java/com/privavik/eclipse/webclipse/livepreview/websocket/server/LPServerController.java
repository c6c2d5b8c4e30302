/*
 * Plugs Live Preview into the local server. It serves static assets from the plug-in's resources
 * folder under /codelive-assets/, answers /codelive-assets/bundle.js with generated script text,
 * and registers LPWebSocketServer as the web socket endpoint. Creating the controller schedules
 * the registration of the Live Preview listeners.
 */
package com.privavik.eclipse.webclipse.livepreview.websocket.server;

import com.privavik.eclipse.webclipse.livepreview.Activator;
import com.privavik.eclipse.webclipse.livepreview.RegisterListeners;
import com.privavik.eclipse.webclipse.livepreview.common.FileUtil;
import com.privavik.eclipse.code.server.localserver.ILocalServerContentProvider;
import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LPServerController implements ILocalServerContributor {

    /**
     * This initializes LP listeners.
     */
    public LPServerController() {

        new RegisterListeners().schedule();

    }

    /**
     * Registers the Live Preview assets, the script bundle and the web socket endpoint
     * with the local server.
     */
    public void contribute(ILocalServerSetup setup) {
        ILocalServerContext context = setup.newContext("/");
        context.setClassLoader(getClass().getClassLoader());
        // Cross-origin access is enabled for the asset path, so pages from other origins can fetch
        // these files.
        context.addCrossOrigin("/codelive-assets/*");
        Map<String, String> params = new HashMap<String, String>();
        URL webRootUri = Activator.getDefault().getFile("resources/");   //$NON-NLS-1$
        params.put( "resourceBase", webRootUri.toString());               //$NON-NLS-1$
        // These are resource servlet settings. Directory listings are refused, and with
        // pathInfoOnly only the part after /codelive-assets/ is used to find the file, so
        // /codelive-assets/x resolves to resources/x.
        params.put( "dirAllowed","false" );                              //$NON-NLS-1$ //$NON-NLS-2$
        params.put( "pathInfoOnly","true");                             //$NON-NLS-1$ //$NON-NLS-2$
        context.addResource("/codelive-assets/*", "resources",params) ; //$NON-NLS-1$ //$NON-NLS-2$
        // The exact bundle.js path gets its own provider, so the script text comes from FileUtil
        // instead of a file in the resources folder.
        context.addContentProvider("/codelive-assets/bundle.js", new ILocalServerContentProvider() { //$NON-NLS-1$

            public String getContents() {
                try {
                    return FileUtil.getScriptBundleText();
                } catch (LocalServerCoreException e) {
                    Activator.getDefault().log(e);
                    // If the bundle can't be loaded, the error is logged and a one-line script is
                    // returned instead. The page then receives valid JavaScript that reports the
                    // problem in the browser console.
                    return "console.error('Live Preview script bundle could not be loaded.');"; //$NON-NLS-1$
                }
            }

            public String getContentType() {
                return "text/javascript;charset=utf-8"; //$NON-NLS-1$
            }
        });
        context.addWebSocket(LPWebSocketServer.class);
    }
}
