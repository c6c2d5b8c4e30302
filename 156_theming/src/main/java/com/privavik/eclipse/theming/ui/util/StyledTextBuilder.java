/*
 * Builds rich text for an SWT StyledText by appending strings to a buffer and recording a
 * StyleRange for each styled piece. The range starts at the buffer length at the time of the call.
 * Nothing reaches the widget until applyNow, which sets the text, the ranges and the per-line
 * indents in one pass. Clickable pieces (links, buttons, checkboxes) keep a Runnable in their
 * range's data. A listener set, installed once per widget, turns the cursor into a hand over such
 * ranges and runs the Runnable when a click starts and ends on the same one. Colors are chosen
 * once per widget for the dark or light theme, stored as widget data under the COLOR_ keys, and
 * read back by the add methods.
 */
package com.privavik.eclipse.theming.ui.util;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webicons.styled.EclipseThemeColors;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class StyledTextBuilder {

	/**
	 * Widget data keys under which StyledTextListeners stores the theme colors that the add
	 * methods read.
	 */
	static final String COLOR_LINK = "color.link";

	static final String COLOR_EMPHASIS = "color.emphasis";

	static final String COLOR_GREEN = "color.green";
	
	static final String COLOR_BUTTON_BORDER = "color.button.border";

	static final String COLOR_BUTTON_BACKGROUND = "color.button.background";

	static final String COLOR_BUTTON_FOREGROUND = "color.button.foreground";

	/**
	 * The empty checkSubclass lets StyledText be subclassed, which SWT otherwise rejects.
	 */
	public static class UnstyledStyledText extends StyledText {
		public UnstyledStyledText(Composite parent, int style) {
			super(parent, style);
		}
		
		@Override
		protected void checkSubclass() {
		}
	}

	/**
	 * Holds the per-widget interaction state. The builder creates it only when the widget lacks
	 * its "builder.listeners" marker, so listeners are not stacked.
	 */
	private static final class StyledTextListeners {
		
		/**
		 * Remembers the current cursor so setCursor is called only when the hover state actually
		 * changes.
		 */
		private boolean showingHand;

		private Cursor handCursor;

		private Cursor arrowCursor;

		/**
		 * Static, so once the reflective lookup fails, every widget uses getOffsetAtLocation from
		 * then on.
		 */
		private static boolean fallbackToGetOffsetAtLocation;

		/**
		 * The clickable range under the mouse at MouseDown. MouseUp compares against it and then
		 * clears it.
		 */
		private StyleRange beingClicked;

		private StyledText styledText;
		
		StyledTextListeners(StyledText styledText) {
			this.styledText = styledText;
			this.handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
			this.arrowCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
			styledText.setData(COLOR_LINK, EclipseThemeColors.getHyperLinkColor());
			// The dark theme gets brighter green (0,250,0 versus 0,150,0) and a different button
			// blue. Emphasis and button text colors are the same in both themes.
			if (PlatformUIUtil.isDarkThemeUsed()) {
				styledText.setData(COLOR_GREEN, new Color(Display.getDefault(), 0, 250, 0));
				styledText.setData(COLOR_EMPHASIS, new Color(Display.getDefault(), 0xdb, 0xc6, 0));
				styledText.setData(COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 0x35, 0x5a, 0x7e));
				styledText.setData(COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 0x35, 0x5a, 0x7e));
				styledText.setData(COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 0xff, 0xff, 0xff));
			} else {
				styledText.setData(COLOR_GREEN, new Color(Display.getDefault(), 0, 150, 0));
				styledText.setData(COLOR_EMPHASIS, new Color(Display.getDefault(), 0xdb, 0xc6, 0));
				styledText.setData(COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 0x4f, 0x8b, 0xc9));
				styledText.setData(COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 0x4f, 0x8b, 0xc9));
				styledText.setData(COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 0xff, 0xff, 0xff));
			}
			
			styledText.setCursor(arrowCursor);
			styledText.addMouseMoveListener(e -> {
				int offset = getOffsetInText(e.x, e.y);
				if (offset == -1) {
					if (showingHand) {
						styledText.setCursor(arrowCursor);
						showingHand = false;
					}
				} else {
					// Text limit equals text length after applyNow, so a point past the last
					// character, e.g. offset 10 in a 10-char text, is clamped to 9 before the
					// style lookup.
					if (offset >= styledText.getTextLimit()) {
						offset = styledText.getTextLimit()-1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					boolean showHand = style != null && style.data instanceof Runnable;
					if (showHand != showingHand) {
						showingHand = showHand;
						styledText.setCursor(showHand ? handCursor : arrowCursor);
					}
				}
			});
			styledText.addListener(SWT.MouseDown, event -> {
				int offset = getOffsetInText(event.x, event.y);
				if (offset >= 0) {
					if (offset >= styledText.getTextLimit()) {
						offset = styledText.getTextLimit()-1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					// Only ranges whose data is a Runnable can start a click. Plain styled text is
					// ignored.
					if (style != null && style.data instanceof Runnable) {
						beingClicked = style;
					}
				}
			});
			styledText.addListener(SWT.MouseUp, event -> {
				int offset = getOffsetInText(event.x, event.y);
				if (offset >= 0) {
					if (offset >= styledText.getTextLimit()) {
						offset = styledText.getTextLimit()-1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					// Ranges are compared by their data's identity. A checkbox's box and label
					// share one Runnable, so pressing on one and releasing on the other still
					// fires.
					if (beingClicked != null && style != null && beingClicked.data == style.data) {						
						styledText.setCursor(arrowCursor);
						((Runnable)style.data).run();
					}
					// Cleared after any release over text, so a press that ends elsewhere does not
					// fire later.
					beingClicked = null;
				}
			});
			styledText.addListener(SWT.Selection, event -> {
				// Selection is vetoed and reset so the text behaves like a static label.
				event.doit = false;
				styledText.setSelection(0, 0);
			});
		}
		
		/**
		 * Returns the character offset under the point, or -1. It first calls StyledText's private
		 * getOffsetAtPoint by reflection. NoSuchMethodException or NoSuchMethodError switches
		 * permanently to getOffsetAtLocation, other reflective failures give -1, and
		 * IllegalArgumentException means no character is under the point.
		 */
		public int getOffsetInText(int x, int y) {
			int offset;

			try {
				try {
					if (fallbackToGetOffsetAtLocation) {
						offset = styledText.getOffsetAtLocation(new Point(x, y));
					} else {
						try {
							Method offsetAtPoint = StyledText.class.getDeclaredMethod("getOffsetAtPoint", Point.class);
							offsetAtPoint.setAccessible(true);
							offset = (Integer) offsetAtPoint.invoke(styledText, new Point(x, y));
						} catch (NoSuchMethodException e) {
							fallbackToGetOffsetAtLocation = true;
							offset = styledText.getOffsetAtLocation(new Point(x, y));
						} catch (Exception e) {
							offset = -1;
						}
					}
				} catch (NoSuchMethodError e) {
					fallbackToGetOffsetAtLocation = true;
					offset = styledText.getOffsetAtLocation(new Point(x, y));
				}
			} catch (IllegalArgumentException e) {
				// location is not over any character, so it is no link
				offset = -1;
			}

			return offset;
		}


	}

	/**
	 * Pixel indent for one line, kept in indents keyed by line number.
	 */
	private class Indent {
		int horizontal = 0;
	}

	/**
	 * Ranges are recorded at the buffer's length when added, so each covers exactly the text
	 * appended right after it.
	 */
	StringBuffer buffer = new StringBuffer();
	List<StyleRange> ranges = new ArrayList<StyleRange>();
	/**
	 * Advanced only by addLineBreak and addParagraphBreak. Newlines inside strings passed to other
	 * add methods are not counted.
	 */
	int currentLine = 0;
	Map<Integer, Indent> indents = new HashMap<>();
	
	private StyledText styledText;

	public StyledTextBuilder(StyledText styledText) {
		this.styledText = styledText;
		// The marker keeps builders created repeatedly on the same widget from installing the
		// listeners more than once.
		if (styledText.getData("builder.listeners") == null) {
			new StyledTextListeners(styledText);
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
	
	public void addGrayText(String text) {
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NONE);
		range.foreground = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		ranges.add(range);
		buffer.append(text);
	}

	public void addGreenText(String text) {
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NONE);
		range.foreground = (Color) styledText.getData(COLOR_GREEN);
		// Bold is added only in the light theme. The dark theme relies on color alone.
		if (!PlatformUIUtil.isDarkThemeUsed()) {
			range.fontStyle = SWT.BOLD;
		}
		ranges.add(range);
		buffer.append(text);
	}

	public void addEmphasis(String text) {
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NONE);
		range.foreground = (Color) styledText.getData(COLOR_EMPHASIS);
		if (!PlatformUIUtil.isDarkThemeUsed()) {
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
		// Two newlines end the line and leave one empty line, so the line count grows by 2.
		currentLine+=2;
	}

	public void addLineBreak() {
		buffer.append('\n');
		currentLine++;
	}

	/**
	 * Sets the indent for the line currently being built, which is the one after the last break.
	 * applyNow uses it for both the first-line and wrap indent.
	 */
	public void setLineIndent(int pixels) {
		currentIndent().horizontal = pixels;
	}

	public void addButton(String text, Runnable run) {
		// The label is padded by two spaces on each side so the border box has margin, e.g. "OK"
		// becomes a 6-char range.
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
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NONE);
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

	public static interface CheckboxChanged {
		boolean changed(boolean newValue);
	}

	/**
	 * The ✘ glyph gets a bordered 1-char range, drawn in link color when checked and in the widget
	 * background (invisible) when not. The label range shares the same Runnable, and the callback
	 * receives the proposed new value. State and glyph change only if it returns true.
	 */
	public void addCheckbox(String text, CheckboxChanged checkboxChanged, boolean checkedDefault) {
		text = "\u2718 " + text;
		int offset = buffer.length();
		// A one-element array lets the lambda flip the state it captures.
		boolean[] checkState = new boolean[] { checkedDefault };
		StyleRange range = new StyleRange(offset, 1, null, null, SWT.NORMAL);
		range.borderColor = (Color) styledText.getData(COLOR_BUTTON_BORDER);
		range.foreground = checkState[0] ? (Color) styledText.getData(COLOR_LINK) : styledText.getBackground();
		range.borderStyle = SWT.BORDER_SOLID;
		Runnable run = () -> {
			if (checkboxChanged.changed(!checkState[0])) {
				checkState[0] = !checkState[0];
				// The clone keeps the border of the original range. setStyleRanges replaces
				// styling for just the glyph's single character.
				StyleRange cloned = (StyleRange) range.clone();
				cloned.foreground = checkState[0] ? (Color) styledText.getData(COLOR_LINK) : styledText.getBackground();
				styledText.setStyleRanges(offset, 1, new int[] { offset, 1 }, new StyleRange[] { cloned });
			}
		};
		range.data = run;
		ranges.add(range);
		StyleRange linkRange = new StyleRange(offset + 1, text.length() - 1, null, null, SWT.NONE);
		linkRange.data = run;
		ranges.add(linkRange);
		buffer.append(text);
	}

	/**
	 * Four spaces are prepended. The first 3 form a bordered box filled with link color when
	 * checked, and the label range covers the 4th space plus the text. Clicking always toggles and
	 * restyles first and then notifies the callback, whose return value is ignored.
	 */
	public void addCheckboxSolid(String text, CheckboxChanged checkboxChanged, boolean checkedDefault) {
		text = "    " + text;
		int offset = buffer.length();
		boolean[] checkState = new boolean[] { checkedDefault };
		StyleRange range = new StyleRange(offset, 3, null, null, SWT.NONE);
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
		StyleRange linkRange = new StyleRange(offset + 3, text.length() - 3, null, null, SWT.NONE);
		linkRange.data = run;
		ranges.add(linkRange);
		buffer.append(text);
	}

	public void applyNow() {
		// The limit equals the text length, which the listeners use to clamp offsets.
		styledText.setTextLimit(buffer.length());
		styledText.setText(buffer.toString());
		styledText.setLineSpacing(0);
		styledText.setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
		// initialize default indents
		Indent emptyIndent = new Indent();
		for (int line = 0; line <= currentLine; line++) {
			Indent indent = indents.get(line);
			if (indent == null) {
				indent = emptyIndent;
			}
			styledText.setLineIndent(line, 1, indent.horizontal);
			styledText.setLineWrapIndent(line, 1, indent.horizontal);
		}

		// Removing the caret keeps the text looking non-editable.
		styledText.setCaret(null);
	}

	public String getText() {
		return buffer.toString();
	}

	/**
	 * Creates and stores an indent entry on first use for the current line.
	 */
	private Indent currentIndent() {
		Indent indent = indents.get(currentLine);
		if (indent == null) {
			indent = new Indent();
			indents.put(currentLine, indent);
		}
		return indent;
	}

}
