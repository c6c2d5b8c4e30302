/*
 * Builds a GEF palette viewer inside a given SWT composite and makes it the provider's current
 * viewer. createPaletteViewer sets the edit part factory, creates the control, then configures and
 * hooks the viewer. Configuring adds a context menu and three drag sources. Hooking calls
 * setPaletteViewer, which moves the shared palette listener from the old viewer to the new one and
 * installs the palette root given at construction. The listener makes each chosen tool entry act
 * as a one-shot command: it activates a new tool for the entry and then clears the viewer's active
 * tool.
 */
package com.privavik.eclipse.webdesigner3.palette;

import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.dnd.PaletteActionDragSource;
import com.privavik.eclipse.webdesigner3.dnd.PaletteHtmlDragSource;
import com.privavik.eclipse.webdesigner3.dnd.PaletteTextDragSource;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteListener;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.widgets.Composite;

public class PaletteViewerProvider {

	private PaletteViewer paletteViewer;

	private final PaletteRoot paletteRoot;
	private final WebDesigner3 webDesigner;

	public PaletteViewerProvider(WebDesigner3 webDesigner, PaletteRoot root) {
		this.webDesigner = webDesigner;
		this.paletteRoot = root;
	}

	/**
	 * Only the HTML drag source is given the designer; the text and action drag sources are built
	 * from the viewer alone.
	 */
	protected void configurePaletteViewer(PaletteViewer viewer) {
		viewer.setContextMenu(new PaletteContextMenuProvider(viewer));
		viewer.addDragSourceListener(new PaletteHtmlDragSource(viewer,
				webDesigner));
		viewer.addDragSourceListener(new PaletteTextDragSource(viewer));
		viewer.addDragSourceListener(new PaletteActionDragSource(viewer));
	}

	/**
	 * Each call builds a new viewer and replaces the registered one, so the listener stays
	 * attached to the latest viewer only.
	 */
	public PaletteViewer createPaletteViewer(Composite parent) {
		PaletteViewer pViewer = new PaletteViewer();
		pViewer.setEditPartFactory(new WebDesignerPaletteEditPartFactory());
		pViewer.createControl(parent);
		configurePaletteViewer(pViewer);
		hookPaletteViewer(pViewer);
		return pViewer;
	}

	/**
	 * A new tool is created from the entry on every change and activated at once; clearing the
	 * active tool afterwards leaves no entry selected, so the same entry can be picked again. Null
	 * entries are ignored.
	 */
	private final PaletteListener paletteListener = new PaletteListener() {
		public void activeToolChanged(PaletteViewer palette, ToolEntry tool) {
			if (tool != null) {
				tool.createTool().activate();
				palette.setActiveTool(null);
			}
		}
	};

	/**
	 * Passing the current viewer returns early, so the listener is never added twice to one
	 * viewer. Removing it from the old viewer keeps a replaced viewer from activating tools.
	 * Passing null only unregisters, and a null root leaves the viewer's root untouched.
	 */
	public void setPaletteViewer(PaletteViewer palette) {
		if (palette == paletteViewer)
			return;

		if (paletteViewer != null)
			paletteViewer.removePaletteListener(paletteListener);

		paletteViewer = palette;

		if (paletteViewer != null) {
			palette.addPaletteListener(paletteListener);
			if (paletteRoot != null) {
				paletteViewer.setPaletteRoot(paletteRoot);
			}
		}
	}

	public PaletteViewer getPaletteViewer() {
		return paletteViewer;
	}

	/**
	 * Keeps the first non-null tool passed to setActiveTool; later calls are ignored while a tool
	 * is stored.
	 */
	private Tool activeTool;

	public void setActiveTool(Tool tool) {
		if (activeTool == null)
			activeTool = tool;
	}

	/**
	 * Makes the given viewer this provider's PaletteViewer and sets its
	 * {@link PaletteRoot}.
	 * 
	 * @param viewer
	 *            the PaletteViewer
	 */
	protected void hookPaletteViewer(PaletteViewer viewer) {
		setPaletteViewer(viewer);
	}
}
