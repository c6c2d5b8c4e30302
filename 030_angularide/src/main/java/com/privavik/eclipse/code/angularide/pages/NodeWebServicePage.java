/*
 * Builds the start-tab page for a new Node web service app: a title, a description line and the
 * shared name and workspace fields, placed in one stacked area alongside the other wizard pages.
 * createContents makes the page composite, fills it through createPageContents, adds the buttons,
 * lays it out and then marks the content as built. Checking the name, showing errors and finishing
 * all come from SimpleProjectCreationPageFactory. This class adds only the layout and the ids and
 * labels that describe this project type.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NodeWebServicePage extends SimpleProjectCreationPageFactory implements IBaseWizardPageFactory, INewProjectDataModelProperties {

	public NodeWebServicePage(Composite mainPageComposite, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(mainPageComposite, hostDialog, mainPageId);
	}

	public String getWizardPageId() {
		return "NewNodeWebServiceApp";		
	}

	public String getMainWizardPageId() {
		return "StartTabMainPage";
	}
	
	public void createContents() {
		// The cast throws ClassCastException unless the parent uses a StackLayout; StartTabFactory
		// creates that parent with one.
		parentLayout = (StackLayout) parentControl.getLayout();
		
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// One column with no margins or spacing, so the content block and the button row sit
		// directly on top of each other, edge to edge.
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		// The content is added before the buttons, so in the single-column grid the buttons end up
		// below it.
		createPageContents();
		createButtons();
		
		this.pageComposite.layout();	
		// Set only after layout() returns, so the flag means the widgets exist and have been laid
		// out.
		isPageContentCreated = true;
	}
	
	private void createPageContents() {		
		Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComposite.setLayoutData(data);
			
		// Three columns: the label, the field and one more cell, which is why the title rows below
		// span all 3.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);
			
		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit, "Node Web Service App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);
		
		// Kept in a field rather than passed once, because setWidgetErrorMarkerAndText puts this
		// text back when an error clears.
		pageTitleDescText = "Create a new Web Service application using Node"; //$NON-NLS-1$
		this.titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);
		
		Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);
		
		// Adds the Name label and text, and the workspace selector when the page is loaded from
		// the custom startup dialog.
		createNameAndWorkspaceGroup(contentComposite);
	
	}
	
	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		// This page uses no data model; its finish attributes come only from the name text in the
		// inherited performFinish.
		return null;
	}

	@Override
	protected String getProjectTypeName() {
		return "Node Web Service App"; //$NON-NLS-1$
	}

	@Override
	protected String getProgressIconId() {
		return "materialdesign:nodejs";
	}
	
	@Override
	public String getStartupOperationId() {
		return "com.privavik.eclipse.codefully.node.newnodewebservicestartup";
	}

}
