/*
 * Renders a markdown file by filling the bundled markdown.html page with the file's path and name
 * and sending it as text/html; a 500 is sent if the page resource cannot be found. The markdown
 * text itself is not read here. Only the template's placeholders are substituted, and both values
 * are HTML-escaped before they are inserted.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.CodeServerCore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MarkdownRenderProcessor implements IRenderResourcesProcessor {

	@Override
	public void renderResource(final String filePath, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		File source = null;
		try {
			source = CodeServerCore.getResource("resources/markdown.html");
		} catch (URISyntaxException use) {
			CodeServerCore.getDefault().log(use);
		}
		if (source != null && source.exists()) {
			// Built in memory first so the response length can be set exactly.
			byte[] template = processTemplate(filePath, source);
			InputStream sourceIn = new ByteArrayInputStream(template);
			response.setContentType("text/html"); //$NON-NLS-1$
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentLengthLong(template.length);
			try (InputStream in = sourceIn) {
				try (OutputStream out = response.getOutputStream()) {
					byte[] buffer = new byte[65536];
					int numread;
					while ((numread = in.read(buffer)) >= 0) {
						out.write(buffer, 0, numread);
					}
				}
			}
		} else {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Can't find markdown template");
		}
	}

	private byte[] processTemplate(final String filePath, final File template) throws IOException {
		String escapedPath = escapeHtml(filePath);
		// The name is the text after the last '/', or the whole path when there is none, e.g.
		// docs/readme.md gives readme.md.
		String escapedName = escapeHtml(filePath.substring(filePath.lastIndexOf('/') + 1));
		// The template is decoded, and later re-encoded, with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(template)));
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
			try {
				boolean first = true;
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are rejoined with the platform line separator, and no newline follows
					// the last one.
					if (!first) {
						writer.newLine();
					}
					first = false;
					// Every occurrence on the line is replaced; plain replace treats the
					// placeholder as literal text.
					if(line.contains("MARKDOWN_FILE_PATH")) {
						line = line.replace("MARKDOWN_FILE_PATH", escapedPath);
					}
					if(line.contains("FILE_NAME")) {
						line = line.replace("FILE_NAME", escapedName);
					}
					writer.write(line);
				}
			} finally {
				reader.close();
				writer.flush();
			}
			return out.toByteArray();
		}
	}

	private static String escapeHtml(String text) {
		// '&' goes first so the entities added afterwards keep their own ampersand; both quote
		// kinds are escaped so the values can sit inside attributes, e.g. a&b's.md becomes
		// a&amp;b&#39;s.md.
		return text.replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

}
