/*
 * Wizard page that collects where and what an Angular CLI element is generated. It offers a source
 * folder with a browse button, an element type combo shown only when the model has no type yet, a
 * lowercased name, a read-only generated class label and an expandable group of option checkboxes.
 * Each control is bound through synchHelper to a property of the shared IDataModel, so edits flow
 * straight into the model. createTopLevelComposite builds the controls and then calls initialize,
 * which fills the folder from the workbench selection and records validPath for the browse dialog.
 */
package com.privavik.eclipse.modernweb.angular2.ui.newelements;

import com.privavik.eclipse.modernweb.angular2.core.project.internal.AngularProjectUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

public class ElementWizardPage extends DataModelWizardPage implements IElementWizardModelProperties {

	/**
	 * Workbench selection the wizard was opened on; only initialize reads it, once, to fill the
	 * source folder.
	 */
	private ISelection selection;
	private Text sourceFolderText;
	/**
	 * First valid app path of the selected project, set by initialize; while it is null the browse
	 * dialog starts at the workspace root.
	 */
	private IPath validPath;
	
	public ElementWizardPage(IDataModel model, String pageName, ISelection selection) {
		super(model, pageName);
		// A missing or empty type gives the generic title, while a preset type such as Component
		// gives "Angular CLI Component".
		String elementType = model.getStringProperty(IElementWizardModelProperties.ELEMENT_TYPE);
		if(elementType == null || elementType.isEmpty()){
			setTitle("Angular CLI Element");
			setDescription("Create a New Angular CLI Element");
		}else{
			setTitle("Angular CLI " +elementType);
			setDescription("Create a New Angular CLI " +elementType);
		}
		this.selection = selection;
	}


	/**
	 * Only the source folder and element name are validated for this page; the type, class and
	 * advanced options are not checked here.
	 */
	@Override
	protected String[] getValidationPropertyNames() {
		return new String[] {SOURCE_FOLDER, ELEMENT_NAME};
	}

	protected Composite createTopLevelComposite(Composite parent) {

		IDataModel dataModel = getDataModel();
		String elementType = dataModel.getStringProperty(ELEMENT_TYPE);
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Three columns: the source folder row holds label, text and button, the other rows hold a
		// label plus a control spanning two, and the advanced section spans all three.
		layout.numColumns = 3;

		createSourceFolder(container);
		
		// The type label and combo appear only when no type was preset; NewComponentWizard presets
		// Component, so its page has no combo.
		if(elementType == null || elementType.isEmpty()){
			Label elementTypeLabel = new Label(container, SWT.NULL);
			elementTypeLabel.setText("Element Type:");
			createCombo(container, ELEMENT_TYPE);	
		}
		createText(container, "Element Name:", ELEMENT_NAME);
		createGeneratedClass(container);
		createAdvancedSection(container, "Advanced");
		new Label(container, SWT.NONE);
		
		// Must run after createSourceFolder, because it writes into sourceFolderText.
		initialize();
		
		return container;
	}

	private void createGeneratedClass(Composite container) {
		Label classLabel = new Label(container, SWT.NULL);
		Label generatedClassLabel = new Label(container, SWT.NULL);
		classLabel.setText("Class: ");
		// The label mirrors GENERATED_CLASS and updates as the model changes; the user cannot edit
		// it.
		synchHelper.synchLabel(generatedClassLabel, GENERATED_CLASS, null);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		generatedClassLabel.setLayoutData(gd);
	}
	

