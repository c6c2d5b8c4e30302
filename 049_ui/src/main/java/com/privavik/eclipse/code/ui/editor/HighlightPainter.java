package com.privavik.eclipse.code.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IPaintPositionManager;
import org.eclipse.jface.text.IPainter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a box around each highlighted region of the editor text (matching brackets, snippet
 * placeholders). The box color comes from the subclass; setHighlights replaces the regions and
 * repaints.
 */
public abstract class HighlightPainter implements IPainter, PaintListener {

	private final ISourceViewer viewer;
	private List<Region> highlights = new ArrayList<>();
	private Color borderColor;
	private boolean active;

	/**
	 * Paints on the viewer's text widget; the editor owns the painter and disposes it.
	 */
	public HighlightPainter(ISourceViewer viewer, CodeEditor editor) {
		this.viewer = viewer;
	}

	/**
	 * The color of the boxes; created once, disposed with the painter.
	 */
	protected abstract Color createBorderColor();

	public void setHighlights(List<Region> regions) {
		highlights = regions != null ? regions : new ArrayList<>();
		StyledText text = viewer.getTextWidget();
		if (text != null && !text.isDisposed())
			text.redraw();
	}

	@Override
	public void paint(int reason) {
		StyledText text = viewer.getTextWidget();
		if (!active && text != null && !text.isDisposed()) {
			active = true;
			text.addPaintListener(this);
			text.redraw();
		}
	}

	@Override
	public void paintControl(PaintEvent event) {
		StyledText text = viewer.getTextWidget();
		if (highlights.isEmpty() || text == null || text.isDisposed())
			return;
		if (borderColor == null)
			borderColor = createBorderColor();
		event.gc.setForeground(borderColor);
		for (Region region : highlights) {
			IRegion widgetRegion = toWidgetRegion(region);
			if (widgetRegion == null || widgetRegion.getLength() <= 0
					|| widgetRegion.getOffset() + widgetRegion.getLength() > text.getCharCount())
				continue;
			Rectangle bounds = text.getTextBounds(widgetRegion.getOffset(),
					widgetRegion.getOffset() + widgetRegion.getLength() - 1);
			event.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		}
	}

	private IRegion toWidgetRegion(IRegion region) {
		if (viewer instanceof ITextViewerExtension5)
			return ((ITextViewerExtension5) viewer).modelRange2WidgetRange(region);
		return region;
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
		if (borderColor != null)
			borderColor.dispose();
		borderColor = null;
	}

	@Override
	public void setPositionManager(IPaintPositionManager manager) {
	}
}
