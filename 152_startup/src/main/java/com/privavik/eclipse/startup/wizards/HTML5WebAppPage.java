/*
 * Welcome-dialog page for creating an HTML5 web app. createContents stacks a title, a description,
 * a project heading, the inherited name and workspace group, and the buttons into one column, then
 * marks the page as built. It does not call initDataModel. The subclass hooks only supply the
 * operation id, the project type name and the progress icon used when the creation is scheduled.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.StartupOperation;
import com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HTML5WebAppPage extends SimpleProjectCreationPageFactory
		implements IBaseWizardPageFactory, INewProjectDataModelProperties {

	public HTML5WebAppPage(Composite mainPageComposite,
			AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(mainPageComposite, hostDialog, mainPageId);
	}

	@Override
	public String getWizardPageId() {
		return "HTML5WebApp";
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage";
	}

	@Override
	public void createContents() {
		// The cast requires the parent control to use a StackLayout; any other layout throws
		// ClassCastException here.
		parentLayout = (StackLayout) parentControl.getLayout();

		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		createPageContents();
		createButtons();
		pageComposite.layout();
		// Set only after the contents and buttons exist and the layout has run.
		isPageContentCreated = true;

	}

	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite,
				SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentComposite.setLayoutData(data);
		// Three columns, so the heading rows below span all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite,
				SWT.LEFT, toolkit, "HTML5 Web App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		// Must be assigned before the label is created, because propertyChanged restores the label
		// to this text when no error or warning remains.
		pageTitleDescText = "Create a new HTML5 Web application";
		titleDescLabel = UIHelper.createRegularLabel(contentComposite,
				SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label projectGroupLabel = UIHelper.createSubTitleLabel(
				contentComposite, SWT.LEFT, toolkit, "Project");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);

		// Adds the name and workspace fields into the same three-column grid.
		createNameAndWorkspaceGroup(contentComposite);
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		return null;
	}

	@Override
	public StartupOperation getStartupOperation() {
		return StartupOperation.NEW_HTML5_WEBAPP_PROJECT;
	}

	@Override
	protected String getProjectTypeName() {
		return "HTML5 Web App";
	}

	/**
	 * Replaces the base class's default icon in the progress display.
	 */
	@Override
	protected String getProgressIconId() {
		return "fontawesome:html5";
	}
}
