/*
 * Renders a small markup into a StyledText. render removes markers from a char array in place
 * while recording a Style per character, then merges runs of equal Style into StyleRanges. The
 * forms are *bold*, @full@, ## header to line end, `code`, `#label(target)#` links and
 * [label](http...) links; a doubled marker such as ** leaves one literal character. A mouse
 * listener opens underlined link ranges, sending http targets to the external browser and others
 * to preference or property pages.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.util.ThemeUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class MarkdownToStyledText {

	/**
	 * Widget-data key marking a StyledText that already has the link listener, so wrapping it
	 * again adds no second listener.
	 */
	private static final String REGISTER_LINK_LISTENER_FLAG = "register.link.listener"; //$NON-NLS-1$
	private StyledText target;
	private char[] chars;
	private Style[] style;
	/**
	 * Logical text length; it shrinks as markers are removed, while chars and style keep their
	 * original size.
	 */
	private int length;
	private Color linkColor;
	private Object element;
	private PreferencePage page;
	private Font codeFont;

	protected class Style {
		boolean bold = false;
		boolean italics = false;
		boolean code = false;
		int header = -1;
		String link = null;
		boolean full = false;

		public boolean equals(Object obj) {
			Style o = (Style) obj;
			if (o.bold == this.bold && o.italics == this.italics && o.code == this.code
					&& ((this.link == null && o.link == null)
							|| (this.link != null && this.link.equals(o.link)))
					&& this.header == o.header && this.full == o.full) {
				return true;
			} else {
				return false;
			}
		}
	}

	public MarkdownToStyledText(StyledText target, Object element, PreferencePage page) {
		this.target = target;
		this.element = element;
		this.page = page;

		// Only the first instance on a given StyledText registers the listener, and it calls that
		// instance's openLink, so clicks always use the first instance's element and page.
		if (target.getData(REGISTER_LINK_LISTENER_FLAG) == null) {
			target.setData(REGISTER_LINK_LISTENER_FLAG, Boolean.TRUE);

			this.target.addListener(SWT.MouseDown, event -> {
				int offset = -1;
				try {
					offset = this.target.getOffsetAtLocation(new Point(event.x, event.y));
				} catch (IllegalArgumentException e) {
					// no character under event.x, event.y
				}

				if (offset != -1) {
					StyleRange range = null;
					try {
						range = this.target.getStyleRangeAtOffset(offset);
					} catch (IllegalArgumentException e) {
						// no range with this offset
					}
					if (range != null && range.underline
							&& range.underlineStyle == SWT.UNDERLINE_LINK
							&& range.data instanceof String) {
						String link = (String) range.data;
						// Links under a fixed site prefix are opened with singleSignon true, all
						// others with false.
						if (link.startsWith("https://www.vendor.example") //$NON-NLS-1$
								|| link.startsWith("http://www.vendor.example")) { //$NON-NLS-1$
							openLink(link, true);
						} else {
							openLink(link, false);
						}

					}
				}
			});
		}
	}

	public void render(String string) {
		string = string.trim();
		chars = string.toCharArray();
		style = new Style[chars.length];
		for (int i = 0; i < style.length; i++) {
			style[i] = new Style();
		}
		length = chars.length;

		int i = 0;
		while (i < length) {
			switch (chars[i]) {
			case '*': {
				int j = find(i, '*');
				// For *ab*, j is 3; removing index 0 and then index 2 leaves ab, both bold, and
				// continue rescans i without advancing because a new character now sits there.
				if (i + 1 == j) {
					remove(i);
				} else if (j >= 0) {
					remove(i);
					remove(j - 1);
					for (int x = i; x < j - 1; x++) {
						style[x].bold = true;
					}
					continue;
				}
				break;
			}
			case '@': {
				int j = find(i, '@');
				if (i + 1 == j) {
					remove(i);
				} else if (j >= 0) {
					remove(i);
					remove(j - 1);
					for (int x = i; x < j - 1; x++) {
						style[x].full = true;
					}
					continue;
				}
				break;
			}
			case '#': {
				// A lone # falls through to the backtick branch, where a later backtick closes a
				// code span: #x` becomes code x.
				if (i + 1 < length && chars[i] == '#' && chars[i + 1] == '#') {
					remove(i, 2);
					for (int x = i; x < length; x++) {
						if (chars[x] == '\n' || chars[x] == '\r') {
							break;
						}
						style[x].header = 2;
					}
					continue;
				}
			}
			// a single '#' is handled like '`'
			case '`': {
				if (i + 1 < length && chars[i + 1] == '#') {
					// For `#Go(p)#`, the closing #` is found at 7. It is removed before the
					// opening pair so i stays valid, leaving Go(p). The parentheses at 2 and 4
					// give the target p, which is cut out so Go carries the link. Without
					// parentheses the markers are still dropped.
					int j = find(i + 2, "#`"); //$NON-NLS-1$
					if (j > 0) {
						remove(j, 2);
						remove(i, 2);

						int k = find(i, '(');
						int l = find(i, ')');
						if (k >= 0 && l >= 0) {
							String link = new String(chars, k + 1, l - k - 1);
							remove(k, l + 1 - k);
							for (int x = i; x < k; x++) {
								style[x].link = link;
							}
						}
						continue;
					}
				}

				int j = find(i, '`');
				if (i + 1 == j) {
					remove(i);
				} else if (j >= 0) {
					remove(i);
					remove(j - 1);
					for (int x = i; x < j - 1; x++) {
						style[x].code = true;
					}
					// Setting i to j - 2 before the increment lands just past the span, so markers
					// inside code stay literal; for `ab`, i ends at 2.
					i = j - 2;
				}
				break;
			}
			case '[': {
				int j = find(i, ']');
				if (j >= 0) {
					// Only [label] directly followed by ( is handled; the target text is removed
					// even when it does not start with http, leaving the label unstyled.
					if (j + 1 < length && chars[j + 1] == '(') {
						remove(i);
						remove(j - 1);
						int k = find(i, '(');
						int l = find(i, ')');
						String link = new String(chars, k + 1, l - k - 1);
						remove(k, l + 1 - k);
						if (link.startsWith("http")) { //$NON-NLS-1$
							for (int x = i; x < k; x++) {
								style[x].link = link;
							}
						}
						continue;
					}
				}
				break;
			}
			}
			i++;
		}

		String result = new String(chars, 0, length);
		List<StyleRange> ranges = new ArrayList<StyleRange>();

		StyleRange range = null;
		for (int i2 = 0; i2 < length; i2++) {
			// A character joins the current range when its Style equals the previous one; the null
			// check on range covers the first index.
			if (range != null && style[i2].equals(style[i2 - 1])) {
				range.length++;
			} else {
				range = new StyleRange();
				ranges.add(range);
				range.start = i2;
				range.length = 1;
				if (style[i2].link != null) {
					range.underline = true;
					range.underlineStyle = SWT.UNDERLINE_LINK;
					range.data = style[i2].link;
					range.foreground = getLinkColor();
				}
				if (style[i2].bold) {
					range.fontStyle |= SWT.BOLD;
				}
				// Full text uses the hyperlink color in the dark theme and the system info
				// foreground otherwise, replacing any link color set just above.
				if (style[i2].full) {
					if (PlatformUIUtil.isEclipseDarkTheme()) {
						range.foreground = EclipseThemeColors.getHyperLinkColor();
					} else {
						range.foreground = target.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND);
					}
				}
				if (style[i2].header >= 1) {
					if (style[i2].header == 1) {
						range.font = JFaceResources.getHeaderFont();
					} else {
						range.font = JFaceResources.getBannerFont();
					}
				} else if (style[i2].code) {
					// Built once per instance from the text font's face at the target font's
					// height, and disposed when the target is disposed.
					if (codeFont == null) {
						float height = target.getFont().getFontData()[0].height;
						FontData[] fontData = JFaceResources.getTextFont().getFontData();
						fontData[0].height = height;
						codeFont = new Font(Display.getDefault(), fontData[0]);
						target.addDisposeListener(e -> codeFont.dispose());
					}
					range.font = codeFont;
					range.foreground = getLinkColor();
				}
			}
		}

		target.setText(result);

		target.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
	}

	private Color getLinkColor() {
		if (linkColor != null) {
			return linkColor;
		}

		// Cached after the first call; the theme's link color is preferred, else the workbench
		// hyperlink color.
		RGB color = ThemeUtil.getInstance().getLinkColorFromDevStyle();
		if (color != null) {
			linkColor = new Color(target.getDisplay(), color);
		} else {
			linkColor = EclipseThemeColors.getHyperLinkColor();
		}
		return linkColor;
	}

	private void remove(int i) {
		// Shifts chars and style left together so each style stays with its character; slots past
		// length keep stale copies.
		length--;
		for (int j = i; j < length; j++) {
			chars[j] = chars[j + 1];
			style[j] = style[j + 1];
		}
	}

	private void remove(int i, int l) {
		length -= l;
		for (int j = i; j < length; j++) {
			chars[j] = chars[j + l];
			style[j] = style[j + l];
		}
	}

	private int find(int before, char c) {
		// Searches strictly after before and returns -1 when c does not occur within the logical
		// length.
		for (int j = before + 1; j < length; j++) {
			if (chars[j] == c) {
				return j;
			}
		}
		return -1;
	}

	private int find(int before, String t) {
		char[] c = t.toCharArray();

		for (int j = before + 1; j + c.length <= length; j++) {
			int x = 0;
			while (x < c.length && chars[j + x] == c[x]) {
				x++;
			}
			if (x == c.length) {
				return j;
			}
		}

		return -1;
	}

	public boolean openLink(String href, boolean singleSignon) {
		// Only http targets go to the external browser, with spaces encoded; a failure is logged
		// and yields false. Any other href is used as a page id and yields true.
		if (href.startsWith("http")) { //$NON-NLS-1$
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			try {
				IWebBrowser browser = support.getExternalBrowser();
				browser.openURL(new URL(MarkdownToStyledText.urlEncodeForSpaces(href.toCharArray())));
				return true;
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		} else {
			if (element == null) {
				PreferencesUtil.createPreferenceDialogOn(target.getShell(), href, null, null);
			} else {
				IPreferencePageContainer pageContainer = page.getContainer();
				// Inside a filtered preference dialog the page is switched in place; otherwise a
				// property dialog is opened for element as an IAdaptable.
				if (pageContainer instanceof FilteredPreferenceDialog) {
					((FilteredPreferenceDialog) pageContainer).openPage(href, null);
				} else {
					PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(
							target.getShell(), (IAdaptable) element, href, null, null);
					dialog.open();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * @param input
	 *            a char array containing the string to url-encode
	 * @return new string with spaces converted to %20
	 */
	public static String urlEncodeForSpaces(char[] input) {
		// Only spaces change, so "a b%" becomes "a%20b%" with the percent sign kept.
		StringBuffer result = new StringBuffer(input.length);
		for (int i = 0; i < input.length; i++) {
			if (input[i] == ' ') {
				result.append("%20"); //$NON-NLS-1$
			} else {
				result.append(input[i]);
			}
		}
		return result.toString();
	}

}
