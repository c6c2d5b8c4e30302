// Stand-in for GEF's org.eclipse.gef (served by no registry): the ids of GEF's actions.
package org.eclipse.gef.ui.actions;

public interface GEFActionConstants {
	String ALIGN_LEFT = "org.eclipse.gef.align_left"; //$NON-NLS-1$
	String ALIGN_CENTER = "org.eclipse.gef.align_center"; //$NON-NLS-1$
	String ALIGN_RIGHT = "org.eclipse.gef.align_right"; //$NON-NLS-1$
	String ALIGN_TOP = "org.eclipse.gef.align_top"; //$NON-NLS-1$
	String ALIGN_MIDDLE = "org.eclipse.gef.align_middle"; //$NON-NLS-1$
	String ALIGN_BOTTOM = "org.eclipse.gef.align_bottom"; //$NON-NLS-1$
	String MATCH_WIDTH = "org.eclipse.gef.match.width"; //$NON-NLS-1$
	String MATCH_HEIGHT = "org.eclipse.gef.match.height"; //$NON-NLS-1$
	String ZOOM_IN = "org.eclipse.gef.zoom_in"; //$NON-NLS-1$
	String ZOOM_OUT = "org.eclipse.gef.zoom_out"; //$NON-NLS-1$
	String TOGGLE_GRID_VISIBILITY = "org.eclipse.gef.toggle_grid_visibility"; //$NON-NLS-1$
	String TOGGLE_SNAP_TO_GEOMETRY = "org.eclipse.gef.toggle_snapto_geometry"; //$NON-NLS-1$
	String DIRECT_EDIT = "org.eclipse.gef.direct_edit"; //$NON-NLS-1$
	String GROUP_UNDO = "org.eclipse.gef.group.undo"; //$NON-NLS-1$
	String GROUP_EDIT = "org.eclipse.gef.group.edit"; //$NON-NLS-1$
	String GROUP_VIEW = "org.eclipse.gef.group.view"; //$NON-NLS-1$
	String GROUP_REST = "org.eclipse.gef.group.rest"; //$NON-NLS-1$

	/** Adds the groups above to a context menu, in this order, for the actions that go into them. */
	static void addStandardActionGroups(org.eclipse.jface.action.IMenuManager menu) {
		menu.add(new org.eclipse.jface.action.Separator(GROUP_UNDO));
		menu.add(new org.eclipse.jface.action.Separator(GROUP_EDIT));
		menu.add(new org.eclipse.jface.action.Separator(GROUP_VIEW));
		menu.add(new org.eclipse.jface.action.Separator(GROUP_REST));
	}
}
