package com.privavik.eclipse.imageeditor.palette;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the image editor's palette viewer over the palette root; picking an image tool entry runs it.
 */
public class PaletteViewerProvider {

	private final PaletteRoot root;
	private PaletteViewer viewer;

	public PaletteViewerProvider(PaletteRoot root) {
		this.root = root;
	}

	public PaletteViewer createPaletteViewer(Composite parent) {
		viewer = new PaletteViewer();
		viewer.createControl(parent);
		viewer.setPaletteRoot(root);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				java.util.List parts = viewer.getSelectedEditParts();
				if (parts.size() == 1) {
					Object model = ((EditPart) parts.get(0)).getModel();
					if (model instanceof ImageToolPaletteEntry)
						((ImageToolPaletteEntry) model).executeAction();
				}
			}
		});
		return viewer;
	}

	public PaletteViewer getPaletteViewer() {
		return viewer;
	}
}
