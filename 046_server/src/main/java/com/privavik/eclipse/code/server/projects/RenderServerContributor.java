package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.CodeServerCore;
import com.privavik.eclipse.code.server.localserver.ILocalServerContext;
import com.privavik.eclipse.code.server.localserver.ILocalServerContributor;
import com.privavik.eclipse.code.server.localserver.ILocalServerSetup;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RenderServerContributor implements ILocalServerContributor {
    @Override
    public void contribute(ILocalServerSetup setup) {
        ILocalServerContext context = setup.newContext("/r/");
        context.setClassLoader(CodeServerCore.getDefault().getClass().getClassLoader());
        context.addServlet("/*", RenderResourceServlet.class);
        
        // add assets location
        context.setClassLoader(getClass().getClassLoader());
        Map<String, String> params = new HashMap<>();
        URL webRootUri = CodeServerCore.getDefault().getFile("resources/");
        // The base is resolved through the plugin's getFile, so assets come from the installed
        // plugin's folder.
        params.put("resourceBase", webRootUri.toString());
        // Allows directory listings of the asset folder and maps only the path after "/assets" to
        // a file under that base.
        params.put("dirAllowed", "true");
        params.put("pathInfoOnly", "true");
        context.addResource("/assets/*", "resources", params);
    }

}
