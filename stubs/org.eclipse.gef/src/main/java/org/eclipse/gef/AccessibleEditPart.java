// Stand-in for GEF's org.eclipse.gef (served by no registry): what an edit part adapts to for the accessibility support: its child id in the viewer's control.
package org.eclipse.gef;

public abstract class AccessibleEditPart {

	private static int nextID;

	private final int accessibleID = nextID++;

	public int getAccessibleID() {
		return accessibleID;
	}
}
