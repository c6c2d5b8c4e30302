// Stand-in for GEF's org.eclipse.gef (served by no registry): a palette entry that holds other entries, in order.
package org.eclipse.gef.palette;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class PaletteContainer extends PaletteEntry {

	private final List children = new ArrayList();

	protected PaletteContainer(String label, String desc, ImageDescriptor icon) {
		super(label, desc, icon, icon);
	}

	/** Adds the entry at the end. */
	public void add(PaletteEntry entry) {
		children.add(entry);
	}

	public List getChildren() {
		return children;
	}
}
