/*
 * Stand-in for TM4E's org.eclipse.tm4e.ui.themes.css.CSSTokenProvider (TM4E is not served by
 * Maven Central): reads the rules of a CSS style sheet whose selectors are TextMate scope names
 * (".comment.line { color: #008000; font-style: italic; }") and answers, for a scope, the token of
 * the rule whose class names all occur in the scope, the rule with the most names winning.
 */
package org.eclipse.tm4e.ui.themes.css;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.tm4e.ui.themes.ITokenProvider;

public class CSSTokenProvider implements ITokenProvider {

	private static final Pattern RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");
	private static final Pattern HEX = Pattern.compile("#([0-9a-fA-F]{6})");
	private static final Pattern RGBA = Pattern.compile("rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)");

	private final List<Set<String>> selectors = new ArrayList<>();
	private final List<Map<String, String>> declarations = new ArrayList<>();
	private final Map<String, IToken> tokens = new HashMap<>();

	public CSSTokenProvider(InputStream in) throws IOException {
		String css = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
		Matcher rule = RULE.matcher(css);
		while (rule.find()) {
			Map<String, String> properties = new HashMap<>();
			for (String declaration : rule.group(2).split(";")) {
				int colon = declaration.indexOf(':');
				if (colon > 0) {
					properties.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
				}
			}
			for (String selector : rule.group(1).split(",")) {
				Set<String> names = new HashSet<>(Arrays.asList(selector.trim().replaceFirst("^\\.", "").split("\\.")));
				names.remove("");
				selectors.add(names);
				declarations.add(properties);
			}
		}
	}

	@Override
	public IToken getToken(String type) {
		if (type == null) {
			return null;
		}
		return tokens.computeIfAbsent(type, scope -> {
			Set<String> parts = new HashSet<>(Arrays.asList(scope.split("\\.")));
			Map<String, String> best = null;
			int bestSize = 0;
			for (int i = 0; i < selectors.size(); i++) {
				Set<String> names = selectors.get(i);
				if (!names.isEmpty() && names.size() > bestSize && parts.containsAll(names)) {
					best = declarations.get(i);
					bestSize = names.size();
				}
			}
			if (best == null) {
				return null;
			}
			int style = SWT.NORMAL;
			if (String.valueOf(best.get("font-weight")).contains("bold")) {
				style |= SWT.BOLD;
			}
			if (String.valueOf(best.get("font-style")).contains("italic")) {
				style |= SWT.ITALIC;
			}
			return new Token(new TextAttribute(color(best.get("color")), color(best.get("background-color")), style));
		});
	}

	private Color color(String value) {
		RGB rgb = rgb(value);
		return rgb == null ? null : new Color(rgb);
	}

	private static RGB rgb(String value) {
		if (value == null) {
			return null;
		}
		Matcher hex = HEX.matcher(value);
		if (hex.find()) {
			int v = Integer.parseInt(hex.group(1), 16);
			return new RGB(v >> 16 & 0xff, v >> 8 & 0xff, v & 0xff);
		}
		Matcher rgba = RGBA.matcher(value);
		return rgba.find() ? new RGB(Integer.parseInt(rgba.group(1)), Integer.parseInt(rgba.group(2)), Integer.parseInt(rgba.group(3))) : null;
	}

	private Color editorColor(String selector, String property) {
		for (int i = 0; i < selectors.size(); i++) {
			if (selectors.get(i).equals(Set.of(selector))) {
				return color(declarations.get(i).get(property));
			}
		}
		return null;
	}

	@Override
	public Color getEditorBackground() {
		return editorColor("editor", "background-color");
	}

	@Override
	public Color getEditorForeground() {
		return editorColor("editor", "color");
	}

	@Override
	public Color getEditorSelectionBackground() {
		return editorColor("editor-selection", "background-color");
	}

	@Override
	public Color getEditorSelectionForeground() {
		return editorColor("editor-selection", "color");
	}

	@Override
	public Color getEditorCurrentLineHighlight() {
		return editorColor("editor-current-line", "background-color");
	}
}
