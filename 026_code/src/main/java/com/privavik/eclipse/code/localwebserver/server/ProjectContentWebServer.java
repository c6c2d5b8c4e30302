/*
 * Serves files from one folder of an Eclipse project over HTTP GET. get maps the request path
 * under basePath inside the project, rejects paths that leave that folder, resolves folder
 * requests to a default page, and streams the file with no-cache headers. Each request it handles
 * returns true, and lookup failures are answered with 404.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.server.localserver.AbstractWebServer;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectContentWebServer extends AbstractWebServer {
	/**
	 * Tried in array order when a request names a folder.
	 */
	public static final String[] DEFAULT_NAMES = new String[]{
			"index.html",
			"index.htm",
			"default.html",
			"default.htm"
	};
	
	private IProject project;
	private String basePath;

	protected ProjectContentWebServer(IProject project, int port, boolean pickUnusedPort, String basePath) {
		super(port, pickUnusedPort);
		this.project = project;
		this.basePath = basePath;
	}

	@Override
	protected boolean get(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		IPath path = new Path(req.getPathInfo());
		//TODO check the redirect for js/css/html
		if (!project.exists() || !project.isOpen()) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return true;
		}
		
		// With basePath "src", a request for "/app/main.js" becomes "src/app/main.js".
		IPath baseFolderPath = new Path(basePath);
		IPath projectPath = baseFolderPath.append(path);
		// Path collapses "..", so "src/../x" becomes "x" and fails the prefix test; the segment
		// scan rejects any ".." that survives collapsing.
		if (!baseFolderPath.isPrefixOf(projectPath) || containsParentReference(projectPath)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return true;
		}
		// The path is tried as a file first and falls back to a folder only when no accessible
		// file exists.
		IFile file = project.getFile(projectPath);
		if (!file.exists() || !file.isAccessible()) {
			file = null;
			IFolder folder = project.getFolder(projectPath);
			if (folder.exists() && folder.isAccessible()) {
				// Redirecting "/app" to "/app/" makes relative links in the default page resolve
				// against that folder.
				if (!req.getPathInfo().endsWith("/")) {
					resp.sendRedirect(req.getPathInfo() + "/");
					return true;
				}
				// first existing default name wins
				for (String next: DEFAULT_NAMES) {
					IFile candidateFile = folder.getFile(next);
					if (candidateFile.exists() && candidateFile.isAccessible()) {
						file = candidateFile;
						break;
					}
				}
			}
			if (file == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return true;
			}
		}
		
		IFileInfo fileInfo;
		try {
			// The store info supplies the length for Content-Length; any failure to read it
			// becomes a 404.
			fileInfo = EFS.getStore(file.getLocationURI()).fetchInfo();
			if (fileInfo == null || !fileInfo.exists()) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return true;
			}
		} catch (Exception e) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return true;
		}
		
		// The type is looked up from the served file's name, so a folder request gets the type of
		// its default page; unknown types leave Content-Type unset.
		String type = servletContext.getMimeType(file.getName());
		if (type != null) {
			resp.setContentType(type);
		}
		// These headers make the browser fetch each file again instead of reusing a cached copy.
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");
		resp.setHeader("Expires", "Tue, 03 Jul 2001 06:00:00 GMT");
		
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentLengthLong(fileInfo.getLength());
		
		// getContents(true) reads the file even when the workspace is out of sync with the disk;
		// the copy loop ends when read returns -1.
		try (InputStream in = file.getContents(true)) {
			try (ServletOutputStream outputStream = resp.getOutputStream()) {
				byte[] buffer = new byte[65536];
				int numread;
				while( (numread = in.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, numread);
				}
			}
		} catch (CoreException ce) {
			// Wrapped because get may only throw IOException.
			throw new IOException(ce);
		}
		return true;
	}

	/**
	 * Checks every segment of an already collapsed path for a literal "..".
	 */
	private static boolean containsParentReference(IPath path) {
		for (String segment : path.segments()) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}
}
