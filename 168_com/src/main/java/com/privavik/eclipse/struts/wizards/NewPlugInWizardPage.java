/*
 * Wizard page that collects a plug-in's Struts module, class name and set-property entries. The
 * no-argument constructor wires the class-name field to the inherited adapter, and the
 * config-taking constructor also stores a config, which switches the page into edit mode.
 * createControl lays out the controls in a four-column grid and, when editing, loads the class
 * name and set properties from the config. Text changes recompute the module and class-name
 * statuses and pass both to updateStatus. The list callbacks enable editing only for a single
 * selection and open ConfigDialog to add or edit a SetPropertyConfig.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.CancelPressedException;
import com.privavik.eclipse.struts.dialogs.ConfigDialog;

import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Composition: Struts module | Class Name | Set properties
 * 
 * 
 */
public class NewPlugInWizardPage extends NewEasyStrutsWizardPage {

	/**
	 * Used both as the page name and as the key prefix that toolTip uses to link error messages to
	 * controls.
	 */
	static protected String PAGE_NAME = "plug-in"; //$NON-NLS-1$
	
	protected StringButtonDialogField className = new StringButtonDialogField(adapter);
	
	/**
	 * Holds the last result of typeNameChanged for the class-name field.
	 */
	protected IStatus classNameStatus;
	
	/**
	 * Stays null for a new plug-in; a non-null value is what makes isEditor return true.
	 */
	protected PlugInConfig plugInConfig;
		
	/**
	 * Wizard page for new plugin editor
	 * 
	 */
	public NewPlugInWizardPage() {
		super(PAGE_NAME);
		
		className.setDialogFieldListener(adapter);
		className.setLabelText(Messages.label_plugin_class); 
		className.setButtonLabel(Messages.common_button_browse);
		
		// Both statuses start as plain StatusInfo objects, so doStatusUpdate has non-null entries
		// before any field has changed.
		projectModuleNameStatus = new StatusInfo();
		classNameStatus = new StatusInfo();
	}
	
	public NewPlugInWizardPage(PlugInConfig thePlugInConfig) {
		this();
		plugInConfig = thePlugInConfig;
	}	

    private void doStatusUpdate() {
        // status of all used components
        IStatus[] status = new IStatus[] {            
        	projectModuleNameStatus, 
        	classNameStatus,
        };
    	
        // the most severe status will be displayed and the OK button enabled/disabled.
        updateStatus(status);
    }
	
	/**
	 * Initialize from PlugIn configuration
	 * @param thePluginConfig - plug in configuration instance
	 */
	protected void initFromPlugInConfig(PlugInConfig thePluginConfig)
	{
		String cn = thePluginConfig.getClassName();
		// A null class name is shown as empty text, and the no-update setter keeps loading from
		// going through the change callback.
		className.setTextWithoutUpdate(cn==null? "" : cn); //$NON-NLS-1$
		SetPropertyConfig[] setPropConfigs = thePluginConfig.findSetPropertyConfigs();
		// A null array is treated as no entries; entries are appended in order, and nothing
		// already in the list is cleared.
		for (int i = 0; setPropConfigs!=null && i < setPropConfigs.length; i++) {
			setProperties.addElement(setPropConfigs[i]);
		}
	}
	
	
	
	//== CONTROL CREATION MODULES ============================================
	
	/**
	 * Creates Class Name controls
	 * @param composite - parent
	 * @param nColumns - number of columns
	 */
	protected void createClassNameControls(Composite composite, int nColumns) {
		className.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(className.getTextControl(null), getMaxFieldWidth());		
	}

	/**
	 * Creates "set properties" controls
	 * @param composite - parent
	 * @param nColumns - number of columns
	 */
	protected void createSetPropertiesControls(Composite composite, int nColumns) {
		setProperties.doFillIntoGrid(composite, nColumns);
	    GridData gd = (GridData) setProperties.getListControl(null).getLayoutData();
	    // Caps the list at about eight text lines and keeps it from taking extra vertical space.
	    gd.heightHint = convertHeightInCharsToPixels(8);
	    gd.grabExcessVerticalSpace = false;
	    gd.widthHint = getMaxFieldWidth();
	}
	
	

