package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.integration.Integrator;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class HibernatePerspective implements IPerspectiveFactory
{
    private static final String QUERY_PARAMS_VIEW  = Integrator.decoratePluginId_3271("org.hibernate.eclipse.console.views.QueryParametersView");
    private static final String QUERY_RESULTS_VIEW = Integrator.decoratePluginId_3271("org.hibernate.eclipse.console.views.QueryPageTabView");
    private static final String DYNAMIC_QUERY_VIEW = Integrator.decoratePluginId_3271("org.hibernate.eclipse.console.views.DynamicQueryTranslatorView");
    private static final float  VERTICAL_VIEW_WIDTH = 0.20f;
    
    public void createInitialLayout(IPageLayout layout)
    {
		// position of the editor area
		layout.setEditorAreaVisible(true);
        
		String editorArea = layout.getEditorArea();
        
        // the top left will have the Database Tree
        IFolderLayout dbTree = layout.createFolder("dbTree", IPageLayout.LEFT, VERTICAL_VIEW_WIDTH, editorArea);        
        dbTree.addView("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
        
 		// the very bottom left will have the Package Explorer
        IFolderLayout packageExplorer = layout.createFolder("packageExplorer", IPageLayout.BOTTOM, 0.5f, "dbTree");
        packageExplorer.addView("org.eclipse.jdt.ui.PackageExplorer");

		// the bottom middle will have results and table properties
        IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.75f, editorArea);
		bottomLeft.addView(QUERY_RESULTS_VIEW);
        bottomLeft.addView("com.privavik.eclipse.sqlexplorer.views.TableInfoView");

        // the bottom right will contain the SQL translation
        IFolderLayout bottomRight = layout.createFolder("bottomRight", IPageLayout.RIGHT, 0.5f, "bottomLeft");
        bottomRight.addView(DYNAMIC_QUERY_VIEW);
        
		// the top right will contain the Query Parameters and Properties view
		IFolderLayout queryParams = layout.createFolder("queryParams", IPageLayout.RIGHT, 0.6875f, editorArea);
        queryParams.addView(QUERY_PARAMS_VIEW);
		queryParams.addView("org.eclipse.ui.views.PropertySheet");
        
        // add the mappings for views we use
        layout.addShowViewShortcut(QUERY_RESULTS_VIEW);
        layout.addShowViewShortcut(QUERY_PARAMS_VIEW);
        layout.addShowViewShortcut(DYNAMIC_QUERY_VIEW);
        layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
        layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.TableInfoView");
        
        // add the new wizard shortcuts
	    layout.addNewWizardShortcut("com.privavik.eclipse.hibernate.newconfigwizard");
	    layout.addNewWizardShortcut("com.privavik.eclipse.hibernate.newsessionfactorywizard");
	}
}
