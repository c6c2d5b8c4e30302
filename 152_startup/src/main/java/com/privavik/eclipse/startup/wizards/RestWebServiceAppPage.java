/*
 * Builds the wizard page for a REST web service backend project and turns it into a scheduled
 * project-creation operation. createContents initialises the data model and then lays out the
 * page, and createPageContents binds the name, group and artifact text boxes to model properties
 * through synchHelper. While the user has not typed into Group or Artifact, propertyChanged copies
 * each project-name change into those two boxes, guarded by the two sync flags. performFinish
 * hands the whole model to the scheduled operation, then either records the chosen workspace or
 * runs the scheduled operations at once, and closes the host dialog.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.operation.StartupOperation;
import com.privavik.eclipse.startup.wizards.data.AbstractStartupDataModelProvider;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;
import com.privavik.eclipse.startup.wizards.data.INewRestWebServiceDataModelProperties;
import com.privavik.eclipse.startup.wizards.data.RestWebServiceAppModelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;

public class RestWebServiceAppPage extends ModelProjectCreationPageFactory implements
		INewRestWebServiceDataModelProperties, INewProjectDataModelProperties {

	private Text artifactText;
	/**
	 * Stays true while the Artifact box should keep following the project name; the Artifact
	 * modify listener sets it to false.
	 */
	private boolean syncProjectNameAndArtifact = true;
	/**
	 * Same as the artifact flag, but for the Group box.
	 */
	private boolean syncProjectNameAndGroupId = true;
	private Text configGroupText;

	public RestWebServiceAppPage(Composite mainPageComposite, FormToolkit toolkit, AbstractWelcomeDialog hostDialog,
			String mainPageId) {
		super(mainPageComposite, hostDialog, mainPageId);
	}

	@Override
	public void createContents() {
		// The data model must exist before any control is bound to it, so this runs first.
		initDataModel();
		// add fields for all page controls
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);
		createPageContents();
		createButtons();
		pageComposite.layout();
		// Set only after every control exists, so that code checking this flag can rely on the
		// widgets being there.
		isPageContentCreated = true;
		// Fires a change for the workspace list only once its selector may have been built, so
		// listeners can refresh it.
		provider.fireModelChange("workspace_list", 4);
	}

	private void createPageContents() {
		Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComposite.setLayoutData(data);
		// Three columns: a label, then a field spanning the other two, or one item spanning all
		// three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);

		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit,
				"REST Web Service Backend App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		pageTitleDescText = "Create a new REST web service backend application using JAX-RS and Maven";
		titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label projectGroupLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Project");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		projectGroupLabel.setLayoutData(data);

		Label projectNameLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Name:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		projectNameLabel.setLayoutData(data);
		Text projectNameText = createProjectNameText(contentComposite);
		// The mapping ties the model property to its widget, which lets error markers be drawn on
		// the right control.
		propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText);
		drawRedBorder(projectNameText);

		// The workspace selector is only added when the page sits in the custom startup dialog;
		// performFinish reads the selection under the same condition.
		if (isLoadedFromCustomStartupDialog) {
			createModelWorkspaceSelector(contentComposite, "workspace_list");
		}
		
		Label configGroupTitleLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, 
				"Configuration");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		configGroupTitleLabel.setLayoutData(data);

		Label configGroupLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Group:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		configGroupLabel.setLayoutData(data);
		configGroupText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		configGroupText.setLayoutData(data);
		propertyWidgetMapping.put("group_id", configGroupText);
		synchHelper.synchText(configGroupText, "group_id", null);
		drawRedBorder(configGroupText);
		// Any modification stops Group from following the project name, including programmatic
		// setText calls, which propertyChanged allows for.
		configGroupText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				syncProjectNameAndGroupId = false;
			}
		});

		Label artifactLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Artifact:");
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		artifactLabel.setLayoutData(data);
		artifactText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		artifactText.setLayoutData(data);
		propertyWidgetMapping.put("artifact_id", artifactText);
		synchHelper.synchText(artifactText, "artifact_id", null);
		synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME",
				new Control[] {artifactText});
		drawRedBorder(artifactText);
		artifactText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				syncProjectNameAndArtifact = false;
			}
		});
	}

	@Override
	public void propertyChanged(DataModelEvent event) {
		super.propertyChanged(event);
		// For example, a project named "orders" also fills Artifact with "orders" until the user
		// edits Artifact.
		if (syncProjectNameAndArtifact && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
			artifactText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
			// The flag is restored because setText also counts as a modification.
			syncProjectNameAndArtifact = true; // setText fired the modify listener, which cleared the flag
		}
		if (syncProjectNameAndGroupId && "IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
			configGroupText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
			syncProjectNameAndGroupId = true; // setText fired the modify listener, which cleared the flag
		}
	}

	@Override
	public String getWizardPageId() {
		return "NewRestWebServiceApp"; //$NON-NLS-1$
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The creation operation gets the whole data model, not a single name, so it can read
		// group, artifact and workspace from it.
		attributes.put("MODEL_FROMSTARTUP", model);
		scheduleCreationOperation(attributes);
		// From the custom startup dialog the operation stays scheduled and the selected workspace
		// is handed on; otherwise the scheduled operations run immediately.
		if (isLoadedFromCustomStartupDialog) {
			launchWorkspaceData.workspaceSelected(model.getProperty("workspace_list")
					.toString());
		} else {
			StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		}
		hostDialog.finish();
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		return new RestWebServiceAppModelProvider(launchWorkspaceData);
	}

	@Override
	public StartupOperation getStartupOperation() {
		return StartupOperation.NEW_REST_PROJECT;
	}

	@Override
	protected String getProjectTypeName() {
		return "REST Web Service";
	}

	@Override
	protected String getProgressIconId() {
		return "ionicons:coffee";
	}

}
