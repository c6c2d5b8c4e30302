/*
 * Builds the start-tab page for a REST web service backend, with fields for project name, an
 * optional workspace, group and artifact, all bound to a data model from
 * RestWebServiceAppModelProvider. Each field is tied to a model property through synchHelper and
 * recorded in propertyWidgetMapping under that property's name. Model changes come back through
 * propertyChanged, which copies the project name into the Group and Artifact fields. On finish the
 * whole model goes to the creation operation instead of a single name. The page then either
 * reports the chosen workspace or runs the scheduled operations at once, and closes the host
 * dialog.
 */
package com.privavik.eclipse.code.angularide.pages;

import com.privavik.eclipse.code.angularide.wizards.model.AbstractStartupDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.INewRestWebServiceDataModelProperties;
import com.privavik.eclipse.code.angularide.wizards.model.RestWebServiceAppModelProvider;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.wizards.data.INewProjectDataModelProperties;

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

public class RestWebServiceAppPage extends ModelProjectCreationPageFactory implements INewRestWebServiceDataModelProperties,
																									 INewProjectDataModelProperties {

	/**
	 * Kept as a field so propertyChanged can write the project name into it.
	 */
	private Text artifactText; 
	
	/**
	 * Both flags start true, so a new name is copied into Artifact and Group until the modify
	 * listeners on those fields clear them.
	 */
	private boolean syncProjectNameAndArtifact = true;
	private boolean syncProjectNameAndGroupId = true;
	private Text configGroupText;
	
	public RestWebServiceAppPage(Composite mainPageComposite, FormToolkit toolkit, AbstractWelcomeDialog hostDialog,
			String mainPageId) {
		super(mainPageComposite, hostDialog, mainPageId);
	}

	public void createContents() {
		// Runs before any widget is built, since the content code binds widgets to model
		// properties.
		initDataModel();
		
		pageComposite = toolkit.createComposite(parentControl, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		pageComposite.setLayout(layout);

		createPageContents();
		createButtons();
		
		this.pageComposite.layout();	
		isPageContentCreated = true;
		// Sent once the page is built and flagged, so anything that listens for workspace_list
		// updates against existing widgets.
		provider.fireModelChange("workspace_list", 4);
	}

	private void createPageContents() {		
		Composite contentComposite = toolkit.createComposite(pageComposite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		contentComposite.setLayoutData(data);
			
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		contentComposite.setLayout(layout);
			
		Label titleLabel = UIHelper.createTitleLabel(contentComposite, SWT.LEFT, toolkit, "REST Web Service Backend App");
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);
		
		pageTitleDescText = "Create a new REST web service backend application using JAX-RS and Maven"; //$NON-NLS-1$
		this.titleDescLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, pageTitleDescText);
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
		// The key matches the property name used with synchText and checked in propertyChanged.
		propertyWidgetMapping.put("IProjectCreationPropertiesNew.PROJECT_NAME", projectNameText);
		drawRedBorder(projectNameText);

		// The selector exists only in this case, which matches performFinish reading
		// workspace_list only when loaded from the custom dialog.
		if (isLoadedFromCustomStartupDialog) {
			createModelWorkspaceSelector(contentComposite, "workspace_list");
		}
		
		Label configGroupTitleLabel = UIHelper.createSubTitleLabel(contentComposite, SWT.LEFT, toolkit, "Configuration"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		data.horizontalSpan = 3;
		data.verticalIndent = 10;
		configGroupTitleLabel.setLayoutData(data);
		

		Label configGroupLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Group:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		configGroupLabel.setLayoutData(data);
		
		configGroupText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		configGroupText.setLayoutData(data);
		
		propertyWidgetMapping.put("group_id", configGroupText);
		// Binds the text to the group_id model property; the null argument passes no extra
		// controls.
		synchHelper.synchText(configGroupText, "group_id", null);
		drawRedBorder(configGroupText);		
		// This fires on every text change, including setText calls made by propertyChanged, and
		// not only on typing.
		configGroupText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				syncProjectNameAndGroupId = false;
			}			
		});
		
		Label artifactLabel = UIHelper.createRegularLabel(contentComposite, SWT.LEFT, toolkit, "Artifact:"); //$NON-NLS-1$
		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		artifactLabel.setLayoutData(data);
		
		artifactText = UIHelper.createTextbox(contentComposite, SWT.BORDER);
		data = new GridData(SWT.FILL, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 250;
		artifactText.setLayoutData(data);
		
		propertyWidgetMapping.put("artifact_id", artifactText);
		synchHelper.synchText(artifactText, "artifact_id", null);
		// The name is bound after artifact_id, and artifactText is handed over as the extra
		// control for the name binding.
		synchHelper.synchText(projectNameText, "IProjectCreationPropertiesNew.PROJECT_NAME", new Control[] {artifactText});
		drawRedBorder(artifactText);		
		artifactText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				syncProjectNameAndArtifact = false;
			}			
		});
	}
	
	@Override
	public void propertyChanged(DataModelEvent event) {
		super.propertyChanged(event);
		
		if(syncProjectNameAndArtifact) {
			if("IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
				artifactText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
				// The setText above fires the modify listener, which clears the flag. Setting it
				// back to true keeps the copying going after this update.
				syncProjectNameAndArtifact = true;
			}
		}
		
		if(syncProjectNameAndGroupId) {
			if("IProjectCreationPropertiesNew.PROJECT_NAME".equals(event.getPropertyName())) {
				configGroupText.setText(model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"));
				syncProjectNameAndGroupId = true;
			}
		}
	} 
	
	public String getWizardPageId() {
		return "NewRestWebServiceApp";		
	}

	public void performFinish() {
		// The whole model is passed as MODEL_FROMSTARTUP, unlike the name-only attributes in
		// SimpleProjectCreationPageFactory.
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("MODEL_FROMSTARTUP", model);
		
		scheduleCreationOperation(attributes);
		
		if (this.isLoadedFromCustomStartupDialog) {
			// Reports the workspace held in the model's workspace_list property, turned into a
			// string with toString.
			launchWorkspaceData.workspaceSelected(model.getProperty("workspace_list").toString());
		} else {
	        // With no custom dialog to hand the workspace to, the scheduled operations run right
	        // away.
	        StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		}

		hostDialog.finish();
	}

	@Override
	protected AbstractStartupDataModelProvider createDataModelProvider() {
		// The provider is built around launchWorkspaceData, the same object performFinish reports
		// the workspace to.
		return new RestWebServiceAppModelProvider(launchWorkspaceData);
	}

	@Override
	protected String getProjectTypeName() {
		return "REST Web Service"; //$NON-NLS-1$
	}

	@Override
	protected String getProgressIconId() {
		return "ionicons:coffee";
	}

	@Override
	public String getStartupOperationId() {
		return "com.privavik.eclipse.codefully.ui.newrestprojectstartup";
	}

}