	private void createText(Composite container, String label, String propertyName) {
		Label targetLabel = new Label(container, SWT.NULL);
		targetLabel.setText(label);

		Text text = new Text(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		text.setLayoutData(gd);
		// Each insertion, typed or pasted, is lowercased before it reaches the field, so typing
		// HeroList stores herolist in the model.
		text.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toLowerCase();
			}
		});
		// Gives the name field the initial focus; createText is called once, so no other field
		// competes for it.
		text.setFocus();
		synchHelper.synchText(text, propertyName, null);
	}
	
	private void createCombo(Composite container, String propertyName) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan=2;
		
		Combo combo = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(gd);
		// Items are added after binding: Component is added and selected first, then Pipe and
		// Service, so the list reads Component, Pipe, Service with Component shown.
		synchHelper.synchCombo(combo, propertyName, null);

		combo.add("Component");
		combo.select(0);
		combo.add("Pipe");
		combo.add("Service");
	}

	private void createChekBox(Composite container, String label, String property){
		GridData gdGroup = new GridData(GridData.FILL_HORIZONTAL);
		gdGroup.grabExcessHorizontalSpace = true;

		Button parameter = new Button(container, SWT.CHECK);
		parameter.setText(label);
		parameter.setLayoutData(gdGroup);
		// The checkbox state is bound to the boolean model property passed in, one checkbox per
		// call.
		synchHelper.synchCheckbox(parameter, property, null);

	}
	
	private void createAdvancedSection(Composite container, String label) {
		

	    final ExpandableComposite dropDown = new ExpandableComposite(container, SWT.MULTI);
	    dropDown.addExpansionListener(new ExpansionAdapter() {

	      @Override
	      public void expansionStateChanged(ExpansionEvent e) {
	        // Repacks the shell so the window grows or shrinks to fit the options as they are
	        // shown or hidden.
	        getShell().pack();
	      }
	    });
		dropDown.setText(label);
	    
	    Composite advancedSettingsGroup = new Composite(dropDown, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		advancedSettingsGroup.setLayout(groupLayout);
		advancedSettingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
	    createChekBox(advancedSettingsGroup, "Do not create the code in its own directory (--flat)", ADVANCED_FLAT);
	    createChekBox(advancedSettingsGroup, "Create the template in same file of component (--inline-template, -it)", ADVANCED_TEMPLATE);
	    createChekBox(advancedSettingsGroup, "Create style in same file of component (--inline-style, -is)", ADVANCED_STYLE);
	    createChekBox(advancedSettingsGroup, "Generate component using the prefix location (--prefix)", ADVANCED_PREFIX);
	    createChekBox(advancedSettingsGroup, "Create component with Unit Test (--spec)", ADVANCED_SPEC);
	    // The group becomes the client that the section shows only while expanded.
	    dropDown.setClient(advancedSettingsGroup);
	    
	    GridData g = new GridData(SWT.FILL, SWT.FILL, true, true);
	    g.horizontalSpan = 3;
	    dropDown.setLayoutData(g);
	  }
	
	public void createSourceFolder(Composite container) {
		GridData gd = new GridData();
		
		Label directoryLabel = new Label(container, SWT.NULL);
		directoryLabel.setText("Source folder:");
		directoryLabel.setLayoutData(gd);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		
		sourceFolderText = new Text(container, SWT.BORDER);
		// The text takes the width between label and button, and its content is bound to
		// SOURCE_FOLDER.
		sourceFolderText.setLayoutData(gd);
		synchHelper.synchText(sourceFolderText, SOURCE_FOLDER, null);
		
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new ButtonSelectionAdapter());
	}

	private void initialize() {
		// Only a structured selection with exactly one element is used; an empty, multiple or
		// other selection leaves the folder blank and validPath null.
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			// Adaptable non-resource items, such as entries in other views, are turned into their
			// resource if they offer one.
			if (obj instanceof IAdaptable && !(obj instanceof IResource)) {
				obj = ((IAdaptable) obj).getAdapter(IResource.class);
			}
			if (obj instanceof IResource) {
				IContainer container;
				// A folder or project is used directly, while a file contributes its parent
				// folder.
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
				
				// With no valid app paths the field stays blank and validPath stays null.
				ArrayList<IPath> validAppPaths = NewElementDataModelProvider.validAppPaths(container.getProject());
				
				if(validAppPaths != null && !validAppPaths.isEmpty()){
					validPath = validAppPaths.get(0);
					// The selection is kept when it lies under the app path; with /web/src/app
					// valid, /web/src/app/heroes is kept, but /web/docs is replaced by
					// /web/src/app.
					if(validPath.isPrefixOf(container.getFullPath())){
						sourceFolderText.setText(container.getFullPath().toString());
					}else{
						sourceFolderText.setText(validPath.toString());
					}
				}
			}
		}
	}

	private final class ButtonSelectionAdapter extends SelectionAdapter {

		public void widgetSelected(SelectionEvent e) {
			
			ContainerSelectionDialog dialog;
			// The dialog opens at the app folder when one is known, otherwise at the workspace
			// root.
			if (validPath != null) {
				dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot().getFolder(validPath), true, "Select a source folder:");
			} else {
				dialog = new ContainerSelectionDialog(getShell(), ResourcesPlugin.getWorkspace().getRoot(), true, "Select a source folder:");
			}
			
			dialog.setValidator(new ISelectionValidator(){

				// Returning null accepts the choice; any path whose first segment names a project
				// that is not Angular CLI is rejected with the message.
				@Override
				public String isValid(Object selection) {
					if (selection instanceof IPath) {
						IPath path = (IPath) selection;
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
						if (!AngularProjectUtil.isAngularCLIProject(project)) {
							return "Selected project is not a valid angular cli project";
						}
					}

					return null;
				}});
			if (dialog.open() == ContainerSelectionDialog.OK) {
				Object[] result = dialog.getResult();
				// Only a single path result is used; setting the text also updates SOURCE_FOLDER
				// through its binding.
				if (result.length == 1 && result[0] instanceof IPath) {
					IPath path = (IPath) result[0];
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
					// Choosing the project itself rather than a folder substitutes its first valid
					// app path, so /web becomes /web/src/app; any other folder is taken as chosen.
					if(project.getFullPath().equals(path)){
						sourceFolderText.setText(NewElementDataModelProvider.validAppPaths(project).get(0).toString());
					}else{
						sourceFolderText.setText(result[0].toString());
					}
					
				}
			}
		}
	}

	
	

}
