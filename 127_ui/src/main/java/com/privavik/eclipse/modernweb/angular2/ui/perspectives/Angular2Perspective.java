/*
 * Sets up the initial workbench layout for the Angular perspective, placing folders of views
 * around the editor area. Each folder is positioned relative to the editor area or to an earlier
 * folder. Placeholders reserve a spot for views that are not opened at first, so those views
 * appear there when the user opens them.
 */
package com.privavik.eclipse.modernweb.angular2.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class Angular2Perspective implements IPerspectiveFactory {

	/**
	 * Perspective ID.
	 */
	public static final String ID = "com.privavik.eclipse.modernweb.angular2.perspective";

	protected static final String TOP_LEFT_LOCATION = "topLeft";
	protected static final String BOTTOM_LEFT_LOCATION = "bottomLeft";
	protected static final String BOTTOM_RIGHT_LOCATION = "bottomRight";
	protected static final String TOP_RIGHT_LOCATION = "topRight";
	protected static final String BOTTOM_LOCATION = "bottom";
	
	protected static final String ID_PROJECT_EXPLORER= "com.privavik.eclipse.meexplorer.MENavigator";
	protected static final String ID_DEFAULT_PROJECT_EXPLORER= "org.eclipse.ui.navigator.ProjectExplorer";

	/**
	 * Constructor.
	 */
	public Angular2Perspective() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout
	 * )
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Every folder is placed relative to this editor area id, directly or through the top-left
		// folder.
		String editorArea = layout.getEditorArea();

		// For LEFT, the ratio is the share of the editor area's width given to the new folder, so
		// the navigator column takes a quarter.
		IFolderLayout left = layout.createFolder(TOP_LEFT_LOCATION,
				IPageLayout.LEFT, 0.25f, editorArea);
		// Shows the custom navigator only if its view is registered; otherwise it falls back to
		// the standard Project Explorer.
		if (PlatformUI.getWorkbench().getViewRegistry().find(ID_PROJECT_EXPLORER) != null)
			left.addView(ID_PROJECT_EXPLORER);
		else
			left.addView(ID_DEFAULT_PROJECT_EXPLORER);
		// This view is not opened, but if the user opens it, it docks in this folder.
		left.addPlaceholder("org.eclipse.ui.views.ResourceNavigator");

		// This folder references TOP_LEFT_LOCATION, so it must be created after that folder; the
		// ratio keeps 70% of the column for the navigator above it.
		IFolderLayout bottomLeft = layout.createFolder(BOTTOM_LEFT_LOCATION,
				IPageLayout.BOTTOM, 0.7f, TOP_LEFT_LOCATION);
		bottomLeft.addView("org.eclipse.wst.server.ui.ServersView");
		bottomLeft.addView("org.eclipse.egit.ui.RepositoriesView");

		// The editor keeps the top 70% of its area, and the tabbed views below get the rest.
		IFolderLayout bottom = layout.createFolder(BOTTOM_LOCATION,
				IPageLayout.BOTTOM, 0.7f, editorArea);
		bottom.addView("com.privavik.eclipse.webclipse.terminal.ui.TerminalPlusView");
		bottom.addView("org.eclipse.ui.console.ConsoleView");
		bottom.addView("org.eclipse.ui.views.AllMarkersView");
		bottom.addView("org.eclipse.egit.ui.StagingView");
		bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		bottom.addPlaceholder("com.privavik.help");

		// Placeholder folder: it takes no space until one of its views is opened, and then it
		// takes the right 30% of the editor area.
		IPlaceholderFolderLayout r3 = layout.createPlaceholderFolder(
				TOP_RIGHT_LOCATION, IPageLayout.RIGHT, 0.70f, editorArea);
		r3.addPlaceholder("org.eclipse.ui.views.ContentOutline");
		r3.addPlaceholder("com.privavik.eclipse.tools.MinimapView");
		r3.addPlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView");
	}

}
