/*
 * Routes requests under the render context to a renderer chosen by the first path segment, passing
 * the raw query string along; GET and POST take the same path.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RenderResourceServlet extends ProjectsResourceServlet {

    private static final long serialVersionUID = 6539976272398317849L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if ( !LocalServeAuthorization.validateAuthentication(request, response) ) {
             return;
        }
        
        // serve a request for a resource render
        // renderer type
        IPath pathInfo = new Path(request.getPathInfo());
        // For a path info of "/starting/x" the renderer type is "starting".
        String rendererType = pathInfo.segment(0);
        
        // type specific params
        String query = request.getQueryString();
        
        // get the renderer for this type
        IRenderResourcesProcessor renderer = ResourceRendererFactory.getInstance().getRenderer(rendererType);
        if (renderer != null ) {
            renderer.renderResource(query, request, response);
            return;
        } else {
            // With no matching renderer only a log entry is written and the response is left
            // untouched.
            CodeCore.getDefault().log("[LivePreview] No renderer found for "+request.getPathInfo());
        }
    }
    
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
       // POST requests are handled exactly like GET.
       doGet(req, resp);
    }
    

}
