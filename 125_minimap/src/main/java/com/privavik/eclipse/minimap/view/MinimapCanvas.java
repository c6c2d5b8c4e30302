/*
 * Renders the editor's text at a fixed 0.2 scale into an offscreen image and paints it on a canvas
 * with its own vertical scrollbar. Outside the band that maps to the editor's current selection
 * rectangle, it lays a translucent fog over the image. prepareBuffer draws every line. Document
 * and folding events schedule partial repaints on the UI thread through redrawLine or
 * redrawFromLine, which repaint a clipped band and resize the image when the text height changes.
 * The offset field holds the vertical shift at which the image is painted, and the editor's
 * scrollbar, the minimap's scrollbar and resizes keep it in step. In dark mode, dark foreground
 * colors are swapped for brightness-inverted copies that are disposed after each line is drawn.
 */
package com.privavik.eclipse.minimap.view;

import com.privavik.eclipse.minimap.PdeToolsPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jeeeyul.pdetools.crazyoutline.CrazyCanvas;
import net.jeeeyul.swtend.ui.HSB;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

@SuppressWarnings({ "restriction", "deprecation" })
public class MinimapCanvas extends CrazyCanvas implements IAnnotationModelListenerExtension {
	// computeScale always returns this value, so the image size depends only on the text and never
	// on the view. For example, 1000 lines of 15 px give 15000 px, drawn as a 3000 px image.
	private static final float SCALE = 0.2f;

	// Vertical position at which the buffer is drawn. Every setter call in this class passes zero
	// or a negative value, which moves the image up so that later lines come into view.
	private int offset;
	private Listener textWidgetVScrollListener;
	// Read once per instance; only the exact string "true" turns on the dark-theme color handling.
	private boolean isDarkTheme = "true".equals(System.getProperty("com.privavik.eclipse.theming.ui.isDark")); //$NON-NLS-1$

