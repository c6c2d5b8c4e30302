/*
 * Converts a small Markdown-like markup into plain text plus StyleRanges on an SWT StyledText, and
 * opens links when they are clicked. render copies the message into a char buffer with a parallel
 * Style for each character and scans it once. Markup characters are deleted with remove, so styles
 * shift along with the text. Runs of equal Style are then merged into StyleRanges. One MouseDown
 * listener per widget reads the target stored on a clicked link range and passes it to openLink.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.ThemeUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class MarkdownToStyledText {

	/**
	 * Widget data key marking a StyledText that already has the click listener, so several
	 * converters on one widget add only one listener.
	 */
	private static final String REGISTER_LINK_LISTENER_FLAG = "register.link.listener";

	private StyledText target;

	/**
	 * Working buffers: only the first length entries are live, because remove shifts text left
	 * instead of reallocating.
	 */
	private char[] chars;
	private Style[] style;
	private int length;

	private Color linkColor;

	protected class Style {
		boolean bold = false;
		boolean italics = false;
		boolean code = false;
		int header = -1;
		String link = null;

		/**
		 * Two styles are equal when every attribute matches, with links compared by value; render
		 * relies on this to merge neighbouring characters into one range.
		 */
		@Override
		public boolean equals(Object obj) {
			Style o = (Style) obj;
			if ((o.bold == bold) &&
				(o.italics == italics) &&
				(o.code == code) &&
				(((link == null) && (o.link == null)) || ((link != null) && (link.equals(o.link)))) &&
				(header == o.header)) {
				return true;
			}
			return false;
		}

	}

	public MarkdownToStyledText(StyledText target) {
		this.target = target;
		if (target.getData(REGISTER_LINK_LISTENER_FLAG) == null) {
			target.setData(REGISTER_LINK_LISTENER_FLAG, Boolean.TRUE);
			this.target.addListener(SWT.MouseDown, event -> {
				int offset = - 1;
				try {
					// A point that is not over any character throws IllegalArgumentException,
					// which is treated as a miss.
					offset = this.target.getOffsetAtLocation(new Point(event.x, event.y));
				} catch (IllegalArgumentException e) {
					offset = - 1;
				}
				if (offset != - 1) {
					StyleRange style = null;
					try {
						style = this.target.getStyleRangeAtOffset(offset);
					} catch (IllegalArgumentException e) {
						style = null;
					}
					if (style != null) {
						// Only the ranges that render builds for links carry UNDERLINE_LINK with
						// the target string in data.
						if ((style.underline) && (style.underlineStyle == SWT.UNDERLINE_LINK)) {
							if (style.data instanceof String) {
								String link = (String) style.data;
								// Links under the vendor site prefix are opened with singleSignon
								// true; all other links use false.
								if ( (link.startsWith("https://www.vendor.example")) || (link.startsWith("http://www.vendor.example")) ) {
									openLink(link, true);
									return;
								}
								openLink(link, false);
							}
						}
					}
				}
			});
		}
	}

	public void render(String message) {
		// clean up whitespaces in message
		message = message.trim();
		message = message.replace("\r", "");
		message = message.replace("\n\n\n", "\n\n");

		chars = message.toCharArray();
		style = new Style[chars.length];
		for (int i = 0; i < style.length; i++) {
			style[i] = new Style();
		}
		length = chars.length;

		// "continue loop" re-examines the current position after markup was removed
		int i = 0;
		loop: while (i < length) {
			switch (chars[i]) {
				case '*': {
					// Example: in "a *b* c" the closer is found at 4; both stars are removed to
					// give "a b c", and index 2 is made bold, with rescanning resuming on 'b'. An
					// empty "**" keeps one star, which i++ then skips.
					int j = find(i, '*');
					if (i + 1 == j) {
						remove(i);
						break;
					}
					if (j >= 0) {
						remove(i);
						remove(j - 1);
						for (int x = i; x < j - 1; x++) {
							style[x].bold = true;
						}
						continue loop;
					}
				}
				break;
				case '_': {
					int j = find(i, '_');
					if (i + 1 == j) {
						remove(i);
						break;
					}
					if (j >= 0) {
						remove(i);
						remove(j - 1);
						for (int x = i; x < j - 1; x++) {
							style[x].italics = true;
						}
						continue loop;
					}
				}
				break;
				case '<': {
					int j = find(i, '>');
					if (j >= 0) {
						remove(i);
						remove(j - 1);
						int k = find(i, '|');
						boolean hasLabel = (k > 0) && (k < j - 1);
						String link = hasLabel ? new String(chars, k + 1, (j - (k + 1)) - 1) : new String(chars, i, (j - i) - 1);
						if (hasLabel) {
							remove(k, (j - k) - 1);
						}
						// Targets starting with neither http nor view are left as plain, unlinked
						// text.
						if ((link.startsWith("http")) || (link.startsWith("view"))) {
							for (int x = i; x < (hasLabel ? k : j - 1); x++) {
								style[x].link = link;
							}
						}
						if (!hasLabel && link.startsWith("http")) {
							// Resumes just after an unlabelled http URL, so a '_' or '*' inside it
							// is not read as markup.
							i = j - 1;
						}
						continue loop;
					}
				}
				break;
				case '#':
					// Headers count only at the start of a line: "# " gives level 1 and "## "
					// gives level 2, each running to the end of the line.
					if ((i == 0) || (chars[i-1] == '\n') || (chars[i-1] == '\r')) {
						if (((i + 1) < length) && (chars[i+1] == ' ')) {
							remove(i, 2);
							for (int x = i; (x < length && (chars[x] != '\n' && chars[x] != '\r')); x++) {
								style[x].header = 1;
							}
						}
						if (((i + 2) < length) && (chars[i+1] == '#') && (chars[i+2] == ' ')) {
							remove(i, 3);
							for (int x = i; (x < length && (chars[x] != '\n' && chars[x] != '\r')); x++) {
								style[x].header = 2;
							}
						}
					}
					// falls through: entity decoding is applied here as well
				case '&':
					// "&lt;" and "&gt;" collapse four characters into one. The decoded '<' is not
					// rescanned as a link because i then advances.
					if (((i + 3) < length) && (chars[i + 2] == 't')) {
						if ((chars[i + 3] == ';')) {
							if (chars[i+1] == 'l') {
								chars[i] = '<';
								remove(i+1, 3);
							} else if (chars[i+1] == 'g') {
								chars[i] = '>';
								remove(i+1, 3);
							}
						}
					}
					break;
				case '`': {
					if (((i + 2) < length) && (chars[i + 1] == '`') && (chars[i + 2] == '`')) {
						// Example: "```java\nx=1\n```" becomes "x=1\n" in code style. The fences
						// and the one-word language tag are removed, and a newline after the
						// closing fence is dropped when the fence also follows a newline.
						int j = find(i + 3, "```");
						if (j > 0) {
							for (int x = i; x < j; x++) {
								style[x].code = true;
							}
							if (((j + 3) < length) && (chars[j + 3] == '\n') && (chars[j - 1] == '\n')) {
								remove(j + 3);
							}
							remove(j, 3);
							remove(i, 3);

							boolean foundLetter = false;
							boolean foundSpace = false;
							// A tag is letters, optionally followed by whitespace, and ends at a
							// newline; any other character, or a second word, leaves the line
							// untouched.
							for (int x = i; x < j - 3;) {
								if (chars[x] == '\n') {
									int langLength = x - i;
									if (langLength > 0) {
										remove(i, langLength);
										j = j - langLength;
									}
									break;
								} else if (Character.isAlphabetic(chars[x])) {
									if (foundSpace) {
										break;
									}
									foundLetter = true;
								} else if (Character.isWhitespace(chars[x])) {
									if (foundLetter) {
										foundSpace = true;
									} else {
										break;
									}
								} else {
									break;
								}
								x++;
							}
							if (chars[i] == '\n') {
								remove(i);
								j--;
							}
							// Puts i on the last character of the block, so the loop's i++ moves
							// past it without parsing its content.
							i = j - 4;
							break;
						}
					}
					int j = find(i, '`');
					if (i + 1 == j) {
						remove(i);
						break;
					}
					if (j >= 0) {
						remove(i);
						remove(j - 1);
						for (int x = i; x < j - 1; x++) {
							style[x].code = true;
						}
						// As with fences, inline code such as "`a_b`" is skipped rather than
						// parsed for italics.
						i = j - 2;
						break;
					}
				}
				break;
				case ' ':
						// Runs of spaces collapse to one, so "a  b" becomes "a b".
						if ((i > 0) && (chars[i-1] == ' ')) {
							remove(i);
							continue loop;
						}
					break;
				}
			i++;
		}

		String result = new String(chars, 0, length);
		List<StyleRange> ranges = new ArrayList<StyleRange>();
		StyleRange range = null;
		for (int n = 0; n < length; n++) {
			// range is null only at n == 0, so style[n - 1] is never read before the array start.
			if ((range == null) || (!style[n].equals(style[n - 1]))) {
				range = new StyleRange();
				ranges.add(range);
				range.start = n;
				range.length = 1;
				if (style[n].link != null) {
					range.underline = true;
					range.underlineStyle = SWT.UNDERLINE_LINK;
					range.data = style[n].link;
					range.foreground = getLinkColor();
				}
				if (style[n].bold) {
					range.fontStyle |= SWT.BOLD;
				}
				if (style[n].italics) {
					range.fontStyle |= SWT.ITALIC;
				}
				// A header font takes precedence over the code font; code gets the text font and
				// link colour only when it is not a header.
				if (style[n].header >= 1) {
					if (style[n].header == 1) {
						range.font = JFaceResources.getHeaderFont();
					} else {
						range.font = JFaceResources.getBannerFont();
					}
				} else if (style[n].code) {
					range.font = JFaceResources.getTextFont();
					range.foreground = getLinkColor();
				}
			} else {
				range.length++;
			}
		}
		target.setText(result);
		target.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
	}

	/**
	 * Created once per converter and reused; falls back to the system link colour when the theme
	 * supplies none.
	 */
	private Color getLinkColor() {
		if (linkColor != null) {
			return linkColor;
		}
		RGB color = ThemeUtil.getInstance().getLinkColorFromDevStyle();
		if (color != null) {
			linkColor = new Color(target.getDisplay(), color);
		} else {
			linkColor = target.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		}
		return linkColor;
	}

	/**
	 * Deletes one live character and its style by shifting the tail left; the arrays keep their
	 * size.
	 */
	private void remove(int starting) {
		length--;
		for (int i = starting; i < length; i++) {
			chars[i] = chars[i + 1];
			style[i] = style[i + 1];
		}
	}

	private void remove(int starting, int len) {
		length -= len;
		for (int i = starting; i < length; i++) {
			chars[i] = chars[i + len];
			style[i] = style[i + len];
		}
	}

	/**
	 * Searches strictly after position before, within the live length, and returns -1 when the
	 * character is absent.
	 */
	private int find(int before, char c) {
		for (int j = before + 1; j < length; j++) {
			if (chars[j] == c) {
				return j;
			}
		}
		return -1;
	}
	
	private int find(int before, String t) {
		char[] c = t.toCharArray();
		for (int j = before + 1; (j + c.length) <= length; j++) {
			for (int x = 0; x < c.length; x++) {
				if (chars[j + x] != c[x]) {
					break;
				}
				if (x == c.length - 1) {
					return j;
				}
			}
		}
		return - 1;
	}

	public static boolean openLink(String href, boolean singleSignon) {
		if (href.startsWith("file:") || href.startsWith("http:") || href.startsWith("https:") || href.startsWith("view:")) {
			if (href.startsWith("file:")) {
				href = href.substring(5);
				while (href.startsWith("/")) {
					href = href.substring(1);
				}
				href = "file:///" + href;
			}
			// The rest is used as a view ID in the active page; the method returns true on success
			// and false if the view cannot be created.
			if (href.startsWith("view:")) {
				href = href.substring(5);
				try {
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(href);
				} catch (PartInitException e) {
					return false;
				}
				return true;
			}

			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			try {
				IWebBrowser browser = support.getExternalBrowser();
				// Only spaces are encoded before the URL is built; a malformed URL or a browser
				// failure is logged and false is returned.
				browser.openURL(new URL(urlEncodeForSpaces(href.toCharArray())));
				return true;
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		} else {
			// Any other scheme is handed to the operating system, and the result reports whether
			// the launch succeeded.
			return Program.launch(href);
		}
		return false;
	}

	public static String urlEncodeForSpaces(char[] input) {
		StringBuffer retu = new StringBuffer(input.length);
		for (int i=0; i<input.length; i++) {
			if (input[i] == ' ')
				retu.append("%20");
			else
				retu.append(input[i]);
		}
		return retu.toString();
	}
}
