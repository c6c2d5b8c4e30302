/*
 * Builds the persistence perspective's initial layout. The left column holds a database view, a
 * placeholder folder and a navigator. A bottom strip under the editor holds table info and
 * problems on the left and JPA details on the right. A right column holds the JPA structure and
 * outline views. The method then registers Show View shortcuts, New wizard shortcuts and action
 * sets. Each folder is positioned relative to an earlier part, so creation order matters.
 */
package com.privavik.eclipse.persistence.jpa.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class PersistencePerspective implements IPerspectiveFactory {

	/**
	 * Ratio for the left column: LEFT with 0.2 gives it the left 20% of the editor area's space.
	 */
	private static final float VERTICAL_VIEW_WIDTH = 0.2f;
	private static final String PERSISTENCE_PROPERTIES = "org.eclipse.jpt.ui.jpaDetailsView"; //$NON-NLS-1$
	private static final String PERSISTENCE_OUTLINE = "org.eclipse.jpt.ui.jpaStructureView"; //$NON-NLS-1$
	
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		String editorArea = layout.getEditorArea();
		
		IFolderLayout dbTree = layout.createFolder("dbTree",IPageLayout.LEFT, VERTICAL_VIEW_WIDTH, editorArea);
		dbTree.addView("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
		
		// A placeholder folder starts empty and shows a view only once that view is opened. TOP
		// with 0.4 gives it the upper 40% of the column.
		IPlaceholderFolderLayout cvslocation = layout.createPlaceholderFolder("cvslocation",  IPageLayout.TOP,  0.4f, "dbTree");
		cvslocation.addPlaceholder("org.eclipse.team.ccvs.ui.RepositoriesView");
		
		// Takes the lower half of the space dbTree still holds after the placeholder split.
		IFolderLayout packageExplorer = layout.createFolder("packageExplorer",IPageLayout.BOTTOM,  0.5f, "dbTree");
		packageExplorer.addView("com.privavik.eclipse.meexplorer.MENavigator");
		packageExplorer.addPlaceholder("org.eclipse.jdt.ui.TypeHierarchy");
		
		// BOTTOM with 0.75 leaves the editor the upper 75% and puts this folder in the lower 25%.
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft",	IPageLayout.BOTTOM,  0.75f, editorArea);
		bottomLeft.addView("com.privavik.eclipse.sqlexplorer.views.TableInfoView");
		bottomLeft.addView(IPageLayout.ID_PROBLEM_VIEW);
		
		// Must be created after bottomLeft, which it references by ID; 0.5 splits that strip into
		// equal halves.
		IFolderLayout bottomRight = layout.createFolder("bottomRight",IPageLayout.RIGHT,  0.5f, "bottomLeft");
		bottomRight.addView(PERSISTENCE_PROPERTIES);
		bottomRight.addPlaceholder("org.eclipse.jdt.ui.SourceView");
		bottomRight.addPlaceholder("org.eclipse.jdt.ui.JavadocView");
		bottomRight.addPlaceholder("org.eclipse.ui.console.ConsoleView");
		
		// Splits the editor area after the bottom strip was taken, so this column sits only beside
		// the editor. 0.8125 leaves the editor about 81% of that width.
		IFolderLayout queryParams = layout.createFolder("queryParams",IPageLayout.RIGHT,  0.8125f, editorArea);
		queryParams.addView(PERSISTENCE_OUTLINE);
		queryParams.addView(IPageLayout.ID_OUTLINE);		
		
		// Shortcuts only add entries to the Show View menu; they do not open the views.
		layout.addShowViewShortcut(PERSISTENCE_OUTLINE);
		layout.addShowViewShortcut(PERSISTENCE_PROPERTIES);
		layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
		layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.TableInfoView");
		
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut("com.privavik.eclipse.meexplorer.MENavigator");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.TypeHierarchy");
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView");		

		// Wizard shortcuts populate the File > New menu while this perspective is active.
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.EJBProjectWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.j2eedt.ui.wizard.WebProjectWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.JavaProjectWizard");

		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewPackageCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewClassCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewInterfaceCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewSourceFolderCreationWizard");
		layout.addNewWizardShortcut("org.eclipse.jdt.ui.wizards.NewSnippetFileCreationWizard");

		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("org.eclipse.ui.editors.wizards.UntitledTextFileWizard");

		layout.addNewWizardShortcut("org.eclipse.jpt.jpa.ui.wizard.newEntity");
		layout.addNewWizardShortcut("org.eclipse.jpt.jpa.ui.wizard.newMappingFile");
		layout.addNewWizardShortcut("org.eclipse.jpt.jpa.eclipselink.ui.wizard.newEclipseLinkMappingFile");
		layout.addNewWizardShortcut("org.eclipse.jpt.jpa.eclipselink.ui.wizard.newEclipseLinkDynamicEntity");

		layout.addActionSet("org.eclipse.debug.ui.launchActionSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaActionSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
		layout.addActionSet(IPageLayout.ID_NAVIGATE_ACTION_SET);
	}
}
