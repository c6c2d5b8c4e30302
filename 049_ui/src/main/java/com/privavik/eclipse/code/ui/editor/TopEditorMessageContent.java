/*
 * Shows a one-line message with clickable options above an editor and reports the chosen option
 * through a CompletableFuture. createControl puts the message into a StyledText in a smaller
 * italic font, with one starred span in bold italic, followed by each option as an underlined
 * link. A mouse click on a link completes the future with that option's text and disposes this
 * content. Every font created here is disposed together with the text widget.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class TopEditorMessageContent extends AbstractTopEditorContent {
	private String message;
	private String[] options;
	/**
	 * Completed only by a click on one of the option links.
	 */
	private CompletableFuture<String> future;
	private int timeout;

	public TopEditorMessageContent(String message, String[] options, CompletableFuture<String> future, int timeout) {
		super();
		this.message = message;
		this.options = options;
		this.future = future;
		this.timeout = timeout;
	}

	@Override
	void createControl(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 0).applyTo(control);

		StyledText styledText = new StyledText(control, SWT.NONE);
		FontData fd = styledText.getFont().getFontData()[0];

		GridDataFactory.fillDefaults().grab(false, true).align(SWT.LEFT, SWT.CENTER).applyTo(styledText);
	    List<StyleRange> styleRanges = new ArrayList<StyleRange>();
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText.setData("skip.css.background", "true");
		}
		// Only the first pair of '*' markers counts, and a marker at index 0 is ignored because
		// the check is > 0. For "Save *now* please" (loc1 5, loc2 9) the text becomes "Save now
		// please", with italic 0-5, bold italic 5-8 and italic 8-15.
		int loc1 = message.indexOf('*');
		boolean foundBold = false;
		if (loc1 > 0) {
			int loc2 = message.indexOf('*', loc1+1);
			if (loc2 > 0) {
				message = message.substring(0, loc1) + message.substring(loc1+1,loc2) + message.substring(loc2+1);
				foundBold = true;
				StyleRange styleRange = new StyleRange();
				styleRange.start = 0;
				styleRange.length = loc1;
				styleRange.font = new Font(control.getDisplay(), fd.getName(), fd.getHeight() - 1, SWT.ITALIC);
				styleRanges.add(styleRange);
				
				styleRange = new StyleRange();
				styleRange.start = loc1;
				styleRange.length = loc2 - loc1 - 1;
				styleRange.font = new Font(control.getDisplay(), fd.getName(), fd.getHeight() - 1, SWT.BOLD | SWT.ITALIC);
				styleRanges.add(styleRange);

				// both markers are removed, so the rest starts one character before the second marker
				styleRange = new StyleRange();
				styleRange.start = loc2 - 1;
				styleRange.length = message.length() - loc2 + 1;
				styleRange.font = new Font(control.getDisplay(), fd.getName(), fd.getHeight() - 1, SWT.ITALIC);
				styleRanges.add(styleRange);
			}
		}
		if (!foundBold){
			StyleRange styleRange = new StyleRange();
			styleRange.start = 0;
			styleRange.length = message.length();
			styleRange.font = new Font(control.getDisplay(), fd.getName(), fd.getHeight() - 1, SWT.ITALIC);
			styleRanges.add(styleRange);
		}
		// Each option is preceded by a space, and start points past that space, so the first link
		// begins at message.length() + 1.
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		Font actionFont = new Font(control.getDisplay(), fd.getName(), fd.getHeight() - 1, SWT.NORMAL);
		int start = message.length() + 1;
		for (int i = 0; i < options.length; i++) {
			String text = options[i];
			sb.append(" ");
			sb.append(text);
			StyleRange styleRange = createLinkStyleRange(start, text);
			styleRange.data = text;
			styleRange.font = actionFont;
			styleRanges.add(styleRange);
			start = sb.toString().length() + 1;
		}
		styledText.setText(sb.toString());
		// setStyleRanges needs ranges in ascending, non-overlapping order, and the build order
		// above gives that order.
		styledText.setStyleRanges(styleRanges.stream().toArray(StyleRange[]::new));
		// actionFont is shared by every link range, so the isDisposed check keeps it from being
		// disposed twice.
		styledText.addDisposeListener(ev -> {
			for (StyleRange range : styleRanges) {
				if (range.font != null && !range.font.isDisposed()) {
					range.font.dispose();
				}
			}
		});
		// getOffsetAtLocation and getStyleRangeAtOffset throw IllegalArgumentException where there
		// is no character. A click there leaves offset at -1 or style1 null and does nothing.
		styledText.addListener(SWT.MouseDown, event -> {
			int offset = -1;
			try {
				offset = styledText.getOffsetAtLocation(new Point(event.x, event.y));
			} catch (IllegalArgumentException e) {
				// we are not a line
			}
			if (offset != -1) {
				StyleRange style1 = null;
				try {
					style1 = styledText.getStyleRangeAtOffset(offset);
				} catch (IllegalArgumentException e) {
					// we are not a line
				}
				// Only link ranges carry an option string in data, so clicks on message text are
				// ignored.
				if (style1 != null && style1.underline && style1.underlineStyle == SWT.UNDERLINE_LINK) {
					if (style1.data instanceof String) {
						String option = (String) style1.data;
						future.complete(option);
						dispose();
					}
				}
			}
		});
	}

	private StyleRange createLinkStyleRange(int start, String text) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = text.length();
		styleRange.underline = true;
		styleRange.underlineStyle = SWT.UNDERLINE_LINK;
		styleRange.foreground = Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND); // to change default color
		return styleRange;
	}

	@Override
	int getTimeOut() {
		return timeout;
	}

}
