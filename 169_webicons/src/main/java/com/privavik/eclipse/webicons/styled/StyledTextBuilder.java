/*
 * Builds read-only formatted content for an SWT StyledText. Callers append pieces such as plain,
 * bold, italic, emphasis, link and button text; each piece goes into a buffer with a StyleRange at
 * the matching offset, and indents are recorded per line. applyNow then pushes the text, ranges
 * and indents to the widget in one pass. The first builder on a widget installs one
 * StyledTextListeners, which stores theme colors in the widget's data, swaps the cursor over
 * clickable ranges and runs a range's Runnable on a completed click. The same listeners also
 * cancel selection and dispose the created colors.
 */
package com.privavik.eclipse.webicons.styled;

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

	static final String COLOR_LINK = "color.link";
	static final String COLOR_EMPHASIS = "color.emphasis";
	static final String COLOR_BUTTON_BORDER = "color.button.border";
	static final String COLOR_BUTTON_BACKGROUND = "color.button.background";
	static final String COLOR_BUTTON_FOREGROUND = "color.button.foreground";

	/**
	 * Per-widget mouse, selection and dispose handling. The builder's constructor marks the widget
	 * so that only one instance is created for it.
	 */
	private static final class StyledTextListeners {
		/**
		 * Mirrors the cursor currently shown, so setCursor is called only when the hand/arrow
		 * state actually changes.
		 */
		private boolean showingHand;
		private Cursor handCursor;
		private Cursor arrowCursor;

		private static boolean fallbackToGetOffsetAtLocation;

		/**
		 * The clickable range under the last mouse-down; mouse-up compares against it to decide
		 * whether the click completed.
		 */
		private StyleRange beingClicked;
		private StyledText styledText;
		
		StyledTextListeners(StyledText styledText) {
			this.styledText = styledText;
			handCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
			arrowCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

			styledText.setData(StyledTextBuilder.COLOR_LINK, EclipseThemeColors.getHyperLinkColor());

			// Emphasis is the same yellow in both themes; only the button colors flip between
			// light-on-dark and dark-on-light.
			if(PlatformUIUtil.isDarkThemeUsed()) {
				styledText.setData(StyledTextBuilder.COLOR_EMPHASIS, new Color(Display.getDefault(), 219, 198, 0));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 190, 190, 190));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 50, 50, 50));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 255, 255, 255));
			} else {
				styledText.setData(StyledTextBuilder.COLOR_EMPHASIS, new Color(Display.getDefault(), 219, 198, 0));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_BORDER, new Color(Display.getDefault(), 60, 60, 60));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_BACKGROUND, new Color(Display.getDefault(), 240, 240, 240));
				styledText.setData(StyledTextBuilder.COLOR_BUTTON_FOREGROUND, new Color(Display.getDefault(), 0, 0, 0));
			}
			// Disposes only the four colors allocated above, reading them back from the widget
			// data when it is disposed.
			styledText.addListener(SWT.Dispose, event -> {
				((Color) styledText.getData(StyledTextBuilder.COLOR_EMPHASIS)).dispose();
				((Color) styledText.getData(StyledTextBuilder.COLOR_BUTTON_BORDER)).dispose();
				((Color) styledText.getData(StyledTextBuilder.COLOR_BUTTON_BACKGROUND)).dispose();
				((Color) styledText.getData(StyledTextBuilder.COLOR_BUTTON_FOREGROUND)).dispose();
			});
			
			styledText.setCursor(arrowCursor);
			styledText.addMouseMoveListener(e -> {
				int offset = getOffsetInText(e.x, e.y);
				if (offset == -1) {
					if (showingHand) {
						styledText.setCursor(arrowCursor);
						showingHand = false;
					}
				} else {
					// applyNow sets the text limit to max(1, length), so an offset just past the
					// end is clamped to the last character. For example, with 10 characters offset
					// 10 becomes 9.
					if (offset >= styledText.getTextLimit()) {
						offset = styledText.getTextLimit() - 1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					// A range counts as clickable exactly when its data is a Runnable, which is
					// what addButton and addLink set.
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
						offset = styledText.getTextLimit() - 1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					if (style != null && style.data instanceof Runnable) {
						beingClicked = style;
					}
				}
			});
			
			styledText.addListener(SWT.MouseUp, event -> {
				int offset = getOffsetInText(event.x, event.y);
				if (offset >= 0) {
					if (offset >= styledText.getTextLimit()) {
						offset = styledText.getTextLimit() - 1;
					}
					StyleRange style = styledText.getStyleRangeAtOffset(offset);
					// Runs only if the release lands on a range carrying the same Runnable object
					// as the press, so dragging off a link before releasing does nothing.
					if (beingClicked != null && style != null && beingClicked.data == style.data) {
						styledText.setCursor(arrowCursor);
						((Runnable) style.data).run();
					}
					beingClicked = null;
				}
			});
			
			// Vetoes and collapses any selection, keeping the content non-selectable.
			styledText.addListener(SWT.Selection, event -> {
				event.doit = false;
				styledText.setSelection(0, 0);
			});
		}
		
		/** Returns the text offset at the given point, or -1 if there is no character there. */
		public int getOffsetInText(int x, int y) {
			int offset;
			// SWT throws IllegalArgumentException when no character lies at the point; that case
			// is turned into -1.
			try {
				fallbackToGetOffsetAtLocation = true;
				offset = styledText.getOffsetAtLocation(new Point(x, y));
			} catch (IllegalArgumentException e) {
				offset = -1;
			}
			return offset;
		}

	}

	/**
	 * Pixel indent applied to both the first and wrapped rows of one line.
	 */
	private class Indent {
		int horizontal = 0;
	}

	/**
	 * Each range's start is the buffer length at append time, so ranges line up with the text as
	 * it is built.
	 */
	StringBuffer buffer = new StringBuffer();
	List<StyleRange> ranges = new ArrayList<>();
	/**
	 * Counts only newlines added by addLineBreak and addParagraphBreak; newlines inside text
	 * passed to the add methods are not counted.
	 */
	int currentLine = 0;
	Map<Integer, Indent> indents = new HashMap<>();

	private StyledText styledText;

	public StyledTextBuilder(final StyledText styledText) {
		this.styledText = styledText;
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
		// Null colors in the constructor are replaced by the widget's own foreground and font.
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
		range.foreground = styledText.getForeground();
		range.font = styledText.getFont();
		ranges.add(range);
		buffer.append(text);
	}

	public void addEmphasis(String text) {
		StyleRange range = new StyleRange(buffer.length(), text.length(), null, null, SWT.NORMAL);
		range.foreground = (Color) styledText.getData(COLOR_EMPHASIS);

		// In the light theme, emphasis is also bolded.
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
		currentLine += 2;
	}

	public void addLineBreak() {
		buffer.append('\n');
		currentLine += 1;
	}

	public void setLineIndent(int pixels) {
		// Applies to the line currently being built; a later call on the same line overwrites the
		// value.
		currentIndent().horizontal = pixels;
	}

	public void addButton(String text, Runnable run) {
		// The padding lies inside the bordered range, so "OK" produces a 6-character button.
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

	public void applyNow() {
		// Keeping the limit at least 1 means the listeners' clamp never yields a negative offset,
		// even for empty text.
		styledText.setTextLimit(Math.max(1, buffer.length()));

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
		// Removes the caret, since the content is display-only.
		styledText.setCaret(null);
	}

	public String getText() {
		return buffer.toString();
	}

	/**
	 * Creates the indent entry for the current line on first use, so only lines given an indent
	 * appear in the map.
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