	public void createControl(Composite parent) {
		
		// The version string is the last format argument in both the title and the description.
		String strutsVersion = Integer.toString(getStrutsVersion());
		
		//setting header
		setTitle(MessageFormat.format(Messages.NewPlugInWizardPage_dialog_title_struts_plugin_declaration, strutsVersion));
		setDescription(MessageFormat.format(Messages.NewPlugInWizardPage_dialog_description_create_edit_plugin, (isEditor() ? 
	               Messages.NewActionMultipageWizardPage_common_text_edit :
	               Messages.NewActionMultipageWizardPage_common_text_create), strutsVersion));
		
		// Must run before createSetPropertiesControls, which converts character heights to pixels
		// with these units.
		initializeDialogUnits(parent);
		
		//composite parent
		Composite composite = new Composite(parent, SWT.NONE);
		
		// Each create call below fills the full row, so every group spans all four columns.
		int nColumns= 4;
		GridLayout layout= new GridLayout();
	    layout.numColumns = nColumns;
	    composite.setLayout(layout);
	    
	    //composition of fields
	    createProjectModuleNameControls(composite, nColumns);
	    createClassNameControls(composite, nColumns);
	    createSeparator(composite, nColumns);
	    createSetPropertiesControls(composite, nColumns);

	    setControl(composite);
	    
	    // editing control initialization
	    if (isEditor())
	    {
	    	// Runs after setControl, so the fields being filled already exist.
	    	initFromPlugInConfig(getPlugInConfig());
	    }	    
	    
       	// Make thin connection between error messages and controls on this page
    	toolTip(PAGE_NAME, className, "className"); //$NON-NLS-1$

        className.setFocus();
	    // The page starts incomplete even in edit mode, when a class name has already been loaded.
	    setPageComplete(false);

	    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,"org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
	}

	/**
	 * Returns true if parameters detected for editing
	 * @return true if editor
	 */
	public boolean isEditor()
	{
		// Edit mode is decided only by whether a config was passed to the constructor.
		if (getPlugInConfig() != null)
			return true;
		return false;
	}
	
	/**
	 * 
	 * @return Actual Plug In configuration instance
	 */
	public PlugInConfig getPlugInConfig()
	{
		return plugInConfig;
	}	
	
	/**
	 * The selection is ignored; the creation wizard calls this after addPage.
	 */
	public void init(IStructuredSelection iStructuredSelection) {
		//do nothing
	}
	
	//== STATUS METHODS ======================================================	
	
	
	protected void typePageDialogFieldChanged(DialogField field) {
		// Any field change re-validates both the module and the class name, so the displayed
		// status never lags behind the other field.
		projectModuleNameStatus = projectModuleNameChanged();
		classNameStatus = typeNameChanged(className, false);
	    doStatusUpdate();
	}
    
	protected void listAdapterSelectionChanged(DialogField field) {
		if ( field == setProperties ) {
			// Button 1 is the edit button; with zero or several rows selected it is disabled,
			// which guarantees that addSetProperty's get(0) finds exactly one row.
			if ( setProperties.getSelectedElements().size() == 1 ) {
				setProperties.enableButton(1, true);
			} else {
				setProperties.enableButton(1, false);				
			}
		}
	}
    
    protected void typePageChangeControlPressed(DialogField field) {
    	if ( field == projectModuleName ) {
    		// The module chooser is called with the fixed argument 1.
    		chooseStrutsModuleRef(1);
    	}
		if (field == className) {
			// A null result, as from a cancelled chooser, leaves the text unchanged; setText fires
			// the change callback, unlike the no-update setter used during loading.
			IType choosed = chooseType();
			if(choosed != null) {
				className.setText(choosed.getFullyQualifiedName());
			}
		}
    }	
    
    protected void typePageCustomButtonPressed(DialogField field, int index) {
    	if ( field == setProperties ) {
    		// Every custom list button goes through addSetProperty, which branches on the index.
    		addSetProperty(index);
    	}
    }
    
	private void addSetProperty(int index) {
		// Index 1 edits the selected entry, and any other index adds a new one.
		if ( index == 1 ) {
			// edit
			SetPropertyConfig config = (SetPropertyConfig)setProperties.getSelectedElements().get(0);
			try {
				// The list is refreshed after the dialog returns, even when it was cancelled,
				// because the entry may have changed before cancelling.
				ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(), config, false,
						setProperties, true);
				setProperties.refresh();
			} catch (CancelPressedException e) {
				//do nothing
			}
			setProperties.refresh();
		} else {
			// add
			SetPropertyConfig config = new SetPropertyConfig();
			try {
				// The new config is not added to the list here; it is handed to ConfigDialog.show
				// together with the list, and on cancel it is simply discarded.
				ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(), config, true,
						setProperties, false);
			} catch (CancelPressedException e) {
				//do nothing
			}
		}
	}
}
