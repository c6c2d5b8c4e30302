// Stand-in for GEF's org.eclipse.gef (served by no registry): a palette entry that makes a tool when the user picks it.
package org.eclipse.gef.palette;

import org.eclipse.gef.Tool;
import org.eclipse.jface.resource.ImageDescriptor;

public abstract class ToolEntry extends PaletteEntry {

	public ToolEntry(String label, String shortDescription, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDescription, iconSmall, iconLarge);
	}

	/** The tool that picking this entry starts. */
	public abstract Tool createTool();
}
