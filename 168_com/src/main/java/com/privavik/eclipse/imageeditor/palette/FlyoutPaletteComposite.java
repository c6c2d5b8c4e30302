package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;

/**
 * The image editor's area: the tool palette docked beside the image (its side and width kept in the flyout
 * preferences), the image in the rest.
 */
public class FlyoutPaletteComposite extends Composite {

	/** Where the palette's side, state and width are kept. */
	public interface FlyoutPreferences {
		int getDockLocation();

		void setDockLocation(int location);

		int getPaletteState();

		void setPaletteState(int state);

		int getPaletteWidth();

		void setPaletteWidth(int width);
	}

	private final IWorkbenchPage page;
	private final PaletteViewerProvider provider;
	private final FlyoutPreferences preferences;
	private final SashForm sash;
	private final Control paletteControl;

	public FlyoutPaletteComposite(Composite parent, int style, IWorkbenchPage page, PaletteViewerProvider provider, FlyoutPreferences preferences) {
		super(parent, style);
		this.page = page;
		this.provider = provider;
		this.preferences = preferences;
		setLayout(new FillLayout());
		sash = new SashForm(this, SWT.HORIZONTAL);
		paletteControl = provider.createPaletteViewer(sash).getControl();
	}

	public IWorkbenchPage getPage() {
		return page;
	}

	public PaletteViewer getPaletteViewer() {
		return provider.getPaletteViewer();
	}

	/** Places the image control beside the palette, on the side the preferences give, at the palette width kept there. */
	public void setGraphicalControl(Control graphicalControl) {
		graphicalControl.setParent(sash);
		if (preferences.getDockLocation() == SWT.RIGHT)
			paletteControl.moveBelow(graphicalControl);
		else
			paletteControl.moveAbove(graphicalControl);
		int width = Math.max(preferences.getPaletteWidth(), 40);
		int total = Math.max(getClientArea().width, width * 5);
		int[] weights = preferences.getDockLocation() == SWT.RIGHT ? new int[] { total - width, width } : new int[] { width, total - width };
		sash.setWeights(weights);
	}
}
