/*
 * Builds the wizard page that collects settings for a new Angular project and then starts its
 * creation. createContents sets up the data model first. It then lays out a three-column form
 * whose project name, Angular CLI, Node.js, NPM and template controls are bound to model
 * properties through synchHelper, adds the buttons, and signals that the valid values of
 * workspace_list changed. performFinish hands the model to the scheduled creation operation. It
 * then either passes the chosen workspace to the launch data or runs the scheduled operations at
 * once, and closes the host dialog.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.NewAngularAppDataModelProvider;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.IBaseWizardPageFactory;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;

public class NewAngularAppPage extends ModelProjectCreationPageFactory
		implements IBaseWizardPageFactory, INewProjectDataModelProperties {

	public NewAngularAppPage(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
	}

	@Override
	public void createContents() {
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		// initDataModel must run before createPageContents, because every widget built there is
		// bound to the model through synchHelper and needs the model in place.
		initDataModel();
		createPageContents();

		// The buttons come after the content composite because the one-column page layout stacks
		// its children in creation order.
		createButtons();

		pageComposite.layout();

		// The flag is set before the workspace_list event is fired, so the event is raised only
		// once every widget exists and the page counts as created.
		isPageContentCreated = true;
		provider.fireModelChange("workspace_list", DataModelEvent.VALID_VALUES_CHG); //$NON-NLS-1$
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		return new NewAngularAppDataModelProvider(launchWorkspaceData);
	}

	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentComposite.setLayoutData(data);
		// Three columns: a label, then a control spanning the other two. Titles and subtitles span
		// all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit, "Angular App"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		pageTitleDescText = "Create a new modern web application using Angular"; //$NON-NLS-1$
		titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);

		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);

		Text projectNameText = createProjectNameText(contentComposite);
		// The mapping entry and the synch binding use the same property key, so the text box both
		// edits PROJECT_NAME and can be looked up by that key.
		propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText); //$NON-NLS-1$
		synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME", null); //$NON-NLS-1$
		// The same pattern of mapping, binding and drawRedBorder is repeated for each of the three
		// version combos below.
		drawRedBorder(projectNameText);

		// The workspace selector appears only when the page is hosted in the custom startup
		// dialog, which matches the branch in performFinish that reads workspace_list.
		if (isLoadedFromCustomStartupDialog) {
			createModelWorkspaceSelector(contentComposite, "workspace_list"); //$NON-NLS-1$
		}

		Label versionGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Version"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		versionGroupLabel.setLayoutData(data);

		Label angularVersionLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Angular CLI:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		angularVersionLabel.setLayoutData(data);

		// The combo is read-only, so the user can only pick one of the listed versions and cannot
		// type free text.
		Combo angularVersionCombo = UIHelper.createCombo(contentComposite, SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		angularVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(angularVersionCombo, "IAngular2ProjectDataModelProperties.CLI_VERSION", null); //$NON-NLS-1$
		propertyWidgetMapping.put("IAngular2ProjectDataModelProperties.CLI_VERSION", angularVersionCombo); //$NON-NLS-1$
		drawRedBorder(angularVersionCombo);

		Label nodejsVersionLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Node.js:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		nodejsVersionLabel.setLayoutData(data);

		Combo nodejsVersionCombo = UIHelper.createCombo(contentComposite, SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		nodejsVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(nodejsVersionCombo, "INodejsProjectDataModelProperties.NODEJS_VERSION", null); //$NON-NLS-1$
		propertyWidgetMapping.put("INodejsProjectDataModelProperties.NODEJS_VERSION", nodejsVersionCombo); //$NON-NLS-1$
		drawRedBorder(nodejsVersionCombo);

		Label npmVersionLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "NPM:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		npmVersionLabel.setLayoutData(data);

		Combo npmVersionCombo = UIHelper.createCombo(contentComposite, SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		npmVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(npmVersionCombo, "INodejsProjectDataModelProperties.NPM_VERSION", null); //$NON-NLS-1$
		propertyWidgetMapping.put("INodejsProjectDataModelProperties.NPM_VERSION", npmVersionCombo); //$NON-NLS-1$
		drawRedBorder(npmVersionCombo);

		// The same hint is set as the tooltip of both the label and the checkbox, so hovering over
		// either one explains the template.
		String hint = "Creates a starter Angular project using a custom QuizzManiac template.\n" //$NON-NLS-1$
				+ "This template uses Angular 4 and Angular Material, including sample\n " //$NON-NLS-1$
				+ "components, pages and services."; //$NON-NLS-1$
		Label lbl = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Use template:"); //$NON-NLS-1$
		lbl.setToolTipText(hint);
		Button templateSwitch = UIHelper.createCheckbox(contentComposite, "Initialize project using the QuizzManiac template", toolkit); //$NON-NLS-1$
		templateSwitch.setToolTipText(hint);
		// The checkbox is bound to USE_TEMPLATE with an empty dependent-control array.
		synchHelper.synchCheckbox(templateSwitch, "IAngular2ProjectDataModelProperties.USE_TEMPLATE", new Control[] {}); //$NON-NLS-1$
		GridDataFactory.fillDefaults().applyTo(templateSwitch);
	}

	/**
	 * Only delegates to the superclass; this page adds no reaction of its own to model changes.
	 */
	@Override
	public void propertyChanged(DataModelEvent event) {
		super.propertyChanged(event);
	}

	@Override
	public String getWizardPageId() {
		return "NewAngularApp"; //$NON-NLS-1$
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage"; //$NON-NLS-1$
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The creation operation receives the whole model, carrying every bound property, under
		// the MODEL_FROMSTARTUP key.
		attributes.put("MODEL_FROMSTARTUP", model); //$NON-NLS-1$
		scheduleCreationOperation(attributes);

		// Inside the custom startup dialog, the chosen workspace goes to the launch data, so
		// workspace_list must hold a non-null value because toString is called on it. Otherwise
		// the scheduled operations are executed immediately.
		if (isLoadedFromCustomStartupDialog) {
			launchWorkspaceData.workspaceSelected(model.getProperty("workspace_list").toString()); //$NON-NLS-1$
		} else {
			StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		}
		// The host dialog is closed last, after the operation has been scheduled or started.
		hostDialog.finish();
	}

	@Override
	protected String getProjectTypeName() {
		return "Angular"; //$NON-NLS-1$
	}

	@Override
	protected String getProgressIconId() {
		return "materialdesign:angular"; //$NON-NLS-1$
	}

	@Override
	public String getStartupOperationId() {
		// Identifier of the startup operation that this page's creation is scheduled under.
		return "com.privavik.eclipse.modernweb.angular2.ui.newangularprojectstartup"; //$NON-NLS-1$
	}

}
