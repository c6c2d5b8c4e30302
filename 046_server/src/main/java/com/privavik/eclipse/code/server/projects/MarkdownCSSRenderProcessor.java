/*
 * Serves the style sheet for rendered markdown, chosen and tinted by the current workbench theme.
 * renderResource picks the dark or light CSS file from the bundle's resources and replaces each
 * BACKGROUND_FROM_THEME in it with a darkened background colour. The result is streamed as
 * text/css, or a 500 is sent if the file is missing. Theme and colour lookups go through
 * Display.syncExec because SWT state belongs to the UI thread, so each request blocks until the UI
 * thread has answered.
 */
package com.privavik.eclipse.code.server.projects;

import com.privavik.eclipse.code.server.CodeServerCore;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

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
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class MarkdownCSSRenderProcessor implements IRenderResourcesProcessor {

	@Override
	public void renderResource(final String filePath, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// Stays null if the resource URI is malformed; that error is logged and the request falls
		// through to the 500 branch.
		File source = null;
		try {
			source = CodeServerCore.getResource("resources/" + getMarkDownCssFileName());
		} catch (URISyntaxException use) {
			CodeServerCore.getDefault().log(use);
		}
		if (source != null && source.exists()) {
			// The template is processed fully in memory so the exact byte count can be set as the
			// content length before streaming.
			byte[] template = processTemplate(filePath, source);
			InputStream sourceIn = new ByteArrayInputStream(template);
			response.setContentType("text/css"); //$NON-NLS-1$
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
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(template)));
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
			try {
				boolean first = true;
				String line;
				while ((line = reader.readLine()) != null) {
					if (!first) {
						writer.newLine();
					}
					first = false;
					if(line.contains("BACKGROUND_FROM_THEME")) {
						// replaceAll takes a regular expression; the rgb(r,g,b) replacement holds
						// no '$' or backslash, so it is inserted as it stands.
						line = line.replaceAll("BACKGROUND_FROM_THEME", getBackgroundForDarkTheme());
					}
					writer.write(line);
				}
			} finally {
				// The reader is closed and the writer flushed in every case; flushing is what
				// moves the buffered text into out before toByteArray.
				reader.close();
				writer.flush();
			}
			return out.toByteArray();
		}
	}

	/*
	 * Returns rgb(x,y,z) with the RGB components multiplied by 75%
	 */
	private String getBackgroundForDarkTheme() {
		Color[] background = new Color[1];
		// Runs on the UI thread and waits for it; the one-element array lets the lambda hand its
		// result back.
		Display.getDefault().syncExec(() -> {
			if (PlatformUIUtil.isEclipseDarkTheme()) {
				// The dark theme uses a fixed 43,43,43 grey, which getDarkerRGB turns into
				// rgb(32,32,32) because 43 × 0.75 = 32.25.
				background[0] = new Color(Display.getDefault(), 43, 43, 43);
			} else {
				background[0] = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			}
		});
		int[] darkBackground = getDarkerRGB(background[0]);
		return MessageFormat.format("rgb({0},{1},{2})", Integer.valueOf(darkBackground[0]), Integer.valueOf(darkBackground[1]),
				Integer.valueOf(darkBackground[2]));
	}

	private int[] getDarkerRGB(final Color color) {
		// Each channel is scaled and truncated toward zero, e.g. 255 × 0.75 = 191.25 gives 191, so
		// every result lies between 0 and 191.
		double multiplier = 0.75;
		int r = (int) (color.getRed() * multiplier);
		int g = (int) (color.getGreen() * multiplier);
		int b = (int) (color.getBlue() * multiplier);
		return new int[] { r, g, b };
	}

	private String getMarkDownCssFileName() {
		// the theme is read from SWT colours, which only the UI thread may touch
		boolean[] dark = new boolean[1];
		Display.getDefault().syncExec(() -> dark[0] = PlatformUIUtil.isEclipseOrDevStyleDark());
		if (dark[0]) {
			return "markdown-dark.css";
		}
		return "markdown-light.css";
	}

}
