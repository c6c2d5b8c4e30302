/*
 * Tab item backed by a CTabItem created in its parent's inner CTabFolder, which registers itself
 * on that CTabItem under "tabitem" so TabFolder can map items and events back. The first item
 * added to a folder selects itself. Every other method forwards to the CTabItem, except getParent,
 * which returns the wrapping TabFolder.
 */
package org.eclipse.swt.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class TabItem extends Item {
	CTabItem cTabItem;
	private TabFolder parent;

	public TabItem(TabFolder parent, int style) {
		super(parent, style);
		this.parent = parent;
		cTabItem = new CTabItem(parent.getCtabFolderAdapter(), style);
		cTabItem.setData("tabitem", this);
		// A count of 1 right after creation means this is the folder's only item, so it becomes
		// selected; later items do not change the selection.
		if (parent.getItemCount() == 1) {
			parent.setSelection(this);
		}
	}
	
	public TabItem(TabFolder parent, int style, int index) {
		super(parent, style, index);
		this.parent = parent;
		// The index sets the tab's position in the inner folder; the CTabItem constructor rejects
		// an index out of range.
		cTabItem = new CTabItem(parent.getCtabFolderAdapter(), style, index);
		cTabItem.setData("tabitem", this);
		if (parent.getItemCount() == 1) {
			parent.setSelection(this);
		}		
	}

	public Control getControl() {
		return cTabItem.getControl();
	}
	
	public Rectangle getBounds() {
		return cTabItem.getBounds();
	}

	public TabFolder getParent() {
		return parent;
	}

	public String getToolTipText() {
		return cTabItem.getToolTipText();
	}

	public void setControl(Control control) {
		if (control != null) {
			// CTabItem.setControl requires the control's parent to be its own folder, so the
			// control is moved from the wrapper composite into the CTabFolder first; a null
			// control just clears the tab's content.
			control.setParent(parent.getCtabFolderAdapter());
		}
		cTabItem.setControl(control);
	}

	public void setImage(Image image) {
		cTabItem.setImage(image);
	}

	public void setText(String string) {
		cTabItem.setText(string);
	}

	public void addListener(int eventType, Listener listener) {
		cTabItem.addListener(eventType, listener);
	}

	public Listener[] getListeners(int eventType) {
		return cTabItem.getListeners(eventType);
	}

	public void addDisposeListener(DisposeListener listener) {
		cTabItem.addDisposeListener(listener);
	}

	public void setToolTipText(String string) {
		cTabItem.setToolTipText(string);
	}
}
