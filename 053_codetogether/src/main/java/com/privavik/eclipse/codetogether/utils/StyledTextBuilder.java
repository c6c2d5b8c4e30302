/*
 * Builds formatted, partly clickable text for an SWT StyledText in two phases. The add methods
 * append to a buffer and record a StyleRange that starts at the buffer length before the append,
 * so each range stays aligned with its characters; applyNow then pushes the text, ranges and
 * per-line indents to the widget. Links, buttons and checkboxes keep a Runnable in the range's
 * data field. The nested listener class, installed once per widget, maps mouse positions to ranges
 * to switch cursors and run those actions. Theme-dependent colors live as widget data and are
 * created along with the listeners.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.ui.EclipseThemeColors;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class StyledTextBuilder {

    /**
     * Wires cursor, click and selection handling onto one StyledText and holds that widget's click
     * state.
     */
    private static final class StyledTextListeners {
        private boolean showingHand;
        private Cursor handCursor;
        private Cursor arrowCursor;

        StyledTextListeners(StyledText styledText, boolean allowCaret) {
            this.styledText = styledText;
            handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
            arrowCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

            // Colors are stored on the widget under the COLOR_ keys, so every builder on the same
            // widget reads the same instances.
            styledText.setData(COLOR_LINK, EclipseThemeColors.getHyperLinkColor());

            if (PlatformUIUtil.isDarkThemeUsed()) {
                styledText.setData(COLOR_GREEN, new Color(Display.getDefault(), 000, 250, 000));
                styledText.setData(COLOR_EMPHASIS, new Color(Display.getDefault(), 219, 198, 000));
                styledText.setData(COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 53, 90, 126));
                styledText.setData(COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 53, 90, 126));
                styledText.setData(COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 255, 255, 255));
            } else {
                styledText.setData(COLOR_GREEN, new Color(Display.getDefault(), 000, 150, 000));
                styledText.setData(COLOR_EMPHASIS, new Color(Display.getDefault(), 219, 198, 000));
                styledText.setData(COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 79, 139, 201));
                styledText.setData(COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 79, 139, 201));
                styledText.setData(COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 255, 255, 255));
            }
            // Only the five colors created above are disposed; the link color and the system
            // cursors are not among them.
            styledText.addDisposeListener(e -> {
                for (String key : new String[] { COLOR_GREEN, COLOR_EMPHASIS, COLOR_BUTTON_BORDER,
                        COLOR_BUTTON_BACKGROUND, COLOR_BUTTON_FOREGROUND }) {
                    Object color = styledText.getData(key);
                    if (color instanceof Color) {
                        ((Color) color).dispose();
                    }
                }
            });
            styledText.setCursor(arrowCursor);

            styledText.addMouseMoveListener(e -> {
                // -1 means the pointer is over no character.
                int offset = getOffsetInText(e.x, e.y);
                if (offset == -1) {
                    if (showingHand) {
                        styledText.setCursor(arrowCursor);
                        showingHand = false;
                    }
                } else {
                    // applyNow sets the text limit to the buffer length, so an offset just past
                    // the last character, e.g. 20 for 20 characters, is pulled back to 19 to name
                    // a real character.
                    if (offset >= styledText.getTextLimit()) {
                        offset = styledText.getTextLimit() - 1;
                    }
                    StyleRange style = styledText.getStyleRangeAtOffset(offset);
                    boolean showHand = style != null && style.data instanceof Runnable;
                    if (showHand != showingHand) {
                        showingHand = showHand;
                        styledText.setCursor(showHand ? handCursor : arrowCursor);
                    }
                }
            });

            styledText.addListener(SWT.MouseDown, e -> {
                int offset = getOffsetInText(e.x, e.y);
                if (offset >= 0) {
                    if (offset >= styledText.getTextLimit()) {
                        offset = styledText.getTextLimit() - 1;
                    }
                    StyleRange style = styledText.getStyleRangeAtOffset(offset);
                    if (style != null && style.data instanceof Runnable) {
                        // Remembers the pressed range; the action waits for a matching release.
                        beingClicked = style;
                    }
                }
            });

            styledText.addListener(SWT.MouseUp, e -> {
                int offset = getOffsetInText(e.x, e.y);
                if (offset >= 0) {
                    if (offset >= styledText.getTextLimit()) {
                        offset = styledText.getTextLimit() - 1;
                    }
                    StyleRange style = styledText.getStyleRangeAtOffset(offset);
                    // Runs only if press and release land on ranges holding the same Runnable
                    // instance, so dragging off a link cancels it. A checkbox's mark and label
                    // share one Runnable and so count as one target.
                    if (beingClicked != null && style != null && beingClicked.data == style.data) {
                        styledText.setCursor(arrowCursor);
                        ((Runnable) style.data).run();
                    }
                    beingClicked = null;
                }
            });

            // Without a caret, every selection attempt is vetoed and collapsed to offset 0.
            if (!allowCaret) {
                styledText.addListener(SWT.Selection, e -> {
                    e.doit = false;
                    styledText.setSelection(0, 0);
                });
            }

        }

        /**
         * Static, so once the private method is found missing, every instance uses the public
         * lookup for the rest of the session.
         */
        private static boolean fallbackToGetOffsetAtLocation;
        private StyleRange beingClicked;
        private StyledText styledText;

        /**
         * Maps a widget-relative point to a character offset, or -1. It tries StyledText's private
         * getOffsetAtPoint through reflection and falls back to the public getOffsetAtLocation,
         * whose IllegalArgumentException off the text becomes -1.
         */
        public int getOffsetInText(int x, int y) {
            int offset;
            try {
                try {
                    if (fallbackToGetOffsetAtLocation) {
                        offset = styledText.getOffsetAtLocation(new Point(x, y));
                    } else {
                        // try the internal StyledText implementation first
                        try {
                            Method method = StyledText.class.getDeclaredMethod("getOffsetAtPoint", Point.class);
                            method.setAccessible(true);
                            offset = (Integer) method.invoke(styledText, new Point(x, y));
                        } catch (NoSuchMethodException e) {
                            // memorize for later and use public method
                            fallbackToGetOffsetAtLocation = true;
                            offset = styledText.getOffsetAtLocation(new Point(x, y));
                        } catch (Exception e) {
                            // Any other reflective failure, such as denied access, yields -1
                            // without switching to the fallback.
                            offset = -1;
                        }
                    }
                } catch (NoSuchMethodError e) {
                    // fallback if internal implementation has changed
                    fallbackToGetOffsetAtLocation = true;
                    offset = styledText.getOffsetAtLocation(new Point(x, y));
                }
            } catch (IllegalArgumentException e) {
                // location is not over any character
                offset = -1;
            }
            return offset;
        }

    }

    private class Indent {
        int horizontal = 0;
    }

    /**
     * Receives the proposed new state; addCheckbox flips only when this returns true, while
     * addCheckboxSolid ignores the result.
     */
    public interface CheckboxChanged {
        boolean changed(boolean newState);
    }

    StringBuffer buffer = new StringBuffer();
    List<StyleRange> ranges = new ArrayList<>();
    /**
     * Counts only the newlines added by addLineBreak and addParagraphBreak; newlines inside text
     * given to the other add methods are not counted.
     */
    int currentLine = 0;
    /**
     * Keyed by the value of currentLine when setLineIndent was called; lines without an entry get
     * zero indent in applyNow.
     */
    Map<Integer, Indent> indents = new HashMap<>();

    private StyledText styledText;

    private boolean showCaret = false;

    static final String COLOR_LINK = "color.link";
    static final String COLOR_EMPHASIS = "color.emphasis";
    static final String COLOR_GREEN = "color.green";
    static final String COLOR_BUTTON_BORDER = "color.button.border";
    static final String COLOR_BUTTON_BACKGROUND = "color.button.background";
    static final String COLOR_BUTTON_FOREGROUND = "color.button.foreground";

    public StyledTextBuilder(StyledText styledText) {
        this(styledText, false);
    }

    /**
     * Listeners are installed only if the widget lacks the builder.listeners marker, so the first
     * builder's caret choice decides whether selection is vetoed. showCaret here still controls
     * the caret in applyNow.
     */
    public StyledTextBuilder(StyledText styledText, boolean showCaret) {
        this.styledText = styledText;
        this.showCaret = showCaret;

        if (styledText.getData("builder.listeners") == null) {
            new StyledTextListeners(styledText, showCaret);
            styledText.setData("builder.listeners", "true");
        }
    }

    public void addHeader(String text) {
        addBold(text);
        addParagraphBreak();
    }

    public void addText(String text) {
        buffer.append(text);
    }

    /**
     * Discards only the buffered content; the widget keeps its text until the next applyNow.
     */
    public void reset() {
        buffer = new StringBuffer();
        ranges.clear();
        indents.clear();
        currentLine = 0;
    }

    public void addGrayText(String text) {
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
        range.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        ranges.add(range);
        buffer.append(text);
    }

    public void addGreenText(String text) {
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
        range.foreground = (Color) styledText.getData(COLOR_GREEN);
        if (!PlatformUIUtil.isDarkThemeUsed()) {
            // on the light theme, render the text bold
            range.fontStyle = SWT.BOLD;
        }
        ranges.add(range);
        buffer.append(text);
    }

    public void addEmphasis(String text) {
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
        range.foreground = (Color) styledText.getData(COLOR_EMPHASIS);
        if (!PlatformUIUtil.isDarkThemeUsed()) {
            // on the light theme, render the text bold
            range.fontStyle = SWT.BOLD;
        }
        ranges.add(range);
        buffer.append(text);
    }

    public void addBold(String text) {
        ranges.add(new StyleRange(buffer.length(), text.length(), null, null, SWT.BOLD));
        buffer.append(text);
    }

    public void addItalics(String text) {
        ranges.add(new StyleRange(buffer.length(), text.length(), null, null, SWT.ITALIC));
        buffer.append(text);
    }

    public void addParagraphBreak() {
        buffer.append("\n\n");
        currentLine += 2;
    }

    public void addLineBreak() {
        buffer.append('\n');
        currentLine += 1;
    }

    /**
     * Applies to the line the next text lands on, the one after the last break; calling it again
     * on the same line keeps the last value.
     */
    public void setLineIndent(int pixels) {
        currentIndent().horizontal = pixels;
    }

    public void addButton(String text, Runnable run) {
        // Two spaces on each side sit inside the bordered range, so "OK" becomes a six-character
        // button.
        text = "  " + text + "  ";
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
        range.borderColor = (Color) styledText.getData(COLOR_BUTTON_BORDER);
        range.background = (Color) styledText.getData(COLOR_BUTTON_BACKGROUND);
        range.foreground = (Color) styledText.getData(COLOR_BUTTON_FOREGROUND);
        range.borderStyle = SWT.BORDER_SOLID;
        range.data = run;
        ranges.add(range);
        buffer.append(text);
    }

    public void addLink(String text, Runnable run) {
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
        range.underline = true;
        range.foreground = (Color) styledText.getData(COLOR_LINK);
        range.data = run;
        ranges.add(range);
        buffer.append(text);
    }

    public void addBoldLink(String text, Runnable run) {
        StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.BOLD);
        range.underline = true;
        range.foreground = (Color) styledText.getData(COLOR_LINK);
        range.data = run;
        ranges.add(range);
        buffer.append(text);
    }

    /**
     * The mark is drawn in the link color when checked and in the widget background, so invisible,
     * when unchecked. A click asks the callback first and flips the state only on true. Example:
     * label "Sync" becomes six characters, the mark range covering one and the label range the
     * next five.
     */
    public void addCheckbox(String text, CheckboxChanged checkboxChanged, boolean checkedDefault) {
        text = "\u2718 " + text;
        int offset = buffer.length();
        // A one-element array lets the lambda change the state it captured.
        boolean[] checkState = new boolean[] { checkedDefault };
        StyleRange range = new StyleRange(offset, 1, null, null, SWT.NORMAL);
        range.borderColor = (Color) styledText.getData(COLOR_BUTTON_BORDER);
        range.foreground = checkState[0] ? (Color) styledText.getData(COLOR_LINK)
                : styledText.getBackground();
        range.borderStyle = SWT.BORDER_SOLID;
        Runnable run = () -> {
            if (checkboxChanged.changed(!checkState[0])) {
                checkState[0] = !checkState[0];
                // A clone is restyled so the recorded range keeps its first colors; only the one
                // character at offset is replaced, which needs the widget to still hold the
                // applied text.
                StyleRange cloned = (StyleRange) range.clone();
                cloned.foreground = checkState[0] ? (Color) styledText.getData(COLOR_LINK)
                        : styledText.getBackground();
                styledText.setStyleRanges(offset, 1, new int[] { offset, 1 }, new StyleRange[] { cloned });
            }
        };
        range.data = run;

        ranges.add(range);

        StyleRange linkRange = new StyleRange(offset + 1, text.length() - 1, null, null, SWT.NORMAL);
        linkRange.data = run;
        ranges.add(linkRange);

        buffer.append(text);
    }

    /**
     * Draws a three-space box filled with the link color when checked. A click always flips the
     * state and repaints before notifying the callback. The label range starts after the box, so
     * it includes the fourth leading space.
     */
    public void addCheckboxSolid(String text, CheckboxChanged checkboxChanged, boolean checkedDefault) {
        text = "    " + text;
        int offset = buffer.length();
        boolean[] checkState = new boolean[] { checkedDefault };
        StyleRange range = new StyleRange(offset, 3, null, null, SWT.NORMAL);
        range.borderColor = (Color) styledText.getData(COLOR_BUTTON_BORDER);
        range.background = checkedDefault ? (Color) styledText.getData(COLOR_LINK) : null;
        range.foreground = (Color) styledText.getData(COLOR_BUTTON_FOREGROUND);
        range.borderStyle = SWT.BORDER_SOLID;
        Runnable run = () -> {
            checkState[0] = !checkState[0];
            StyleRange cloned = (StyleRange) range.clone();
            cloned.background = checkState[0] ? (Color) styledText.getData(COLOR_LINK) : null;
            styledText.setStyleRanges(offset, 3, new int[] { offset, 3 }, new StyleRange[] { cloned });
            checkboxChanged.changed(checkState[0]);
        };
        range.data = run;

        ranges.add(range);

        StyleRange linkRange = new StyleRange(offset + 3, text.length() - 3, null, null, SWT.NORMAL);
        linkRange.data = run;
        ranges.add(linkRange);

        buffer.append(text);
    }

    public void applyNow() {
        if (buffer.length() > 0) {
            styledText.setTextLimit(buffer.length());
        }
        styledText.setText(buffer.toString());
        styledText.setLineSpacing(0);
        styledText.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
        Indent emptyIndent = new Indent();
        for (int line = 0; line <= currentLine; line++) {
            Indent indent = indents.get(line);
            if (indent == null) {
                indent = emptyIndent;
            }
            styledText.setLineIndent(line, 1, indent.horizontal);
            styledText.setLineWrapIndent(line, 1, indent.horizontal);
        }
        if (!showCaret) {
            styledText.setCaret(null);
        }
    }

    public String getText() {
        return buffer.toString();
    }

    public StyledText getStyledText() {
        return styledText;
    }

    private Indent currentIndent() {
        Indent indent = indents.get(currentLine);
        if (indent == null) {
            indent = new Indent();
            indents.put(currentLine, indent);
        }
        return indent;
    }

}
