// Stand-in for the PDE tools outline canvas (served by no registry): the base of a canvas that paints a scaled
// picture of a text editor into an image buffer and marks the editor's visible area on it.
package net.jeeeyul.pdetools.crazyoutline;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class CrazyCanvas extends Canvas
		implements IDocumentListener, IAnnotationModelListener, IPropertyChangeListener {

	/** Rectangle arithmetic. */
	public static class Geometry {
		/** Every field multiplied by the scale, e.g. (0, 100, 50, 40) at 0.2 gives (0, 20, 10, 8). */
		public Rectangle getScaled(Rectangle rect, float scale) {
			return new Rectangle((int) (rect.x * scale), (int) (rect.y * scale), (int) (rect.width * scale),
					(int) (rect.height * scale));
		}
	}

	protected final Geometry swt = new Geometry();

	protected final StyledText textWidget;
	protected final IDocument document;
	protected final ProjectionAnnotationModel pam;

	/** The scaled picture of the whole text; null or disposed until painted. */
	protected Image buffer;
	protected float scale = 1f;
	protected Transform transform;

	private TextLayout textLayout;
	/** The editor's visible area in editor pixels (x, top pixel, width, height); null until computed. */
	private Rectangle selection;

	public CrazyCanvas(Composite parent, StyledText textWidget, IDocument document, ProjectionAnnotationModel pam,
			int style) {
		super(parent, style);
		this.textWidget = textWidget;
		this.document = document;
		this.pam = pam;
		addListener(SWT.Dispose, event -> handleDispose());
		hook();
		initialize();
	}

	/** Adds the listeners the canvas needs (document, annotations, paint, editor scrolling). */
	protected abstract void hook();

	/** Called once after {@link #hook()}, when the canvas is set up. */
	protected abstract void initialize();

	protected abstract void prepareBuffer();

	protected abstract float computeScale(Rectangle viewBounds, Rectangle textBounds);

	protected abstract void drawText(GC gc);

	protected abstract void drawSelection(GC gc);

	protected void onPaint(Event event) {
		drawText(event.gc);
		drawSelection(event.gc);
	}

	public boolean isBufferReady() {
		return buffer != null && !buffer.isDisposed();
	}

	public float getScale() {
		return scale;
	}

	public Rectangle getSelection() {
		return selection;
	}

	/**
	 * Reads the editor's visible area into the selection; with redraw the canvas is painted again.
	 */
	protected void computeSelection(boolean redraw) {
		if (textWidget == null || textWidget.isDisposed())
			return;
		Rectangle area = textWidget.getClientArea();
		selection = new Rectangle(textWidget.getHorizontalPixel(), textWidget.getTopPixel(), area.width, area.height);
		if (redraw)
			redraw();
	}

	/**
	 * Sets the marked area (editor pixels); with revealInEditor the editor scrolls so that this area is the
	 * one it shows, and its vertical bar's listeners hear of it as of a scroll by the user.
	 */
	public void setSelection(Rectangle selection, boolean revealInEditor) {
		this.selection = selection;
		if (revealInEditor && textWidget != null && !textWidget.isDisposed()) {
			int top = textWidget.getTopPixel();
			textWidget.setTopPixel(Math.max(0, selection.y));
			if (textWidget.getTopPixel() != top && textWidget.getVerticalBar() != null) {
				Event event = new Event();
				event.widget = textWidget.getVerticalBar();
				textWidget.getVerticalBar().notifyListeners(SWT.Selection, event);
			}
		}
		redraw();
	}

	/** Forgets the marked area so the next paint reads it from the editor again. */
	public void invalidateSelection() {
		selection = null;
		if (!isDisposed())
			redraw();
	}

	/** Drops the buffer so the next paint draws the text again. */
	public void invalidate() {
		if (buffer != null && !buffer.isDisposed())
			buffer.dispose();
		buffer = null;
		invalidateSelection();
	}

	protected Transform getSharedTransform() {
		if (transform == null || transform.isDisposed())
			transform = new Transform(getDisplay());
		return transform;
	}

	protected TextLayout getSharedTextLayout() {
		if (textLayout == null || textLayout.isDisposed())
			textLayout = new TextLayout(getDisplay());
		return textLayout;
	}

	/** A changed setting (colours, transparency) shows at the next paint. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (!isDisposed())
			getDisplay().asyncExec(() -> {
				if (!isDisposed())
					redraw();
			});
	}

	protected void handleDispose() {
		if (document != null)
			document.removeDocumentListener(this);
		if (pam != null)
			pam.removeAnnotationModelListener(this);
		if (buffer != null && !buffer.isDisposed())
			buffer.dispose();
		if (transform != null && !transform.isDisposed())
			transform.dispose();
		if (textLayout != null && !textLayout.isDisposed())
			textLayout.dispose();
	}
}
