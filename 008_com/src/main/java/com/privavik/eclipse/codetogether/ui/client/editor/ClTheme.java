/*
 * Supplies a TM4E theme whose token styles come from a CSS file bundled with the plug-in.
 * toCSSStyleSheet reads that file and rewrites each line holding a property(...) call into a
 * concrete color. The color comes from an Eclipse instance preference when the call names one that
 * holds a recognised color, and otherwise from the call's light or dark fallback. getTokenProvider
 * builds a CSSTokenProvider from the rewritten sheet on first use and caches it for getToken. All
 * editor color getters return null, so initializeViewerColors leaves the widget colors unchanged.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import com.privavik.eclipse.codetogether.api.CoreServices;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.tm4e.ui.themes.ITheme;
import org.eclipse.tm4e.ui.themes.ITokenProvider;
import org.eclipse.tm4e.ui.themes.css.CSSTokenProvider;

public class ClTheme implements ITheme {

	/**
	 * Matches a whole call such as property("plug:key", #ffffff, #000000). Groups 3 and 4 are the
	 * preference node and key, both null when the first argument is "". Group 5 is the light
	 * fallback and group 6 the dark one, each a six-character #value, an rgba(...) or the literal
	 * "".
	 */
	private final Pattern MATCHER = Pattern.compile("property\\(\\s*\""
			+ "((([^\"]*):([^\"]*))|)"
			+ "\"\\s*,\\s*"
			+ "(#......|rgba\\(.*\\)|\"\")"
			+ ",\\s*"
			+ "(#......|rgba\\(.*\\)|\"\")"
			+ "\\s*\\);");

	/**
	 * Finds a color in a preference value: three comma-separated decimals in group 3, as in
	 * 30,30,30, or six hex digits with an optional # in group 4. The boundary groups stop a match
	 * from starting or ending in the middle of a digit run.
	 */
	private final Pattern COLOR = Pattern.compile("([^\\d]|^)"
			+ "((\\d+,[ ]*\\d+,[ ]*\\d+)|#?([0-9a-fA-F]{6}))"
			+ "([^\\d]|$)");

	/**
	 * Captured once at construction from PlatformUIUtil, so a later theme switch is not seen by
	 * this instance. It picks which fallback processLine uses.
	 */
	private final boolean dark;

	private CSSTokenProvider tokenProvider;

	public ClTheme() {
		dark = PlatformUIUtil.isDarkThemeUsed();
	}

	@Override
	public Color getEditorBackground() {
		return null;
	}

	@Override
	public Color getEditorForeground() {
		return null;
	}

	@Override
	public IToken getToken(String type) {
		ITokenProvider provider = getTokenProvider();
		return provider != null ? provider.getToken(type) : null;
	}

	@Override
	public Color getEditorSelectionBackground() {
		return null;
	}

	@Override
	public Color getEditorSelectionForeground() {
		return null;
	}

	@Override
	public Color getEditorCurrentLineHighlight() {
		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A missing bundle or entry throws here, and getResourceContent catches that and returns
		// null.
		return Platform.getBundle(getPluginId()).getEntry("resources/theme.css").openStream();
	}

	@Override
	public String getId() {
		return "codetogether";
	}

	@Override
	public String getName() {
		return "CodeTogether";
	}

	@Override
	public String getPath() {
		return "/codetogether";
	}

	@Override
	public String getPluginId() {
		return "com.privavik.eclipse.codetogether.ui.client";
	}

	@Override
	public String toCSSStyleSheet() {
		try {
			String rawCSS = getResourceContent();

			StringWriter out = new StringWriter();
			PrintWriter pw = new PrintWriter(out, true);

			// Null resource content makes the StringReader constructor throw, which ends in the
			// RuntimeException below.
			BufferedReader in = new BufferedReader(new StringReader(rawCSS));
			String line = null;
			while ((line = in.readLine()) != null) {
				// Each line is rewritten on its own, so a property( whose closing ");" is on a
				// later line is reported as malformed and left unchanged.
				pw.println(processLine(line));
			}

			return out.toString();
		} catch (Exception e) {
			CoreServices.instance().log(e);
			throw new RuntimeException("Fatal error parsing CSS", e);
		}
	}

	@Override
	public boolean isDark() {
		return false;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public void initializeViewerColors(StyledText styledText) {
		Color color = getEditorBackground();
		if (color != null) {
			styledText.setBackground(color);
		}
		color = getEditorForeground();
		if (color != null) {
			styledText.setForeground(color);
		}
		color = getEditorSelectionBackground();
		if (color != null) {
			styledText.setSelectionBackground(color);
		}
		color = getEditorSelectionForeground();
		if (color != null) {
			styledText.setSelectionForeground(color);
		}
	}

	private ITokenProvider getTokenProvider() {
		if (tokenProvider == null) {
			try {
				// On failure the field stays null, so getToken returns null and the next call
				// tries again.
				tokenProvider = new CSSTokenProvider(new ByteArrayInputStream(toCSSStyleSheet().getBytes()));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return tokenProvider;
	}

	protected String getResourceContent() {
		try {
			InputStream in = getInputStream();
			if (in == null)
				return null;
			return convertStreamToString(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String convertStreamToString(InputStream is) {
		Scanner s = null;
		try {
			s = new Scanner(is);
			// The \A delimiter makes next() return the whole stream as one token, and an empty
			// stream gives an empty string.
			s.useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			if (s != null)
				s.close();
		}
	}

	private String processLine(String line) {
		try {
			// Only the first property( on a line is handled, and lines without it pass through
			// unchanged.
			int loc = line.indexOf("property(");
			if (loc < 0)
				return line;
			int loc2 = line.indexOf(");", loc);
			if (loc2 == -1) {
				System.err.println("malformed line: " + line);
				return line;
			}
			// Spans from property( through the first following ");", and MATCHER must match this
			// span in full.
			String toReplace = line.substring(loc, loc2 + 2);
			String replacement = null;
			Matcher matcher = MATCHER.matcher(toReplace);
			if (!matcher.matches()) {
				System.err.println("malformed line: " + line);
				return line;
			}
			String plugin = matcher.group(3);
			String key = matcher.group(4);
			if (plugin != null && key != null) {
				// A named preference beats the fallbacks only when it exists and holds a
				// recognised color. For example, 30,30,30 becomes rgba(30,30,30,1) and #1e1e1e
				// stays #1e1e1e.
				String val = InstanceScope.INSTANCE.getNode(plugin).get(key, null);
				if (val != null) {
					Matcher color = COLOR.matcher(val);
					if (color.find()) {
						if (color.group(3) != null)
							replacement = "rgba(" + color.group(3) + ",1)";
						else
							replacement = "#" + color.group(4);
					} else {
						System.err.println("unknown format for color: " + val);
					}
				}
			}

			// Example: property("", #ffffff, #000000) has no key, so a dark theme picks #000000
			// and a light one #ffffff.
			if (replacement == null) {
				if (dark && matcher.group(6) != null) {
					replacement = matcher.group(6);
				} else if (!dark && matcher.group(5) != null) {
					replacement = matcher.group(5);
				}
			}

			// When the chosen fallback is the literal "", or nothing was chosen, the whole line is
			// dropped from the sheet, not just the call.
			if (replacement == null || "\"\"".equals(replacement))
				return "";
			return line.substring(0, loc) + replacement + line.substring(loc2 + 2);
		} catch (Exception e) {
			// Any unexpected error leaves the line unchanged rather than aborting the whole sheet.
			System.err.println(line);
			e.printStackTrace();
			return line;
		}
	}

}
