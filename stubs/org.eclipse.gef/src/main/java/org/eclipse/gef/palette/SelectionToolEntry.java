// Stand-in for GEF's org.eclipse.gef (served by no registry): the palette entry of the default tool (select, move, delete).
package org.eclipse.gef.palette;

import org.eclipse.gef.Tool;

public class SelectionToolEntry extends ToolEntry {

	public SelectionToolEntry(String label) {
		super(label, label, null, null);
	}

	/** None: the viewers go back to their default handling. */
	public Tool createTool() {
		return null;
	}
}
