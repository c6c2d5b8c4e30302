/*
 * Serves files and folders of open workspace projects over HTTP for paths of the form project name
 * then project-relative path, after an authentication check. doGet resolves the path to a file, a
 * folder's default page or a generated directory listing, then hands the file to sendFile. Two
 * static, synchronized maps are shared by every request and filled from outside through the public
 * static methods: CSS strings returned for "_cssLP" requests, and cached live preview copies that
 * sendFile streams instead of the real file. The reflective live preview hook is looked up once,
 * on the first request that needs it.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.CodeServerCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ProjectsResourceServlet extends HttpServlet {
    /**
     * Tried in this order inside a folder; the first one that exists and is accessible is served
     * instead of a listing.
     */
    public final static String[] DEFAULT_NAMES = {
            "index.html",
            "index.htm",
            "default.html",
            "default.htm"
    };
    
    private static final long serialVersionUID = 4138309513839019430L;

    /**
     * Evaluated once when the class loads, so a live preview bundle installed later is not noticed
     * until the class is loaded again.
     */
    static final boolean HAS_LIVEPREVIEW = Platform.getBundle("com.privavik.eclipse.code.livepreview") != null;

    // live preview injected copies of workspace files, keyed by workspace path
    private static final Map<IPath, File> cachedFiles = Collections.synchronizedMap(new HashMap<>());

    // CSS content registered by live preview, served when "_cssLP" is requested
    private static final Map<IFile, String> lpCSSContent = Collections.synchronizedMap(new HashMap<>());

    /**
     * Looked up reflectively on first use in checkInjectionFor; stays null if the lookup failed.
     */
    private static Method livePreviewDelegate;
    /**
     * Set before the lookup is attempted, so a failed lookup is not retried and later calls return
     * null at once.
     */
    private static boolean initializedLivePreviewDelegate;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        // When validation fails nothing more is written here.
        if ( !LocalServeAuthorization.validateAuthentication(request, response) ) {
             return;
        }
        
        // getPathInfo is the part after "/p". For example, "/proj/www/a.html" gives project "proj"
        // and projectPath "www/a.html".
        // The servlet root ("/p/", path info "/") names no project.
        IPath path = new Path(request.getPathInfo() == null ? "" : request.getPathInfo());
        // A path with no segments names no project.
        if ( path.segmentCount() == 0 ) {
            send404(response);
            return;
        }

        String projectName = path.segment(0);
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        // Missing and closed projects both get a 404, so neither can be told apart by the client.
        if ( !project.exists() || !project.isOpen() ) {
            send404(response); // project does not exist
            return;
        }
        
        IPath projectPath = path.removeFirstSegments(1);
        

        
        // external hook for file rendering (such as markdown)
        // try to delegate the rendering of the request first
        String renderAttr = request.getParameter("render");
        // This branch runs before any check that the file or folder exists, and the processor
        // receives only the last path segment.
        if ("markdown".equals(renderAttr)) {
            new MarkdownRenderProcessor().renderResource(projectPath.lastSegment(),request, response);
            return;
        }
        
        // The project root is listed without a "../" link because there is no parent inside the
        // project to go to.
        if ( projectPath.segmentCount() == 0 ) {
            // render project's index
            renderFileIndex(response, project, false);
            return;
        }
        
        // A file is tried first, so a file and a folder with the same path always resolve to the
        // file.
        IFile file = project.getFile(projectPath);
        if (!file.exists() || !file.isAccessible()) {
            file = null;
            IFolder folder = project.getFolder(projectPath);
            if ( !folder.exists() || !folder.isAccessible() ) {
                // it is not a folder either
                if ( file == null ) { // not found anywhere
                    // Neither a file nor a folder matched; this error has no message, unlike
                    // send404.
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
            } else {
                // Redirects folder URLs without a trailing slash so that relative links in the
                // listing or default page resolve inside the folder; for example "/proj/www"
                // becomes "/p/proj/www/".
                if ( !request.getPathInfo().endsWith("/") ) {
                    response.sendRedirect("/p"+request.getPathInfo()+"/"); //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                } else {
                    for ( String next : DEFAULT_NAMES) {
                        IFile candidateFile = folder.getFile(next);
                        if ( candidateFile.exists() && candidateFile.isAccessible() ) {
                            file = candidateFile;
                            break;
                        }
                    }
                    if ( file == null) {
                        // Only a folder with no default page gets a listing, and it includes a
                        // "../" link.
                        renderFileIndex(response, folder, true);
                        return;
                    }
                }
            }
        }
        
        String cssFlag = request.getParameter("_cssLP");
        // The flag only needs to be present; its value is ignored. With no CSS registered for the
        // file, the request falls through and the file itself is served.
        if(cssFlag!=null) {
        	String content = lpCSSContent.get(file);
        	if(content!=null) {
	            // The MIME type comes from the file name, so a registered CSS string is sent with
	            // whatever type the file's extension maps to.
	            String type = super.getServletContext().getMimeType(file.getName());
	            response.setContentType(type); 
	            response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
	            response.setHeader("Expires", "Tue, 03 Jul 2001 06:00:00 GMT");
	            response.setStatus(HttpServletResponse.SC_OK);
	            // this returned content is supposed to be UTF8, so don't transform it into any other character set such as ISO-8859-1 as done in response.getWriter()
		        byte[] bytes = content.getBytes("UTF-8"); //$NON-NLS-1$
		        // The length is the UTF-8 byte count, which can be larger than the string's
		        // character count.
		        response.setContentLength(bytes.length);
		        OutputStream out = response.getOutputStream();
		        out.write(bytes);
	            return;
        	}
        }

        // Reached with either the requested file or the folder's default page.
        sendFile(response, file);
    }

    /*
     * Renders a directory index
     */
    private void renderFileIndex(HttpServletResponse response, IContainer container, boolean includeDotdot) throws IOException {
        // Declared final so the anonymous visitor below can append to it.
        final StringBuffer buf = new StringBuffer("<html><head><style>body{font-family: 'Courier New', Courier, monospace; font-weight: 600;}</style><title>Listing</title></head><body>Where to?<br/><br/>"); //$NON-NLS-1$
        if ( includeDotdot ) {
            buf.append("<a href=\"../\">../</a><br/>"); //$NON-NLS-1$
        }
        try {
            // The visitor runs for the container itself and its direct members
            // (IResource.DEPTH_ONE); only files and folders other than the container produce
            // links, each written with its bare name.
            container.accept(new IResourceProxyVisitor() {
                @Override
                public boolean visit(IResourceProxy proxy) throws CoreException {
                    if (proxy.getType() == IResource.FILE) {
                        buf.append("<a href=\""); //$NON-NLS-1$
                        buf.append(proxy.getName());
                        buf.append("\">"); //$NON-NLS-1$
                        buf.append(proxy.getName());
                        buf.append("</a>"); //$NON-NLS-1$
                        buf.append("<br/>"); //$NON-NLS-1$
                    } else if (proxy.getType() == IResource.FOLDER && !proxy.requestFullPath().equals(container.getFullPath())) {
                        buf.append("<a href=\""); //$NON-NLS-1$
                        buf.append(proxy.getName());
                        buf.append("/\">"); //$NON-NLS-1$
                        buf.append(proxy.getName());
                        buf.append("/</a>"); //$NON-NLS-1$
                        buf.append("<br/>"); //$NON-NLS-1$
                    }

                    // Returning true keeps the visit going; DEPTH_ONE already keeps it from
                    // descending below direct members.
                    return true;
                }

            }, IResource.DEPTH_ONE, IResource.NONE);
        } catch (CoreException e) {
        }
        buf.append("</body></html>"); //$NON-NLS-1$
        // The listing is written only after the visit, so a failed visit still yields a page with
        // the links gathered so far.
        response.setContentType("text/html");
        response.getWriter().write(buf.toString());
    }

    private void sendFile(HttpServletResponse response, IFile file) throws IOException {
        IFileInfo fileInfo;
        try {
            // Asks the underlying file store rather than the workspace tree, so a file deleted on
            // disk without a workspace refresh gets a 404.
            fileInfo = EFS.getStore(file.getLocationURI()).fetchInfo();
            if ( fileInfo == null || !fileInfo.exists() ) {
                send404(response);
                return;
            }
        } catch (Exception e) {
            send404(response);
            return;
        }

        // Type, no-cache headers and status are set before the live preview branch, so both ways
        // of sending the body share them.
        String type = super.getServletContext().getMimeType(file.getName());
        response.setContentType(type);
        response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
        response.setHeader("Expires", "Tue, 03 Jul 2001 06:00:00 GMT");
        response.setStatus(HttpServletResponse.SC_OK);

        // let live preview serve an injected copy if it has one
        if ( HAS_LIVEPREVIEW && delegateToLivePreview(file, fileInfo, response) ) {
            return;
        }

        try {
            // Uses the length fetched from the store above; the stream below is the workspace's
            // view of the same file.
            response.setContentLengthLong(fileInfo.getLength());
            // Passing true reads the contents even when the workspace is out of sync with the file
            // system.
            try (InputStream in = file.getContents(true); OutputStream out = response.getOutputStream()) {
                byte[] buffer = new byte[65536];
                int numread;
                while ((numread = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, numread);
                }
            }
        } catch (CoreException e) {
            CodeServerCore.getDefault().log(e);
            // Once bytes have been sent, the status can no longer be changed, so the error is only
            // logged.
            if ( !response.isCommitted() ) {
                response.reset();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Takes the modification time from the store information so the cached copy can be checked
     * against it.
     */
    public static boolean delegateToLivePreview(IFile file, IFileInfo fileInfo, HttpServletResponse response) throws IOException {
        long lastModified = fileInfo.getLastModified();
        return delegateToLivePreview(file, response, lastModified);
    }

    /**
     * Drops the cached live preview copy and deletes its temporary file, so the next request
     * regenerates it.
     */
    public static void clearCacheFor(IFile file) {
        File removedFile = cachedFiles.remove(file.getFullPath());
        if ( removedFile != null ) {
            removedFile.delete();
        }
    }

    /**
     * Returns false when there is no injected copy so the caller streams the original; true once
     * the copy has been written.
     */
    public static boolean delegateToLivePreview(IFile file, HttpServletResponse response, long lastModified) throws IOException, FileNotFoundException {
        File result = checkInjectionFor(file, lastModified);
        if ( result == null ) {
            return false;
        }
        // The copy's own length is sent, since injected content usually differs in size from the
        // original.
        response.setContentLengthLong(result.length());
        try (InputStream in = new FileInputStream(result); OutputStream out = response.getOutputStream()) {
            byte[] buffer = new byte[65536];
            int numread;
            while ((numread = in.read(buffer)) >= 0) {
                out.write(buffer, 0, numread);
            }
        }
        return true;
    }

    /*
     * Returns the live preview injected copy of the file, or null if there is none.
     * Copies are cached and regenerated when the file's modification time changes.
     */
    public static synchronized File checkInjectionFor(IFile file, long lastModified) {
        if ( !initializedLivePreviewDelegate ) {
            initializedLivePreviewDelegate = true;
            try {
                Bundle bundle = Platform.getBundle("com.privavik.eclipse.code.livepreview");
                Class<?> clazz = bundle.loadClass("com.privavik.eclipse.code.livepreview.deploy.LivePreviewLocalServerDelegate");
                livePreviewDelegate = clazz.getDeclaredMethod("injectIfNeeded", IFile.class);
            } catch (Exception e) {
                CodeServerCore.getDefault().log(e);
                return null;
            }
        }
        if ( livePreviewDelegate == null ) {
            return null;
        }

        File result = cachedFiles.get(file.getFullPath());
        // Each copy is stamped with the source's modification time when created, so a mismatch
        // means the source changed; for example a copy stamped 1000 for a source now at 2000 is
        // deleted and regenerated.
        if ( result != null && result.lastModified() != lastModified ) {
            result.delete();
            result = null;
        }
        if ( result == null ) {
            try {
                // Invoked with a null target, so the looked-up method is used as a static method
                // taking the file.
                result = (File) livePreviewDelegate.invoke(null, file);
                if ( result != null ) {
                    // Temporary copies are removed when the JVM exits even if clearCacheFor is
                    // never called.
                    result.deleteOnExit();
                    // Stamps the copy with the source's time so the check above can detect later
                    // changes.
                    result.setLastModified(lastModified);
                    cachedFiles.put(file.getFullPath(), result);
                    return result;
                }
                return null;
            } catch (Exception e) {
                CodeServerCore.getDefault().log(e);
                return null;
            }
        }
        return result;
    }

    protected void send404(HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found");
    }

    public static void registerLPCSSContentFor(IFile file, String css) {
        // A second registration for the same file replaces the first.
        lpCSSContent.put(file, css);
    }

    public static void clearLPCSSContentFor(IFile file) {
        lpCSSContent.remove(file);
    }
}
