package com.privavik.eclipse.webdesigner3.palette;

import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The design page's body: the page (the graphical control) beside the palette, which sits on the side the
 * preferences name (east by default) at the width they keep. The user drags the sash between them to size the
 * palette; the new width is stored in the preferences.
 */
public class FlyoutPaletteComposite extends Composite {

	/** Where the palette sits and how wide it is, kept between sessions. */
	public interface FlyoutPreferences {
		int getDockLocation();

		int getPaletteState();

		int getPaletteWidth();

		void setDockLocation(int location);

		void setPaletteState(int state);

		void setPaletteWidth(int width);
	}

	/** Dock locations (the values of draw2d's PositionConstants.WEST and EAST). */
	public static final int WEST = 8;
	public static final int EAST = 16;

	static final int DEFAULT_PALETTE_WIDTH = 125;
	static final int MIN_PALETTE_WIDTH = 20;

	private final FlyoutPreferences preferences;
	private final IWorkbenchPage page;
	private final Composite paletteContainer;
	private final PaletteViewer paletteViewer;
	private final Sash sash;
	private Control graphicalControl;

	public FlyoutPaletteComposite(Composite parent, int style, IWorkbenchPage page,
			PaletteViewerProvider pvProvider, FlyoutPreferences preferences) {
		super(parent, style);
		this.page = page;
		this.preferences = preferences;
		paletteContainer = new Composite(this, SWT.NONE);
		paletteContainer.setLayout(new org.eclipse.swt.layout.FillLayout());
		paletteViewer = pvProvider.createPaletteViewer(paletteContainer);
		sash = new Sash(this, SWT.VERTICAL);
		sash.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail != SWT.DRAG) {
					Rectangle area = getClientArea();
					int width = getDockLocation() == WEST ? event.x - area.x : area.x + area.width - event.x
							- sash.getSize().x;
					setPaletteWidth(width);
				}
			}
		});
		setLayout(new FlyoutLayout());
	}

	public IWorkbenchPage getPage() {
		return page;
	}

	public PaletteViewer getPaletteViewer() {
		return paletteViewer;
	}

	/** The page shown beside the palette; a child of this composite. */
	public void setGraphicalControl(Control graphicalControl) {
		this.graphicalControl = graphicalControl;
		layout(true);
	}

	/** West when the preferences say so; else east. */
	int getDockLocation() {
		return preferences.getDockLocation() == WEST ? WEST : EAST;
	}

	/** The stored width; the default width when none is stored; never under the minimum. */
	int getPaletteWidth() {
		int width = preferences.getPaletteWidth();
		if (width <= 0) {
			return DEFAULT_PALETTE_WIDTH;
		}
		return Math.max(width, MIN_PALETTE_WIDTH);
	}

	void setPaletteWidth(int width) {
		preferences.setPaletteWidth(Math.max(width, MIN_PALETTE_WIDTH));
		layout(true);
	}

	private final class FlyoutLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Point size = graphicalControl == null ? new Point(0, 0)
					: graphicalControl.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			size.x += getPaletteWidth() + sash.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (wHint != SWT.DEFAULT) {
				size.x = wHint;
			}
			if (hHint != SWT.DEFAULT) {
				size.y = hHint;
			}
			return size;
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			int sashWidth = sash.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			int paletteWidth = Math.min(getPaletteWidth(), Math.max(area.width - sashWidth, 0));
			int pageWidth = Math.max(area.width - paletteWidth - sashWidth, 0);
			if (getDockLocation() == WEST) {
				paletteContainer.setBounds(area.x, area.y, paletteWidth, area.height);
				sash.setBounds(area.x + paletteWidth, area.y, sashWidth, area.height);
				if (graphicalControl != null) {
					graphicalControl.setBounds(area.x + paletteWidth + sashWidth, area.y, pageWidth, area.height);
				}
			} else {
				if (graphicalControl != null) {
					graphicalControl.setBounds(area.x, area.y, pageWidth, area.height);
				}
				sash.setBounds(area.x + pageWidth, area.y, sashWidth, area.height);
				paletteContainer.setBounds(area.x + pageWidth + sashWidth, area.y, paletteWidth, area.height);
			}
		}
	}
}
