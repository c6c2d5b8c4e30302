/*
 * Serves files from the local file system over HTTP, treating the request path as an absolute file
 * path. Each GET must first pass LocalServeAuthorization. Requests marked render=markdown go to
 * MarkdownRenderProcessor with the last path segment; any other path is resolved to a file URI. An
 * existing file is streamed back with no-cache headers. A directory without a trailing slash is
 * redirected, and a directory is answered with its first default page or with an HTML listing
 * whose links are relative to it.
 */
package com.privavik.eclipse.code.server.projects;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

public class FileSystemResourceServlet extends HttpServlet {

	/**
	 * Tried in this order inside a requested directory; the first one that is a regular file is
	 * served in place of a listing.
	 */
	public static final String[] DEFAULT_NAMES = new String[] { "index.html",
			"index.htm", "default.html", "default.htm" };

	private static final long serialVersionUID = 4138309513839019430L;

	static final boolean HAS_LIVEPREVIEW = Platform
			.getBundle("com.privavik.eclipse.code.livepreview") != null; //$NON-NLS-1$

	@Override
	protected void doGet(final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException,
			IOException {

		// When validateAuthentication returns false it has already sent the 403, so nothing more
		// is written here.
		if(!LocalServeAuthorization.validateAuthentication(request, response)) {
			return;
		}
		// A colon that reached the servlet still encoded as %3A is turned back into ':' so it
		// becomes part of the file path.
		String path = request.getPathInfo().replace("%3A", ":"); //$NON-NLS-1$ //$NON-NLS-2$
		URI uri;
		try {
			// The multi-argument URI constructor quotes characters that are illegal in a path; a
			// syntax error, such as a path that does not begin with '/', ends in a 404.
			uri = new URI("file", null, path, null); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			send404(response);
			return;
		}
		
		
		// The markdown branch runs before any existence check and passes only the final segment,
		// e.g. /docs/readme.md gives readme.md.
		if("markdown".equals(request.getParameter("render"))){
			int loc = path.lastIndexOf('/');
			String filename = path.substring(loc+1);
			new MarkdownRenderProcessor().renderResource(filename, request, response);
			return;
		}
		File target = URIUtil.toFile(uri);
		if (!target.exists()) {
			send404(response);
			return;
		}
		File file = target;
		if (target.isDirectory()) {
			file = null;
			// Redirecting to the slash form makes the listing's relative hrefs and ../ resolve
			// inside this directory rather than in its parent.
			if(!request.getPathInfo().endsWith("/")){
				response.sendRedirect("/fs" + request.getPathInfo() + "/"); //$NON-NLS-1$
				return;
			}
			
			for (String next : DEFAULT_NAMES) {
				File candidate = new File(target, next);
				if (candidate.isFile()) {
					file = candidate;
					break;
				}
			}
			if (file == null) {
				renderFileIndex(response, target, true);
				return;
			}
		}
		sendFile(response, file);
	}

	private void renderFileIndex(HttpServletResponse response, File container,
			boolean includeDotdot) throws IOException {
		// Builds the whole page in memory and writes it in one call; each name is HTML-escaped for
		// display and URL-encoded for its href.
		StringBuffer buf = new StringBuffer(
				"<html><head><style>body{font-family: 'Courier New', Courier, monospace; font-weight: 600;}</style><title>Listing</title></head><body>Where to?<br/><br/>"); //$NON-NLS-1$
		// The ../ link is left out only at a file system root, where there is no parent directory.
		if (container.getParentFile() != null
				&& container.getParentFile().isDirectory()) {
			buf.append("<a href=\"../\">../</a><br/>\n"); //$NON-NLS-1$
		}
		File[] children = container.listFiles();
		// listFiles returns null when the directory cannot be read, so an empty listing is
		// produced instead of failing.
		if (children == null) {
			children = new File[0];
		}
		for (File next : children) {
			String name = escapeHtml(next.getName());
			// URLEncoder produces form encoding, where a space becomes '+', but in a path '+' is
			// literal, so it is rewritten; e.g. 'my file.txt' becomes my%20file.txt.
			String href = URLEncoder.encode(next.getName(), "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (next.isFile()) {
				buf.append("<a href=\"" + href + "\">" + name //$NON-NLS-1$ //$NON-NLS-2$
						+ "</a><br/>\n"); //$NON-NLS-1$
			} else if (next.isDirectory()) {
				// Directory links carry no trailing slash, so following one goes through the
				// redirect in doGet.
				buf.append("<a href=\"" + href + "\"/>" + name //$NON-NLS-1$ //$NON-NLS-2$
						+ "/</a><br/>\n"); //$NON-NLS-1$
			}
		}
		buf.append("</body></html>"); //$NON-NLS-1$
		response.setContentType("text/html"); //$NON-NLS-1$
		response.getWriter().write(buf.toString());
	}

	// escapes file names before they are written into the listing markup
	private static String escapeHtml(String text) {
		// '&' is replaced first so the ampersands introduced by the later replacements are not
		// escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private void sendFile(HttpServletResponse response, File file)
			throws IOException {
		// The type is looked up from the file name's extension in the servlet context.
		String type = super.getServletContext().getMimeType(file.getName());
		response.setContentType(type);
		// These headers make the browser fetch the file again on each request instead of showing a
		// cached copy.
		response.setHeader("Cache-Control",
				"no-store, no-cache, must-revalidate, max-age=0"); //$NON-NLS-1$ //$NON-NLS-2$
		response.setHeader("Expires", "Tue, 03 Jul 2001 06:00:00 GMT"); //$NON-NLS-1$ //$NON-NLS-2$
		response.setStatus(HttpServletResponse.SC_OK);
		// The length is read from the file before streaming, so it matches the bytes sent only if
		// the file does not change meanwhile.
		response.setContentLengthLong(file.length());
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			try (OutputStream out = response.getOutputStream()) {
				byte[] buffer = new byte[65536];
				int numread;
				while ((numread = in.read(buffer)) >= 0) {
					out.write(buffer, 0, numread);
				}
			}
		}
	}

	/**
	 * Protected so a subclass can change how a missing file is reported.
	 */
	protected void send404(HttpServletResponse response) throws IOException {
		response.sendError(HttpServletResponse.SC_NOT_FOUND, "File Not Found"); //$NON-NLS-1$
	}
}
