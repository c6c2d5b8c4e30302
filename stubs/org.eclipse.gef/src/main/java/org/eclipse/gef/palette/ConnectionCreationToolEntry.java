// Stand-in for GEF's org.eclipse.gef (served by no registry): the palette entry of the tool that draws connections.
package org.eclipse.gef.palette;

import org.eclipse.gef.Tool;
import org.eclipse.gef.tools.ConnectionCreationTool;
import org.eclipse.jface.resource.ImageDescriptor;

public class ConnectionCreationToolEntry extends ToolEntry {

	public ConnectionCreationToolEntry(String label, String shortDesc, ImageDescriptor iconSmall, ImageDescriptor iconLarge) {
		super(label, shortDesc, iconSmall, iconLarge);
	}

	public Tool createTool() {
		return new ConnectionCreationTool();
	}
}
