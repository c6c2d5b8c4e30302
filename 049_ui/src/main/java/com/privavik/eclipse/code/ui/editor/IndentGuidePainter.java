package com.privavik.eclipse.code.ui.editor;

import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a dotted vertical guide at each indentation stop (every tab-width columns) inside the
 * leading whitespace of the visible lines.
 */
public class IndentGuidePainter implements IPainter, PaintListener {

	private final ITextViewer viewer;
	private boolean active;

	public IndentGuidePainter(ITextViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void paint(int reason) {
		StyledText text = viewer.getTextWidget();
		if (text == null || text.isDisposed())
			return;
		if (!active) {
			active = true;
			text.addPaintListener(this);
		}
		text.redraw();
	}

	@Override
	public void paintControl(PaintEvent event) {
		StyledText text = viewer.getTextWidget();
		int tabSize = Math.max(1, text.getTabs());
		int firstLine = text.getLineIndex(event.y);
		int lastLine = text.getLineIndex(event.y + event.height - 1);
		event.gc.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		event.gc.setLineStyle(SWT.LINE_DOT);
		for (int line = firstLine; line <= lastLine; line++) {
			String content = text.getLine(line);
			int lineOffset = text.getOffsetAtLine(line);
			int lineHeight = text.getLineHeight(lineOffset);
			int column = 0;
			for (int i = 0; i < content.length(); i++) {
				char c = content.charAt(i);
				if (c != ' ' && c != '\t')
					break;
				if (column > 0 && column % tabSize == 0) {
					Point location = text.getLocationAtOffset(lineOffset + i);
					event.gc.drawLine(location.x, location.y, location.x, location.y + lineHeight - 1);
				}
				column = c == '\t' ? (column / tabSize + 1) * tabSize : column + 1;
			}
		}
	}

	@Override
	public void deactivate(boolean redraw) {
		StyledText text = viewer.getTextWidget();
		if (active && text != null && !text.isDisposed()) {
			text.removePaintListener(this);
			if (redraw)
				text.redraw();
		}
		active = false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void setPositionManager(IPaintPositionManager manager) {
	}
}