	public MinimapCanvas(Composite parent, StyledText textWidget, IDocument document, ProjectionAnnotationModel pam) {
		// V_SCROLL gives the minimap the scrollbar that configureScrolling and the redraw code
		// drive.
		super(parent, textWidget, document, pam, SWT.V_SCROLL | SWT.NO_REDRAW_RESIZE | SWT.DOUBLE_BUFFERED);
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) {
		// Lines are computed before the change, while the event offset is still valid in the old
		// text. The repaint is deferred with asyncExec so it runs after the document and widget
		// have been updated.
		if (isBufferReady()) {
			try {
				final int newLine = computeLineNumber(event.getOffset());
				final int newLines = document.computeNumberOfLines(event.getText());
				final boolean deletedLines = event.getLength() > 0
						? document.getNumberOfLines(event.getOffset(), event.getLength()) > 1 : false;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// An insertion that adds lines, or a deletion spanning more than one line,
						// shifts every later line, so everything from the edit down is repainted.
						// Otherwise only the edited line changes.
						if (newLines > 0 || deletedLines) {
							redrawFromLine(newLine);
						} else {
							redrawLine(newLine);
						}
					}
				});
			} catch (BadLocationException e) {
				// we are out of sync ...
				PdeToolsPlugin.getDefault().log(e);
			}
		}
	}

	@Override
	public void documentChanged(DocumentEvent event) {
		// nothing to do
	}

	public int getOffset() {
		return offset;
	}

	public Rectangle getBufferBounds() {
		return buffer.getBounds();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public void modelChanged(IAnnotationModel model) {
		// nothing to do
	}

	@Override
	public void modelChanged(AnnotationModelEvent event) {
		// When a fold opens or closes, every line below it moves, so the repaint runs from the
		// annotation's visible line to the end.
		if (isBufferReady()) {
			IAnnotationModel model = event.getAnnotationModel();
			for (final Annotation annotation : event.getChangedAnnotations()) {
				Position position = model.getPosition(annotation);
				try {
					final int initStartLine = computeLineNumber(position.getOffset());
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							redrawFromLine(initStartLine);
						}
					});
				} catch (BadLocationException e) {
					// we are out of sync ...
					PdeToolsPlugin.getDefault().log(e);
				}
				// Only the first changed annotation is used, so each event schedules at most one
				// repaint.
				break;
			}
		}
	}

	@Override
	protected void handleDispose() {
		// The editor widget may already be gone, so its scrollbar is touched only while it is
		// alive.
		if (textWidget != null && !textWidget.isDisposed()) {
			textWidget.getVerticalBar().removeListener(SWT.Selection, textWidgetVScrollListener);
		}

		super.handleDispose();
	}

	@Override
	protected void initialize() {
		configureScrolling();
		new MinimapDragger(this);
	}

	@Override
	protected void drawSelection(GC gc) {
		// The selection is computed lazily when it is missing or empty. It is then scaled into
		// minimap pixels, shifted by the scroll offset and stretched to full width. For example,
		// editor y=500 and h=400 at 0.2 give y=100 and h=80, and an offset of -40 moves y to 60.
		if (getSelection() == null || (getSelection().width == 0 && getSelection().height == 0)) {
			computeSelection(false);
		}
		Rectangle clientArea = getClientArea();
		Rectangle box = swt.getScaled(getSelection(), getScale());
		box.x = 0;
		box.y += getOffset();
		box.width = getClientArea().width;

		// Keeps the band from reaching past the bottom of the client area.
		if (box.y + box.height >= clientArea.height) {
			box.height = clientArea.height - box.y;
		}

		// The clip is the client area minus the band, so the fog covers everything except the
		// visible-area band.
		Region region = new Region(getDisplay());
		region.add(clientArea);
		region.subtract(box);

		gc.setClipping(region);

		IPreferenceStore store = PdeToolsPlugin.getPDEToolPreferenceStore();
		HSB fogHSB = HSB.deserialize(store.getString("crazy-fog-color"));
		Color fogColor = new Color(getDisplay(), fogHSB.toRGB());
		gc.setBackground(fogColor);
		gc.setAlpha(store.getInt("crazy-fog-transparency"));
		gc.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);

		// Color and region are created on every paint, so they are disposed here. The clip is then
		// reset so later drawing is not confined to the fog region.
		fogColor.dispose();
		gc.setClipping(clientArea);
		region.dispose();
	}

	@Override
	protected void drawText(GC gc) {
		// Builds the buffer on first use and paints it shifted by the current offset.
		if (!isBufferReady()) {
			prepareBuffer();
		}
		gc.drawImage(buffer, 0, offset);
		setBackground(textWidget.getBackground());
	}

	@Override
	protected void hook() {
		// The document listener feeds documentAboutToBeChanged, and the projection-model listener
		// feeds modelChanged(AnnotationModelEvent).
		document.addDocumentListener(this);
		if (pam != null) {
			pam.addAnnotationModelListener(this);
		}
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				onPaint(event);
			}
		});

		// Editor scrolling moves the minimap offset and forces the fog band to be recomputed.
		textWidgetVScrollListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateOffset();
				invalidateSelection();
			}
		};
		textWidget.getVerticalBar().addListener(SWT.Selection, textWidgetVScrollListener);
		PdeToolsPlugin.getPDEToolPreferenceStore().addPropertyChangeListener(this);
	}

	@Override
	protected float computeScale(Rectangle viewBounds, Rectangle textBounds) {
		return SCALE;
	}

	@Override
	protected void prepareBuffer() {
		// The old image is disposed before it is replaced.
		if (buffer != null && !buffer.isDisposed()) {
			buffer.dispose();
		}

		Rectangle bounds = getClientArea();
		scale = SCALE;

		// The image is at least as tall as the view. For example, 200 lines × 15 px × 0.2 = 600 px
		// in an 800 px view gives an 800 px image and a disabled scrollbar. With 1000 lines the
		// image is 3000 px and the scrollbar maximum is 2200.
		int height = (int) (textWidget.getLineCount() * textWidget.getLineHeight() * getScale());
		if (height < bounds.height) {
			height = bounds.height;
			getVerticalBar().setEnabled(false);
			getVerticalBar().setMaximum(1);
		} else {
			getVerticalBar().setEnabled(true);
			getVerticalBar().setMaximum(height - bounds.height);
		}

		ScrollBar editorVBar = textWidget.getVerticalBar();
		int maxEditor = editorVBar.getMaximum() - editorVBar.getThumb();
		int maxMinimap = getVerticalBar().getMaximum();
		// Maps the editor's top pixel onto the minimap range; 1d keeps the product in double. For
		// example, topPixel 6000, editor range 12000 and minimap maximum 2200 give 1100, so the
		// offset becomes -1100.
		if (maxMinimap > 0 && maxEditor > 0) {
			int deltaScroll = (int) ((textWidget.getTopPixel() * 1d * maxMinimap) / maxEditor);
			ScrollBar verticalScroll = getVerticalBar();
			if (verticalScroll.isEnabled()) {
				verticalScroll.setSelection(deltaScroll);
			}
			if (height > getClientArea().height) {
				setOffset(-deltaScroll);
			}
		}

		buffer = new Image(getDisplay(), bounds.width, height);
		Transform transform = getSharedTransform();
		transform.identity();
		// Text is laid out in editor pixels, and this transform shrinks it into the image.
		transform.scale(getScale(), getScale());

		GC gc = new GC(buffer);
		gc.setBackground(textWidget.getBackground());
		gc.fillRectangle(0, 0, bounds.width, height);
		if (this.isDarkTheme) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		}
		gc.setTransform(transform);
		TextLayout layout = getSharedTextLayout();
		layout.setFont(textWidget.getFont());
		layout.setSpacing(textWidget.getLineSpacing());
		layout.setTabs(textWidget.getTabStops());

		// The view width expressed in editor pixels: a 100 px view allows 500 px of text per line
		// before truncation.
		int width = (int) (getClientArea().width * 1f / getScale());
		int maxLineLength = -1;
		for (int l = 0, lineCount = textWidget.getLineCount(); l < lineCount; l++) {
			int start = textWidget.getOffsetAtLine(l);
			int end = start;
			// end is inclusive, as StyledText.getText(start, end) takes it, so it points at the
			// line's last character, including the delimiter. On the last line it points at the
			// document's final character, or at 0 when the document is empty.
			boolean isEndLine = (l == lineCount - 1);
			if (!isEndLine) {
				end = textWidget.getOffsetAtLine(l + 1) - 1;
			} else {
				end = textWidget.getCharCount() > 0 ? textWidget.getCharCount() - 1 : 0;
			}
			Point endLocation = textWidget.getLocationAtOffset(end);
			Point startLocation = textWidget.getLocationAtOffset(start);
			if (endLocation.x - startLocation.x > width) {
				// The character budget is measured once, on the first overlong line, and reused
				// for each later one. If it comes back as -1, end falls before start and that line
				// is not drawn.
				if (maxLineLength == -1) {
					maxLineLength = getMaxLineLength(start, end, width);
				}
				end = Math.min(end, start + maxLineLength);
			}
			// Empty lines and whitespace-only lines are skipped and keep the background fill.
			if (start < end) {
				String lineText = textWidget.getText(start, end);
				if (!lineText.trim().isEmpty()) {
					StyleRange[] ranges = textWidget.getStyleRanges(start, end - start);
					layout.setText(lineText);

					List<Color> createdColors = new ArrayList<Color>();
					for (StyleRange each : ranges) {
						// isDark treats a missing background as dark. A missing foreground gets
						// the system color, which is shared and is not disposed. A dark foreground
						// gets a new inverted Color, which is tracked for disposal.
						if (isDarkTheme && isDark(each.background)) {
							if (each.foreground == null) {
								each.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
							} else if (isDark(each.foreground)) {
								each.foreground = getComplementaryColor(each.foreground);
								createdColors.add(each.foreground);
							}
						}
						// Style offsets are document-based and setStyle takes an inclusive end.
						// For example, a range at 110 with length 5 on a line starting at 100 maps
						// to 10..14.
						layout.setStyle(each, each.start - start, each.start - start + each.length - 1);
					}
					// y is in editor pixels, assuming a uniform line height, and the transform
					// scales it down.
					layout.draw(gc, 0, textWidget.getLineHeight() * l);
					for (Color created : createdColors) {
						created.dispose();
					}
				}
			}
		}
		gc.dispose();
	}

	private void redrawLine(int lineNumber) {
		// Repaints the half-open line range [line, line + 1).
		redrawContent(lineNumber, lineNumber + 1);
	}

	private void redrawFromLine(int lineNumber) {
		redrawContent(lineNumber, textWidget.getLineCount());
	}

	// box is in unscaled editor pixels, matching where lines are drawn.
	private void redrawContent(int startLine, int endLine) {
		int width = (int) (getClientArea().width * 1f / getScale());
		int lineHeight = textWidget.getLineHeight();
		Rectangle box = new Rectangle(0, startLine * lineHeight, width, lineHeight * (endLine - startLine));
		int oldHeight = buffer.getBounds().height;
		int lineCount = textWidget.getLineCount();
		// A repaint that runs to the end clears down to the old image bottom, so leftovers of
		// removed lines vanish. For example, a 600 px image (3000 unscaled) with startLine 150 at
		// 15 px gives y 2250 and height 750.
		if (endLine == lineCount) {
			box.height = (int) (oldHeight * 1f / getScale()) - box.y;
			if (box.height < textWidget.getBounds().height) {
				box.height = textWidget.getBounds().height;
			}
		}
		GC gc = null;
		int textHeight = lineCount * lineHeight;
		int scaledHeight = (int) (textHeight * getScale());
		// When the scaled text height changes, the scrollbar range is updated and the image is
		// swapped for one exactly scaledHeight tall. The old pixels are copied to the top, and the
		// rest from box.y down is redrawn.
		if (scaledHeight != oldHeight) {
			if (scaledHeight > getClientArea().height) {
				if (!getVerticalBar().isEnabled()) {
					getVerticalBar().setEnabled(true);
				}
				getVerticalBar().setMaximum(scaledHeight - getClientArea().height);
			} else {
				if (getVerticalBar().isEnabled()) {
					getVerticalBar().setEnabled(false);
				}
				getVerticalBar().setMaximum(1);
			}

			Image updatedBuffer = new Image(getDisplay(), buffer.getBounds().width, scaledHeight);
			gc = new GC(updatedBuffer);
			gc.drawImage(buffer, 0, 0);
			buffer.dispose();
			buffer = updatedBuffer;
			box.height = textHeight - box.y;
		} else {
			gc = new GC(buffer);
		}

		gc.setTransform(transform);
		gc.setClipping(box);
		gc.setBackground(textWidget.getBackground());
		gc.fillRectangle(box);
		if (this.isDarkTheme) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		}
		TextLayout layout = getSharedTextLayout();
		layout.setFont(textWidget.getFont());
		layout.setSpacing(textWidget.getLineSpacing());
		layout.setTabs(textWidget.getTabStops());
		int maxLineLength = -1;
		for (int l = startLine; l < endLine; l++) {
			int start = textWidget.getOffsetAtLine(l);
			int end = start;
			boolean isEndLine = (l == lineCount - 1);
			if (!isEndLine) {
				end = textWidget.getOffsetAtLine(l + 1) - 1;
			} else {
				end = textWidget.getCharCount() > 0 ? textWidget.getCharCount() - 1 : 0;
			}
			Point endLocation = textWidget.getLocationAtOffset(end);
			Point startLocation = textWidget.getLocationAtOffset(start);
			if (endLocation.x - startLocation.x > width) {
				if (maxLineLength == -1) {
					maxLineLength = getMaxLineLength(start, end, width);
				}
				end = Math.min(end, start + maxLineLength);
			}
			if (start < end) {
				String lineText = textWidget.getText(start, end);
				if (!lineText.trim().isEmpty()) {
					StyleRange[] ranges = textWidget.getStyleRanges(start, end - start);
					layout.setText(lineText);
					List<Color> createdColors = new ArrayList<Color>();
					for (StyleRange each : ranges) {
						if (isDarkTheme && isDark(each.background)) {
							if (each.foreground == null) {
								each.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
							} else if (isDark(each.foreground)) {
								each.foreground = getComplementaryColor(each.foreground);
								createdColors.add(each.foreground);
							}
						}
						layout.setStyle(each, each.start - start, each.start - start + each.length - 1);
					}
					layout.draw(gc, 0, lineHeight * l);
					for (Color created : createdColors) {
						created.dispose();
					}
				}
			}
		}
		// The clip is cleared, then the offset and fog band are resynced, because the image height
		// may have changed.
		gc.setClipping((Rectangle) null);
		gc.dispose();

		updateOffset();
		invalidateSelection();
	}

	// If the line's end is within the widget's height and the widget is at least width pixels
	// wide, the widget is asked for the offset at x=width. Otherwise, offsets are scanned until
	// one lies more than width pixels right of the start. It returns a character count, or -1 if
	// no offset qualifies.
	private int getMaxLineLength(int start, int end, int width) {
		int maxHeight = textWidget.getBounds().height;
		int maxWidth = textWidget.getBounds().width;
		Point endLocation = textWidget.getLocationAtOffset(end);
		Point startLocation = textWidget.getLocationAtOffset(start);

		if (maxHeight >= endLocation.y && maxWidth >= width) {
			endLocation.x = width;
			return textWidget.getOffsetAtLocation(endLocation) - start;
		} else {
			for (int i = start + 1; i < end; i++) {
				Point testEnd = textWidget.getLocationAtOffset(i);
				if (testEnd.x - startLocation.x > width) {
					return i - start;
				}
			}
		}
		return -1;
	}

	private void configureScrolling() {
		final ScrollBar vBar = getVerticalBar();
		vBar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (buffer != null && !buffer.isDisposed()) {
					int vSelection = vBar.getSelection();
					int scrollMax = vBar.getMaximum() - vBar.getThumb();
					Rectangle rect = buffer.getBounds();
					// The selection is rescaled from the thumb range to the full maximum. For
					// example, maximum 2200, thumb 10 and selection 1095 give origin 1100.
					int updatedOrigin = (int) (vSelection * 1f / scrollMax * vBar.getMaximum());
					// scroll() shifts the pixels already on screen by the change in offset. For
					// example, going from -1000 to -1100 moves them up 100 px.
					int destY = -updatedOrigin - getOffset();
					scroll(0, destY, 0, 0, rect.width, rect.height, false);
					if (getOffset() != -updatedOrigin) {
						setOffset(-updatedOrigin);

						Rectangle scaledSelection = swt.getScaled(getSelection(), getScale());
						Rectangle bounds = getClientArea();
						// The editor-area band moves in proportion to the scroll position within
						// the free height, then is converted back to editor pixels.
						scaledSelection.y = (int) ((float) ((vSelection) * (bounds.height - scaledSelection.height))
								/ scrollMax) - getOffset();
						setSelection(swt.getScaled(scaledSelection, 1f / getScale()), true);
					}
				}
			}
		});

		addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				invalidate();
				if (buffer != null && !buffer.isDisposed()) {
					Rectangle rect = buffer.getBounds();
					Rectangle client = getClientArea();
					// A resize changes the scroll range. If the selection now lies at or past the
					// new range, the offset is pinned to it, or to 0 when the image fits the view.
					vBar.setMaximum(rect.height - client.height);
					int vPage = rect.height - client.height;
					int vSelection = vBar.getSelection();
					if (vSelection >= vPage) {
						if (vPage <= 0) vSelection = 0;
						setOffset(-vSelection);
					}
					redraw();
				}
			}

		});
	}

	private void updateOffset() {
		if (isBufferReady()) {
			ScrollBar editorScroll = textWidget.getVerticalBar();
			ScrollBar minimapScroll = getVerticalBar();
			int maxEditor = editorScroll.getMaximum() - editorScroll.getThumb();
			int maxMinimap = minimapScroll.getMaximum() - minimapScroll.getThumb();

			if (maxMinimap > 0) {
				// The editor's scroll fraction drives both values. For example, 3000 of 12000 is
				// 0.25, so with maximum 2200 and thumb 10 the selection becomes 547 and the offset
				// -550. The offset is applied only while the image is taller than the view.
				float deltaSelection = editorScroll.getSelection() * 1f / maxEditor;
				int deltaScroll = (int) (maxMinimap * deltaSelection);
				int deltaOffset = (int) (minimapScroll.getMaximum() * deltaSelection);

				ScrollBar verticalScroll = getVerticalBar();
				if (getBufferBounds().height > getClientArea().height) {
					verticalScroll.setSelection(deltaScroll);
					setOffset(-deltaOffset);
				}
			} else {
				setOffset(0);
			}
		}
	}

	// Maps a document offset to its line, minus the lines hidden by collapsed folds before it
	private int computeLineNumber(int offset) throws BadLocationException {
		int result = document.getLineOfOffset(offset);
		if (pam != null) {
			for (Iterator<?> iterator = pam.getAnnotationIterator(); iterator.hasNext();) {
				Object annotationObject = iterator.next();
				if (!(annotationObject instanceof ProjectionAnnotation)) continue;

				ProjectionAnnotation annotation = (ProjectionAnnotation) annotationObject;
				Position position = pam.getPosition(annotation);
				// Only folds that start before the offset can hide lines above it.
				if (position.getOffset() >= offset) continue;

				if (annotation.isCollapsed()) {
					int lines = document.getNumberOfLines(position.getOffset(), position.getLength());
					// For example, a collapsed fold reported as 12 lines lowers the result by 10.
					result -= (lines - 2);
				}
			}
			return result;
		}
		return result;
	}

	// Returns a new Color on the original's device; the caller must dispose it, as the drawing
	// loops do.
	public static Color getComplementaryColor(Color originalColor) {
		int[] inverted = MinimapCanvas.invert(
				new int[] { originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue() });
		return new Color(originalColor.getDevice(), inverted[0], inverted[1], inverted[2]);
	}

	// Inverts the brightness of an RGB triple, pushing channel overflow onto the remaining channels
	public static int[] invert(int[] source) {
		// Channel sums run from 0 to 765. The target sum is the mirror value, and the black and
		// white cases return early, which avoids dividing by zero.
		int brightness1 = source[0] + source[1] + source[2];
		int brightness2 = 765 - brightness1;

		if (brightness1 == 0) return new int[] { 255, 255, 255 };
		if (brightness2 == 0) return new int[] { 0, 0, 0 };

		double brightnessScale = brightness2 * 1d / brightness1;
		int[] dest = new int[3];
		int[] extraIndex = new int[] { -1, -1 };
		int extraRollover = 0;

		for (int i = 0; i < 3; i++) {
			dest[i] = (int) (source[i] * brightnessScale);

			if (dest[i] < 0 || dest[i] > 255) {
				if (dest[i] < 0) {
					extraRollover += dest[i];
					dest[i] = 0;
				} else {
					extraRollover += (dest[i] - 255);
					dest[i] = 255;
				}

				if (extraIndex[0] == -1) {
					extraIndex[0] = i;
				} else {
					extraIndex[1] = i;
				}
			}
		}

		// Two channels overflowed, and the third one receives the whole surplus: overflows at 1
		// and 2 feed 0, overflows at 0 and 1 feed 2, and overflows at 0 and 2 feed 1.
		if (extraIndex[1] != -1) {
			if (extraIndex[0] == 1) {
				dest[0] += extraRollover;
			} else if (extraIndex[1] == 1) {
				dest[2] += extraRollover;
			} else {
				dest[1] += extraRollover;
			}
		} else if (extraIndex[0] != -1) {
			// With one overflow, the surplus is shared by the other channels' weights, or in
			// halves when both are 0. For example, (20,40,60) scales by 645/120 to (107,215,322);
			// blue's 67 surplus gives +22 and +44, so the result is (129,255,255) after clamping.
			int otherTotal = 0;
			for (int i = 0; i < 3; i++) {
				if (i != extraIndex[0]) {
					otherTotal += dest[i];
				}
			}
			for (int i = 0; i < 3; i++) {
				if (i != extraIndex[0]) {
					if (otherTotal > 0) {
						dest[i] += (int) (extraRollover * (dest[i] * 1d / otherTotal));
					} else {
						dest[i] += (extraRollover / 2);
					}
					if (dest[i] < 0) {
						dest[i] = 0;
					}
					if (dest[i] > 255) {
						dest[i] = 255;
					}
				}
			}
		}

		return dest;
	}

	// null counts as dark, which is why unstyled backgrounds qualify in the loops. The threshold
	// is a channel sum: (70,70,69) = 209 is dark, and (70,70,70) is not.
	private boolean isDark(Color color) {
		if (color == null) {
			return true;
		}
		int brightness = color.getRed() + color.getGreen() + color.getBlue();

		if (brightness < 210) {
			return true;
		}
		return false;
	}
}
