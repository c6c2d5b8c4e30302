/*
 * Renders chat text into an SWT StyledText. render copies the message into a char array with a
 * parallel array of per-character Style records. One pass deletes markup characters and flags the
 * characters they enclose. A second pass merges runs of equal Style into StyleRanges, and both the
 * text and the ranges are then set on the target. Deletion goes through remove, which shifts both
 * arrays together so each character keeps its Style, and length marks the live end. The link color
 * is created on first use and cached.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Turns a small markdown subset into plain text plus StyleRanges on the target. The subset is
 * *bold*, _italic_, `code`, <url> or <url|label>, and &lt; / &gt;. Markup is stripped from chars
 * in place.
 */
public class MarkdownToStyledText {

    /**
     * Formatting flags for one character. equals compares all four fields so that neighbouring
     * characters with identical flags fall into one StyleRange.
     */
    protected class Style {
        boolean bold = false;
        boolean italics = false;
        boolean code = false;
        String link = null;

        @Override
        public boolean equals(Object obj) {
            // The cast assumes obj is a Style; render only ever passes Style values.
            Style o = (Style) obj;
            if (o.bold != bold || o.italics != italics || o.code != code
                    || !((link == null && o.link == null)
                            || (link != null && link.equals(o.link))))
                return false;
            return true;
        }
    }

    /**
     * chars, style and length are rebuilt on each render; only the first length entries are valid,
     * and slots past it hold stale leftovers from removals.
     */
    private StyledText target;
    private char[] chars;
    private Style[] style;
    private int length;

    private Color linkColor;

    public MarkdownToStyledText(StyledText target) {
        this.target = target;
    }

    public void render(String message) {
        // Each position gets its own Style instance because flags are set per character; a shared
        // instance would spread formatting to every character.
        chars = message.toCharArray();
        style = new Style[chars.length];
        for (int i = 0; i < style.length; i++) {
            style[i] = new Style();
        }
        length = chars.length;

        // the index only advances when the current character was not consumed
        // by markup; 'continue' re-examines the same position
        for (int i = 0; i < length;) {
            switch (chars[i]) {
            case '*': {
                // "**" with nothing between removes only the first star, and the following i++
                // steps over the second, so "a**b" renders as "a*b". For "*hi*", both stars are
                // removed, "hi" is marked bold, and continue re-scans from "h" so markup nested
                // inside is still handled. An unmatched star stays literal.
                int j = find(i, '*');
                if ((i + 1) == j) {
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
            case '_': {
                // Same pairing rules as bold, applied to italics.
                int j = find(i, '_');
                if ((i + 1) == j) {
                    remove(i);
                } else if (j >= 0) {
                    remove(i);
                    remove(j - 1);
                    for (int x = i; x < j - 1; x++) {
                        style[x].italics = true;
                    }
                    continue;
                }
                break;
            }
            case '`': {
                // Same pairing rules as bold, marking characters for the code font.
                int j = find(i, '`');
                if ((i + 1) == j) {
                    remove(i);
                } else if (j >= 0) {
                    remove(i);
                    remove(j - 1);
                    for (int x = i; x < j - 1; x++) {
                        style[x].code = true;
                    }
                    continue;
                }
                break;
            }
            case '<': {
                int j = find(i, '>');
                if (j >= 0) {
                    remove(i);
                    remove(j - 1);
                    String link;
                    int k = find(i, '|');
                    if (k > 0 && k < j - 1) {
                        link = new String(chars, i, k - i);
                    } else {
                        link = new String(chars, i, j - i - 1);
                    }
                    if (link.startsWith("http")) {
                        for (int x = i; x < j - 1; x++) {
                            style[x].link = link;
                        }
                    }
                    if (k > 0 && k < j - 1) {
                        for (int x = 0; x < (k - i + 1); x++) {
                            remove(i);
                        }
                    } else if (link.startsWith("http")) {
                        // Without a label, the scan jumps just past the URL so characters such as
                        // '_' inside it are not taken as markup. Non-http text in brackets only
                        // loses the brackets and is re-scanned from its start.
                        i = j - 1;
                    }
                    continue;
                }
                break;
            }
            case '&': {
                // "&lt;" and "&gt;" become a single character by overwriting position i and
                // deleting the next three.
                if (i + 3 < length && chars[i + 2] == 't' && chars[i + 3] == ';') {
                    if (chars[i + 1] == 'l') {
                        chars[i] = '<';
                        remove(i + 1);
                        remove(i + 1);
                        remove(i + 1);
                    } else if (chars[i + 1] == 'g') {
                        chars[i] = '>';
                        remove(i + 1);
                        remove(i + 1);
                        remove(i + 1);
                    }
                }
                break;
            }
            }
            // Reached only after break, meaning the character at i is kept as text.
            i++;
        }

        String result = new String(chars, 0, length);
        List<StyleRange> ranges = new ArrayList<>();
        StyleRange range = null;
        // range is null only at i == 0, so style[i - 1] is never read out of bounds. For "a" plain
        // followed by bold "hi", this yields ranges (start 0, length 1) and (start 1, length 2);
        // plain runs also get a range with no attributes.
        for (int i = 0; i < length; i++) {
            if (range == null || !style[i].equals(style[i - 1])) {
                range = new StyleRange();
                ranges.add(range);
                range.start = i;
                range.length = 1;
                if (style[i].link != null) {
                    range.underline = true;
                    range.underlineStyle = SWT.UNDERLINE_LINK;
                    range.data = style[i].link;
                    range.foreground = getLinkColor();
                }
                if (style[i].bold) {
                    range.fontStyle |= SWT.BOLD;
                }
                if (style[i].italics) {
                    range.fontStyle |= SWT.ITALIC;
                }
                // The code foreground is assigned after the link color, so code inside a link
                // shows the code color while keeping the link underline and data.
                if (style[i].code) {
                    range.font = JFaceResources.getTextFont();
                    if (PlatformUIUtil.isEclipseDarkTheme()) {
                        range.foreground = EclipseThemeColors.getTextColor();
                    } else {
                        range.foreground = target.getDisplay()
                                .getSystemColor(SWT.COLOR_INFO_FOREGROUND);
                    }
                }
            } else {
                range.length++;
            }
        }

        target.setText(result);
        target.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
    }

    /**
     * Prefers the theme's dev-style link RGB, building a Color on the target's display; otherwise
     * it uses the shared hyperlink color. Either result is cached, so the lookup happens once per
     * instance.
     */
    private Color getLinkColor() {
        if (linkColor != null) {
            return linkColor;
        }
        RGB color = ThemeUtil.getInstance().getLinkColorFromDevStyle();
        if (color != null) {
            linkColor = new Color(target.getDisplay(), color);
        } else {
            linkColor = EclipseThemeColors.getHyperLinkColor();
        }
        return linkColor;
    }

    /**
     * Shifts chars and styles left by one from starting and shortens length; each call is linear,
     * so text with heavy markup costs quadratic time. The caller must pass starting below length.
     */
    private void remove(int starting) {
        length--;
        for (int i = starting; i < length; i++) {
            chars[i] = chars[i + 1];
            style[i] = style[i + 1];
        }
    }

    /**
     * Searches strictly after before and below the live length, returning -1 when c does not
     * occur.
     */
    private int find(int before, char c) {
        for (int j = before + 1; j < length; j++) {
            if (chars[j] == c) {
                return j;
            }
        }
        return -1;
    }

}
