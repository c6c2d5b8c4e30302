/*
 * Builds the initial Web 2.0 perspective layout from three view folders placed around the editor
 * area. Action sets are added next, followed by shortcuts to a new-browser wizard, to the placed
 * views and to other perspectives. The order of folder creation matters because one folder is
 * positioned relative to another.
 */
package com.privavik.eclipse.web20.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * brings up the Web 2.0 development environment configuring the perspective and helper views
 * 
 */
public class Web20Perspective implements IPerspectiveFactory {
	public static final String ID = "com.privavik.eclipse.web20.perspective"; //$NON-NLS-1$
	/**
	 * The folder ids also serve as layout references: CONSOLE_FOLDER is the reference part for the
	 * extras folder.
	 */
	private static final String DOM_FOLDER = "dom"; //$NON-NLS-1$
	private static final String CONSOLE_FOLDER = "console"; //$NON-NLS-1$
	private static final String EXTRAS_FOLDER = "extras"; //$NON-NLS-1$
	
	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		// A ratio of 0.75 leaves the editor area the top 75% and gives the console folder the
		// bottom 25%.
		IFolderLayout consoleFolder = layout.createFolder(CONSOLE_FOLDER, IPageLayout.BOTTOM, 0.75f, editorArea);
		consoleFolder.addView("com.privavik.javascript.debug.ui.scriptView"); //$NON-NLS-1$
		consoleFolder.addView("org.eclipse.atf.mozilla.ide.ui.views.console"); //$NON-NLS-1$
		// This splits the console strip at 0.5, putting extras in its right half, so the console
		// folder must already exist.
		IFolderLayout extrasFolder = layout.createFolder(EXTRAS_FOLDER, IPageLayout.RIGHT, 0.5f, CONSOLE_FOLDER);
		extrasFolder.addView("org.eclipse.atf.mozilla.ide.ui.views.domsource"); //$NON-NLS-1$
		extrasFolder.addView("org.eclipse.atf.mozilla.ide.ui.views.xhrmon"); //$NON-NLS-1$
		// This cuts only the editor area, which by now is the top region: the editor keeps the
		// left 78% and the inspector folder gets the right 22%.
		IFolderLayout domFolder = layout.createFolder(DOM_FOLDER, IPageLayout.RIGHT, 0.78f, editorArea);
		domFolder.addView("org.eclipse.atf.mozilla.ide.ui.views.inspector"); //$NON-NLS-1$
		
		layout.addActionSet("com.privavik.eclipse.web20.actionset"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$

		// Shortcuts only add menu entries; the view shortcuts repeat the views already placed, so
		// each can be reopened after it is closed.
		layout.addNewWizardShortcut("com.privavik.eclipse.web20.newWebBrowser"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.atf.mozilla.ide.ui.views.xhrmon"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.atf.mozilla.ide.ui.views.inspector"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.atf.mozilla.ide.ui.views.domsource"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.atf.mozilla.ide.ui.views.console"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.privavik.javascript.debug.ui.scriptView"); //$NON-NLS-1$
		
		// These entries let the user switch directly to the listed perspectives from the
		// perspective menu.
		layout.addPerspectiveShortcut("com.privavik.myeclipse.perspective.myeclipseperspective"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("com.privavik.eclipse.uml.umlPerspective"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("com.privavik.eclipse.sqlexplorer.perspectives.SQLExplorerPluginPerspective"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("com.privavik.eclipse.imageeditor.perspective"); //$NON-NLS-1$

	}

}
