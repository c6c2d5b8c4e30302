// Stand-in for GEF's org.eclipse.gef (served by no registry): an entry of a palette, with its label, description and icons.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

public abstract class PaletteEntry {
	private final String label;
	private final String description;
	private final ImageDescriptor smallIcon;
	private final ImageDescriptor largeIcon;

	public PaletteEntry(String label, String shortDescription, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		this.label = label;
		this.description = shortDescription;
		this.smallIcon = iconSmall;
		this.largeIcon = iconLarge;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public ImageDescriptor getSmallIcon() {
		return smallIcon;
	}

	public ImageDescriptor getLargeIcon() {
		return largeIcon;
	}
}
