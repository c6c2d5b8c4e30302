// Stand-in for GEF's org.eclipse.gef (served by no registry): a viewer that shows its edit parts (tree edit parts) as the items of an SWT tree.
package org.eclipse.gef.ui.parts;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeViewer extends AbstractEditPartViewer {

	/** The root of a tree viewer: its widget is the tree, its one child the contents. */
	private static class RootTreeEditPart extends AbstractTreeEditPart implements RootEditPart {
		private EditPartViewer viewer;
		private EditPart contents;

		public EditPart getContents() {
			return contents;
		}

		public void setContents(EditPart editpart) {
			if (contents != null)
				removeChild(contents);
			contents = editpart;
			if (contents != null)
				addChild(contents, 0);
		}

		public void setViewer(EditPartViewer viewer) {
			this.viewer = viewer;
		}

		public EditPartViewer getViewer() {
			return viewer;
		}

		public RootEditPart getRoot() {
			return this;
		}

		protected void refreshVisuals() {
		}
	}

	private boolean updating;

	public TreeViewer() {
		setRootEditPart(new RootTreeEditPart());
	}

	public Control createControl(Composite parent) {
		Tree tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		setControl(tree);
		((RootTreeEditPart) getRootEditPart()).setWidget(tree);
		tree.addListener(SWT.Selection, e -> {
			if (updating)
				return;
			List parts = new ArrayList();
			for (TreeItem item : tree.getSelection()) {
				if (item.getData() instanceof EditPart)
					parts.add(item.getData());
			}
			updating = true;
			try {
				setSelection(new org.eclipse.jface.viewers.StructuredSelection(parts));
			} finally {
				updating = false;
			}
		});
		return tree;
	}

	public EditPart findObjectAt(Point location) {
		Tree tree = (Tree) getControl();
		TreeItem item = tree.getItem(new org.eclipse.swt.graphics.Point(location.x, location.y));
		return item != null && item.getData() instanceof EditPart ? (EditPart) item.getData() : getContents();
	}
}
