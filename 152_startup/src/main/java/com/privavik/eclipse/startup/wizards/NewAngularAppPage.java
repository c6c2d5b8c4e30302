/*
 * Welcome-dialog page for creating an Angular app. createContents builds the model first, then
 * binds fields for the name, an optional workspace, the Angular CLI, Node.js and NPM versions, and
 * a template checkbox. It then fires a valid-values event so the workspace combo gets its items.
 * performFinish schedules the creation operation with the model attached and either records the
 * chosen workspace or runs the scheduled operations at once, then closes the host dialog.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.StartupOperation;
import com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;
import com.privavik.eclipse.startup.wizards.data.NewAngularAppDataModelProvider;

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

	public NewAngularAppPage(Composite parent, AbstractWelcomeDialog hostDialog,
			String mainPageId) {
		super(parent, hostDialog, mainPageId);
	}

	@Override
	public void createContents() {
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		// Must come before createPageContents, which binds widgets through synchHelper and fills
		// propertyWidgetMapping.
		initDataModel();

		createPageContents();
		createButtons();
		pageComposite.layout();
		isPageContentCreated = true;

		// Fired after the widgets exist so the bound workspace combo picks up its item list.
		// isModelNonUiChange is still true, so propertyChanged ignores this event.
		provider.fireModelChange("workspace_list",
				DataModelEvent.VALID_VALUES_CHG);

	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		// The provider receives the launcher's workspace data, from which it can fill the
		// workspace list.
		return new NewAngularAppDataModelProvider(launchWorkspaceData);
	}

	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite,
				SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		contentComposite.setLayoutData(data);
		// Columns are label, field and browse link; rows without a link let the field span two
		// columns.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite,
				SWT.LEFT, toolkit, "Angular App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		pageTitleDescText = "Create a new modern web application using Angular";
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

		// Project name
		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite,
				SWT.LEFT, toolkit, "Name:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);

		Text projectNameText = createProjectNameText(contentComposite);
		// Registered first, so a name error takes priority over errors in any later field.
		propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText);
		synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME", null);
		drawRedBorder(projectNameText);

		// Workspace
		if (isLoadedFromCustomStartupDialog)
			createModelWorkspaceSelector(contentComposite, "workspace_list");

		// The workspace row above exists only when the page comes from the custom startup dialog;
		// otherwise workspace_list has no widget and propertyChanged never validates it.
		Label versionGroupLabel = UIHelper.createSubTitleLabel(
				contentComposite, SWT.LEFT, toolkit, "Version");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		versionGroupLabel.setLayoutData(data);

		// Angular version
		Label angularVersionLabel = UIHelper.createRegularLabel(
				contentComposite, SWT.LEFT, toolkit, "Angular CLI:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		angularVersionLabel.setLayoutData(data);

		// Read-only, so only the values the provider offers for the property can be picked; the
		// same holds for the Node.js and NPM combos.
		Combo angularVersionCombo = UIHelper.createCombo(contentComposite,
				SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		angularVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(angularVersionCombo, "IAngular2ProjectDataModelProperties.CLI_VERSION", null);
		propertyWidgetMapping.put("IAngular2ProjectDataModelProperties.CLI_VERSION", angularVersionCombo);
		drawRedBorder(angularVersionCombo);

		// Node.js version
		Label nodejsVersionLabel = UIHelper.createRegularLabel(
				contentComposite, SWT.LEFT, toolkit, "Node.js:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		nodejsVersionLabel.setLayoutData(data);

		Combo nodejsVersionCombo = UIHelper.createCombo(contentComposite,
				SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		nodejsVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(nodejsVersionCombo, "INodejsProjectDataModelProperties.NODEJS_VERSION", null);
		propertyWidgetMapping.put("INodejsProjectDataModelProperties.NODEJS_VERSION", nodejsVersionCombo);
		drawRedBorder(nodejsVersionCombo);

		// NPM version
		Label npmVersionLabel = UIHelper.createRegularLabel(contentComposite,
				SWT.LEFT, toolkit, "NPM:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		npmVersionLabel.setLayoutData(data);

		Combo npmVersionCombo = UIHelper.createCombo(contentComposite,
				SWT.READ_ONLY);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		npmVersionCombo.setLayoutData(data);
		synchHelper.synchCombo(npmVersionCombo, "INodejsProjectDataModelProperties.NPM_VERSION", null);
		propertyWidgetMapping.put("INodejsProjectDataModelProperties.NPM_VERSION", npmVersionCombo);
		drawRedBorder(npmVersionCombo);

		// Start with template switch
		Label templateLabel = UIHelper.createRegularLabel(contentComposite,
				SWT.LEFT, toolkit, "Use template:");
		templateLabel
				.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\n"
						+ "This template uses Angular 4 and Angular Material, including sample\n components, pages and services.");

		Button templateSwitch = UIHelper.createCheckbox(contentComposite,
				"Initialize project using the QuizzManiac template", toolkit);
		templateSwitch
				.setToolTipText("Creates a starter Angular project using a custom QuizzManiac template.\n"
						+ "This template uses Angular 4 and Angular Material, including sample\n components, pages and services.");
		// The checkbox is not put into propertyWidgetMapping, so it is never validated or marked.
		// The empty array gives it no dependent controls.
		synchHelper
				.synchCheckbox(templateSwitch, "IAngular2ProjectDataModelProperties.USE_TEMPLATE", new Control[0]);
		GridDataFactory.fillDefaults().applyTo(templateSwitch);
	}

	@Override
	public void propertyChanged(final DataModelEvent event) {
		// Only delegates; the base behaviour is unchanged.
		super.propertyChanged(event);
	}

	@Override
	public String getWizardPageId() {
		return "NewAngularApp";
	}

	@Override
	public String getMainWizardPageId() {
		return "StartTabMainPage";
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The whole model travels with the scheduled operation so that it can read the chosen
		// values.
		attributes.put("MODEL_FROMSTARTUP", model);
		scheduleCreationOperation(attributes);
		// When launched from the custom startup dialog, the selected workspace is handed to the
		// launcher and the operation stays scheduled; otherwise the scheduled operations run
		// immediately. The first branch calls toString on workspace_list, so that property must be
		// set.
		if (isLoadedFromCustomStartupDialog)
			launchWorkspaceData.workspaceSelected(model.getProperty(
					"workspace_list").toString());
		else
			StartupPlugin.getDefault().getStartupOperationExecutor()
					.executeScheduled();
		// Closes the host dialog only after scheduling, so the operation is registered first.
		hostDialog.finish();
	}

	@Override
	public StartupOperation getStartupOperation() {
		return StartupOperation.NEW_ANGULAR_PROJECT;
	}

	@Override
	protected String getProjectTypeName() {
		return "Angular";
	}

	@Override
	protected String getProgressIconId() {
		// Overrides the default progress icon.
		return "materialdesign:angular";
	}
}
