/*
 * Builds the starting page layout of a workbench perspective by splitting the editor area into
 * view folders. A left column holds a project explorer above a second folder, a bottom folder sits
 * under the editors, and a hidden right folder holds placeholders. A wizard shortcut is also
 * registered for the New menu.
 */
package com.privavik.eclipse.code.angular.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class AngularPerspective implements IPerspectiveFactory {

    //The ID of this perspective factory
    public static final String ID = "com.privavik.eclipse.modernweb.angular2.perspective"; //$NON-NLS-1$
    
    /**
     * Folder IDs; the bottom-left folder is placed relative to TOP_LEFT_LOCATION, so these strings
     * also serve as reference IDs.
     */
    protected static final String TOP_LEFT_LOCATION = "topLeft"; //$NON-NLS-1$
    protected static final String BOTTOM_LEFT_LOCATION = "bottomLeft"; //$NON-NLS-1$
    protected static final String BOTTOM_RIGHT_LOCATION = "bottomRight"; //$NON-NLS-1$
    protected static final String TOP_RIGHT_LOCATION = "topRight"; //$NON-NLS-1$
    protected static final String BOTTOM_LOCATION = "bottom"; //$NON-NLS-1$

    /**
     * Preferred explorer view, used only when the view registry knows it; otherwise the platform
     * Project Explorer is shown.
     */
    protected final static String ID_PROJECT_EXPLORER = "com.privavik.eclipse.meexplorer.MENavigator"; //$NON-NLS-1$

	protected final static String ID_DEFAULT_PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$

    /**
     * Create the initial layout for this perspective.
     */
    public void createInitialLayout(IPageLayout layout) {
        // The left folder takes 25% of the editor area's width and is created first, so later
        // folders split only what remains of the editor area.
        String editorArea = layout.getEditorArea();
        
        //Top Left
        IFolderLayout topLeft = layout.createFolder(TOP_LEFT_LOCATION, IPageLayout.LEFT, 0.25f, editorArea);
        
        if( PlatformUI.getWorkbench().getViewRegistry().find(ID_PROJECT_EXPLORER) != null ) {
        	topLeft.addView( ID_PROJECT_EXPLORER );
        } else {
            topLeft.addView( ID_DEFAULT_PROJECT_EXPLORER );
		}
        // Placeholder only: the view lands in this folder when opened and is not shown at first.
        topLeft.addPlaceholder( "org.eclipse.ui.views.ResourceNavigator" ); //$NON-NLS-1$ (IPageLayout.ID_RES_NAV, gone from the platform)

        //Bottom Left
        IFolderLayout bottomLeft = layout.createFolder(BOTTOM_LEFT_LOCATION, IPageLayout.BOTTOM, 0.7f, TOP_LEFT_LOCATION);
        // The folder created above sits below the explorer folder with ratio 0.7, so the explorer
        // keeps the upper 70% of the left column and these views get the lower 30%.
        bottomLeft.addView("org.eclipse.wst.server.ui.ServersView"); //$NON-NLS-1$
        bottomLeft.addView("org.eclipse.egit.ui.RepositoriesView");

        //Bottom
        IFolderLayout bottom= layout.createFolder(BOTTOM_LOCATION, IPageLayout.BOTTOM, 0.7f, editorArea);
        // This folder takes the lower 30% of the remaining editor area; views stack as tabs in the
        // order added, and the last two are placeholders shown only once opened.
        bottom.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        bottom.addView("com.privavik.eclipse.code.ui.terminal.plus");  //$NON-NLS-1$
        bottom.addView("org.eclipse.ui.views.AllMarkersView"); //$NON-NLS-1$
        bottom.addView("org.eclipse.egit.ui.StagingView");
        bottom.addPlaceholder("org.eclipse.search.ui.views.SearchView"); //$NON-NLS-1$
        bottom.addPlaceholder("com.privavik.help"); //$NON-NLS-1$

        //Top Right
        IPlaceholderFolderLayout topRight = layout.createPlaceholderFolder(TOP_RIGHT_LOCATION, IPageLayout.RIGHT, 0.7f, editorArea);
        // A placeholder folder stays hidden until one of its views is opened, then takes the right
        // 30% of the editor area.
        topRight.addPlaceholder(IPageLayout.ID_OUTLINE);
        topRight.addPlaceholder("com.privavik.eclipse.tools.MinimapView");	 //$NON-NLS-1$
        topRight.addPlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView"); //$NON-NLS-1$
        // Adds the project wizard to this perspective's New shortcuts.
        layout.addNewWizardShortcut("com.privavik.eclipse.code.angular.ui.newproject"); //$NON-NLS-1$
    }
 
}
