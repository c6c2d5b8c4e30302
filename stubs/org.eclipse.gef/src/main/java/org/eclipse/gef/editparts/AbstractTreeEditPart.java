// Stand-in for GEF's org.eclipse.gef (served by no registry): an edit part shown as an item of a tree viewer: its text and image, children as child items.
package org.eclipse.gef.editparts;

import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public abstract class AbstractTreeEditPart extends AbstractEditPart {

	protected Widget widget;

	public AbstractTreeEditPart() {
	}

	public AbstractTreeEditPart(Object model) {
		setModel(model);
	}

	public Widget getWidget() {
		return widget;
	}

	public void setWidget(Widget widget) {
		this.widget = widget;
		if (widget != null && !widget.isDisposed())
			widget.setData(this);
		for (int i = 0; i < getChildren().size(); i++) {
			AbstractTreeEditPart child = (AbstractTreeEditPart) getChildren().get(i);
			child.setWidget(widget instanceof TreeItem || widget instanceof Tree ? createItem(i) : null);
		}
	}

	private Widget createItem(int index) {
		if (widget instanceof Tree)
			return new TreeItem((Tree) widget, SWT.NONE, Math.min(index, ((Tree) widget).getItemCount()));
		return new TreeItem((TreeItem) widget, SWT.NONE, Math.min(index, ((TreeItem) widget).getItemCount()));
	}

	protected void addChildVisual(EditPart child, int index) {
		if (widget == null || widget.isDisposed())
			return;
		((AbstractTreeEditPart) child).setWidget(createItem(index));
	}

	protected void removeChildVisual(EditPart child) {
		Widget w = ((AbstractTreeEditPart) child).getWidget();
		((AbstractTreeEditPart) child).setWidget(null);
		if (w != null && !w.isDisposed() && w instanceof TreeItem)
			w.dispose();
	}

	protected String getText() {
		return String.valueOf(getModel());
	}

	protected Image getImage() {
		return null;
	}

	protected void refreshVisuals() {
		if (widget instanceof TreeItem && !widget.isDisposed()) {
			((TreeItem) widget).setText(getText());
			((TreeItem) widget).setImage(getImage());
		}
	}

	protected void createEditPolicies() {
	}
}
