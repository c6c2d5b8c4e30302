// Stand-in for GEF's org.eclipse.gef (served by no registry): the root of a graphical viewer: a stack of layers (grid, primary, connections, feedback, handles), each
// stretched over the drawing, with the contents edit part's figure on the primary layer.
package org.eclipse.gef.editparts;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;

public class ScalableFreeformRootEditPart extends AbstractGraphicalEditPart implements RootEditPart, LayerManager, LayerConstants {

	private EditPartViewer viewer;
	private EditPart contents;
	private final Map<Object, IFigure> layers = new HashMap<Object, IFigure>();

	/** Lays each layer (and the layers of a group of layers) over the whole drawing. */
	private static class StackLayout implements LayoutManager {
		private final ScalableFreeformRootEditPart root;

		StackLayout(ScalableFreeformRootEditPart root) {
			this.root = root;
		}

		public void layout(IFigure container) {
			Rectangle r = root == null ? container.getBounds().getCopy() : new Rectangle(new org.eclipse.draw2d.geometry.Point(), root.getExtent());
			for (IFigure child : container.getChildren()) {
				child.setBounds(r);
				if (child.getLayoutManager() == null && !(child instanceof org.eclipse.draw2d.Layer)) { // a group of layers, not a layer of handles or feedback
					for (IFigure layer : child.getChildren())
						layer.setBounds(r);
				}
			}
		}

		/** The root's size is the drawing's size. */
		public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
			return root == null ? null : root.getExtent();
		}
	}

	protected IFigure createFigure() {
		Figure root = new Figure();
		root.setLayoutManager(new StackLayout(this));
		IFigure grid = createGridLayer();
		layers.put(GRID_LAYER, grid);
		root.add(grid);
		Figure printable = new Figure();
		FreeformLayer primary = new FreeformLayer();
		primary.setLayoutManager(new StackLayout(null));
		ConnectionLayer connections = new ConnectionLayer();
		printable.add(primary);
		printable.add(connections);
		layers.put(PRIMARY_LAYER, primary);
		layers.put(CONNECTION_LAYER, connections);
		layers.put(PRINTABLE_LAYERS, printable);
		layers.put(SCALABLE_LAYERS, printable);
		root.add(printable);
		FreeformLayer feedback = new FreeformLayer();
		layers.put(FEEDBACK_LAYER, feedback);
		root.add(feedback);
		FreeformLayer handles = new FreeformLayer();
		layers.put(HANDLE_LAYER, handles);
		root.add(handles);
		return root;
	}

	protected GridLayer createGridLayer() {
		return new GridLayer();
	}

	/** The size of the drawing: the contents figure's preferred size and the viewer's visible size, whichever is larger. */
	Dimension getExtent() {
		Dimension d = new Dimension(0, 0);
		if (contents instanceof AbstractGraphicalEditPart) {
			IFigure f = ((AbstractGraphicalEditPart) contents).getFigure();
			Rectangle r = new Rectangle(0, 0, 0, 0);
			for (IFigure child : f.getChildren())
				r.union(child.getBounds());
			d.union(new Dimension(r.right() + f.getInsets().right, r.bottom() + f.getInsets().bottom));
		}
		if (viewer instanceof org.eclipse.gef.ui.parts.GraphicalViewerImpl) {
			org.eclipse.swt.graphics.Rectangle visible = ((org.eclipse.gef.ui.parts.GraphicalViewerImpl) viewer).getVisibleArea();
			d.union(new Dimension(visible.width, visible.height));
		}
		return d;
	}

	public IFigure getLayer(Object key) {
		getFigure();
		return layers.get(key);
	}

	public IFigure getContentPane() {
		return getLayer(PRIMARY_LAYER);
	}

	protected void createEditPolicies() {
	}

	public RootEditPart getRoot() {
		return this;
	}

	public EditPartViewer getViewer() {
		return viewer;
	}

	public void setViewer(EditPartViewer newViewer) {
		if (viewer != null)
			viewer.getEditPartRegistry().remove(LayerManager.ID);
		viewer = newViewer;
		if (viewer != null)
			viewer.getEditPartRegistry().put(LayerManager.ID, this);
	}

	public EditPart getContents() {
		return contents;
	}

	public void setContents(EditPart editpart) {
		if (contents != null)
			removeChild(contents);
		contents = editpart;
		if (contents != null) {
			getFigure();
			addChild(contents, 0);
		}
	}

	protected void addChildVisual(EditPart child, int index) {
		IFigure f = ((AbstractGraphicalEditPart) child).getFigure();
		getContentPane().add(f, index);
	}

	public boolean isSelectable() {
		return false;
	}
}
