/*
 * Builds the welcome page for a Node web service project: a title, a description, the name and
 * workspace fields, and the page buttons. createContents takes the parent's StackLayout, builds
 * the contents and buttons, then marks the page created. The remaining overrides supply the page
 * IDs, the startup operation, the project type name and the progress icon.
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

/**
 * Welcome page to create a new Node Web Service project
 *
 */
public class NodeWebServicePage extends SimpleProjectCreationPageFactory
		implements IBaseWizardPageFactory, INewProjectDataModelProperties {

	public NodeWebServicePage(Composite mainPageComposite,
			AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(mainPageComposite, hostDialog, mainPageId);
	}

	@Override
	public String getWizardPageId() {
		return "NewNodeWebServiceApp";
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage";
	}

	@Override
	public void createContents() {
		// The cast requires the parent to use a StackLayout; any other layout throws
		// ClassCastException.
		parentLayout = (StackLayout) parentControl.getLayout();
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		createPageContents();
		createButtons();
		pageComposite.layout();
		// Set only after the contents and buttons are built and laid out.
		isPageContentCreated = true;
	}

	/**
	 * Three-column grid whose title, description and heading each span all three columns; the name
	 * and workspace fields come from createNameAndWorkspaceGroup.
	 */
	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite,
				SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComposite.setLayoutData(data);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT,
				toolkit, "Node Web Service App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		// The shared description field is assigned here, before the label is made from it.
		pageTitleDescText = "Create a new Web Service application using Node";
		titleDescLabel = UIHelper.createRegularLabel(contentComposite,
				SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		// project group
		Label projectGroupLabel = UIHelper.createSubTitleLabel(
				contentComposite, SWT.LEFT, toolkit, "Project");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);

		createNameAndWorkspaceGroup(contentComposite);
	}

	@Override
	public StartupOperation getStartupOperation() {
		return StartupOperation.NEW_NODE_WEBSERVICE_PROJECT;
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		return null;
	}

	@Override
	protected String getProjectTypeName() {
		return "Node Web Service App";
	}

	@Override
	protected String getProgressIconId() {
		return "materialdesign:nodejs";
	}
}
