// Stand-in for GEF's org.eclipse.gef (served by no registry): the edit part of a palette entry, shown as an item of the
// palette viewer's tree: the entry's label and small icon, a container's entries as its child items (the root's as the top items).
package org.eclipse.gef.ui.palette.editparts;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public abstract class PaletteEditPart extends AbstractTreeEditPart {

	private Image image;
	private ImageDescriptor imageDescriptor;

	public PaletteEditPart(PaletteEntry model) {
		super(model);
	}

	public PaletteEntry getPaletteEntry() {
		return (PaletteEntry) getModel();
	}

	protected List getModelChildren() {
		if (getModel() instanceof PaletteContainer)
			return ((PaletteContainer) getModel()).getChildren();
		return Collections.EMPTY_LIST;
	}

	protected String getText() {
		String label = getPaletteEntry().getLabel();
		return label == null ? "" : label; //$NON-NLS-1$
	}

	/** The entry's small icon; made again only when the entry hands another descriptor. */
	protected Image getImage() {
		ImageDescriptor descriptor = getPaletteEntry().getSmallIcon();
		if (descriptor != imageDescriptor) {
			disposeImage();
			imageDescriptor = descriptor;
			image = descriptor == null ? null : descriptor.createImage(false);
		}
		return image;
	}

	private void disposeImage() {
		if (image != null)
			image.dispose();
		image = null;
		imageDescriptor = null;
	}

	/** The palette root is no item of its own: its entries are the tree's top items. */
	public void setWidget(Widget widget) {
		if (widget instanceof TreeItem && getModel() instanceof PaletteRoot) {
			Tree tree = ((TreeItem) widget).getParent();
			widget.dispose();
			widget = tree;
		}
		super.setWidget(widget);
	}

	/** An open drawer shows its entries expanded (once its entries are items). */
	public void refresh() {
		super.refresh();
		if (getWidget() instanceof TreeItem && getModel() instanceof PaletteDrawer)
			((TreeItem) getWidget()).setExpanded(((PaletteDrawer) getModel()).getInitialState() == PaletteDrawer.INITIAL_STATE_OPEN);
	}

	public void removeNotify() {
		super.removeNotify();
		disposeImage();
	}
}
