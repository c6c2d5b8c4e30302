/*
 * Builds the reporting perspective's initial page layout: three view folders around the editor
 * area, then New-wizard shortcuts, Show View shortcuts and one action set, all named by string id.
 * Folders placed relative to another part must be created after it, so the order of the
 * createFolder calls matters.
 */
package com.privavik.eclipse.reporting.core;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ReportPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();

		// Ratio 0.20f gives the left part of the split, this folder, 20 percent of the editor
		// area's width; the editor keeps the remaining 80 percent.
		IFolderLayout outline = layout.createFolder("topLeft", //$NON-NLS-1$
				IPageLayout.LEFT, 0.20f, editorArea);
		outline.addView("org.eclipse.gef.ui.palette_view"); //$NON-NLS-1$
		outline.addView("org.eclipse.birt.report.designer.ui.views.data.DataView");
		outline.addView("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
		outline.addView("org.eclipse.birt.report.designer.ui.lib.explorer.view");

		IFolderLayout project = layout.createFolder("bottomLeft", //$NON-NLS-1$
				IPageLayout.BOTTOM, 0.5f, "topLeft");
		project.addView("com.privavik.eclipse.meexplorer.MENavigator");
		project.addView(IPageLayout.ID_OUTLINE);

		IFolderLayout properties = layout.createFolder("bottom",//$NON-NLS-1$
				IPageLayout.BOTTOM, 0.66f, editorArea);
		properties
				.addView("org.eclipse.birt.report.designer.ui.attributes.AttributeView");
		properties.addView("org.eclipse.ui.views.ProblemView");
		properties.addView("com.privavik.eclipse.sqlexplorer.views.TableInfoView");
		properties.addView("org.eclipse.wst.server.ui.ServersView");

		// New-wizard shortcuts appear under File > New while this perspective is active; each id
		// must match a wizard some plug-in contributes.
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.birt.report.designer.ui.ide.wizards.NewReportWizard");
		layout.addNewWizardShortcut("org.eclipse.birt.report.designer.ui.ide.wizards.NewTemplateWizard");
		layout.addNewWizardShortcut("org.eclipse.birt.report.designer.ui.wizards.NewLibraryWizard");
		layout.addNewWizardShortcut("com.privavik.eclipse.reporting.projectwizard");

		layout.addShowViewShortcut("com.privavik.eclipse.meexplorer.MENavigator");
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut("org.eclipse.gef.ui.palette_view");
		layout.addShowViewShortcut("org.eclipse.birt.report.designer.ui.attributes.AttributeView");
		layout.addShowViewShortcut("org.eclipse.birt.report.designer.ui.views.data.DataView");
		layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.DatabaseView");
		layout.addShowViewShortcut("org.eclipse.birt.report.designer.ui.lib.explorer.view");
		// PropertySheet is offered only as a shortcut and placed in no folder, so it opens only
		// when a user asks for it.
		layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView");
		layout.addShowViewShortcut("com.privavik.eclipse.sqlexplorer.views.TableInfoView");
		layout.addShowViewShortcut("org.eclipse.wst.server.ui.ServersView");

		layout.addActionSet("com.privavik.myeclipse.actions.reporting");
	}
}
