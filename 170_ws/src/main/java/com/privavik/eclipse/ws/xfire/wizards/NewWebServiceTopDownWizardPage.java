/*
 * Builds and validates a wizard page that collects a WSDL source (a local file or a URL), a target
 * source folder and package, binding options and, for services, servlet scope and test-client
 * generation. It is used either to generate a web service from WSDL (mode 0) or a client (mode 2),
 * and the mode decides which controls exist. Every control reports to dialogFieldChanged, which
 * adjusts enablement, recomputes the required XFire modules for the missing-library page and
 * revalidates. Recent WSDL files and URLs are kept in the "webServiceWizard" dialog settings,
 * restored while the controls are built and saved by doFinish.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.ui.wizard.SrcPackageDialogFieldHelper;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class NewWebServiceTopDownWizardPage extends XFireWizardPage {

	/**
	 * Settings keys: the file and URL histories are stored as string arrays, and WSDL_FILE_USED
	 * records which radio button was chosen when the wizard last finished.
	 */
	private static final String WSDL_FILE_KEY = "WSDL_FILE_KEY";
	private static final String WSDL_URL_KEY = "WSDL_URL_KEY";
	private static final String WSDL_FILE_USED = "WSDL_FILE_USED"; 
	
	public static final String NOT_RUN_XDOCLET = "NOT_RUN_XDOCLET";
	public static final String NOT_ADD_WAS_CONFIG = "NOT_ADD_WAS_CONFIG";
	
	/**
	 * Indices into the wsdlInputDF radio group, in the order its labels are passed in
	 * createControl.
	 */
	private static final int WSDL_FILE_INPUT = 0;
	private static final int WSDL_URL_INPUT = 1;
	
	/**
	 * Most entries kept in each WSDL history; saveURLS drops older ones beyond this count.
	 */
	private static final int HISTORY_LEN = 5;
	
	private IProject iProject;
	private Label projectLabel;
	protected SrcPackageDialogFieldHelper srcPackageField;
	private SelectionButtonDialogFieldGroup xmlBindings;
	private SelectionButtonDialogFieldGroup wsdlInputDF;
	private ComboDialogField wsdlFileDF;
	private ComboDialogField wsdlURLDF;
	protected ComboDialogField scopeDF;
	protected SelectionButtonDialogField generateClientDF;
	private IJavaProject clientJavaProject;
	/**
	 * Result of the compliance check made when the page is shown in normal mode; validate() turns
	 * it into a warning status.
	 */
	private boolean showComplianceWarning;
	protected List missingModules = new ArrayList();
	protected MissingLibraryWizardPage missingLibPage;
	/**
	 * 0 means the service page and 2 means the client page; any other value counts as neither, so
	 * client-only and normal-only branches are both skipped.
	 */
	private int mode;
    protected StringButtonDialogField externalBindingDF;
    private SelectionButtonDialogField wsdlFileButtonDF;
    /**
     * Host of the last URL that parsed in validate(); it is not cleared when the URL becomes
     * invalid or file input is chosen.
     */
    private String wsdlHost;

    protected Group serviceDefGroup;
    
	/**
	 * Uses the service title and description and normal mode.
	 */
	public NewWebServiceTopDownWizardPage(MissingLibraryWizardPage missingPage) {
		super(
			"NewWebServiceTopDownWizardPage",
			Messages.NewWebServiceTopDownWizardPage_title_new_webservice_top_down,
			Messages.NewWebServiceTopDownWizardPage_description_new_webservice_top_down);
		missingLibPage = missingPage;
		mode = 0;
	}
	
	/**
	 * Title and description switch to the client texts only when mode is 2.
	 */
	public NewWebServiceTopDownWizardPage(MissingLibraryWizardPage missingPage, int mode) {
		super(
			"NewWebServiceTopDownWizardPage",
			mode == 2 ? Messages.NewWebServiceTopDownWizardPage_title_new_webservice_client : Messages.NewWebServiceTopDownWizardPage_title_new_webservice_top_down,
			mode == 2 ? Messages.NewWebServiceTopDownWizardPage_description_new_webservice_client : Messages.NewWebServiceTopDownWizardPage_description_new_webservice_top_down);
		missingLibPage = missingPage;
		this.mode = mode;
	}
	
	/**
	 * Create the control.
	 * 
	 * @param	theParent the parent composite
	 */
	public void createControl(Composite theParent) {

		super.createControl(theParent);
		
		// Two-column layout: labels in the first column, and groups spanning both columns.
		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));   
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
        createProjectControls(composite);
        
        serviceDefGroup = new Group(composite, SWT.NONE);
        
        serviceDefGroup.setText(Messages.NewWebServiceTopDownWizardPage_groupbox_service_definition);
        serviceDefGroup.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        serviceDefGroup.setLayoutData(gd);
        
        // One-column radio group for file versus URL input; it fills the first of the group's
        // three columns, and tempComposite takes the other two.
        wsdlInputDF = new SelectionButtonDialogFieldGroup(
        		SWT.RADIO, new String[]{
        				Messages.NewWebServiceTopDownWizardPage_radio_WSDL_file, 
        				Messages.NewWebServiceTopDownWizardPage_radio_WSDL_url}, 1); 
        wsdlInputDF.getSelectionButtonsGroup(serviceDefGroup);
        wsdlInputDF.setDialogFieldListener(getAdapter());
        
        Composite tempComposite = new Composite(serviceDefGroup, SWT.NONE);
        GridLayout gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        tempComposite.setLayout(gl);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        tempComposite.setLayoutData(gd);
        
        // The file combo and its Browse button share one row of tempComposite; the URL combo
        // starts the next row.
        wsdlFileDF = new ComboDialogField(
        		SWT.DROP_DOWN);
		wsdlFileDF.setDialogFieldListener(getAdapter());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = getMaxFieldWidth();
		wsdlFileDF.getComboControl(tempComposite).setLayoutData(gd);

		wsdlFileButtonDF = new SelectionButtonDialogField(SWT.PUSH);
		wsdlFileButtonDF.setLabelText(Messages.NewWebServiceTopDownWizardPage_button_browse); 
		wsdlFileButtonDF.doFillIntoGrid(tempComposite, 1);
		wsdlFileButtonDF.setDialogFieldListener(getAdapter());
		
        wsdlURLDF = new ComboDialogField(
        		SWT.DROP_DOWN);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = getMaxFieldWidth();
        wsdlURLDF.getComboControl(tempComposite).setLayoutData(gd);
		wsdlURLDF.setDialogFieldListener(getAdapter());  
		
		// Must run after both combos exist, because it fills their item lists and may select
		// either radio button.
		restoreURLS();
		
        // The source/package fields are created only after the WSDL controls, so nothing that
        // calls validate() may run before this point.
        createSrcPackageControl(serviceDefGroup);
        
        createServiceCustomizationControls(composite);
        
        // isJSR181 returns true here, so the annotations note spans all three columns of the
        // service-definition group unless an override returns false.
        if (isJSR181()) {
			Label label = new Label(serviceDefGroup, SWT.NONE);
	        if (!isClientMode()) {
	        	label.setText(Messages.NewWebServiceTopDownWizardPage_label_service_jsr_181_annotations); 
	        } else {
	        	label.setText(Messages.NewWebServiceTopDownWizardPage_label__client_jsr_181_annotations);
	        }
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 3;
            label.setLayoutData(gd);
        }
          
		// Servlet scope and test-client controls exist only for services, which leaves scopeDF and
		// generateClientDF null in client mode; getters and checks below guard for that.
		if (!isClientMode()) {
			createServletControls(composite); 		
	        createGenClientControls(composite);
		}          
        
        completeControl(composite);
	}
	
	/**
	 * Adds the source-folder and package fields to the three-column service-definition group and
	 * hooks them to the shared listener.
	 */
	protected void createSrcPackageControl(Group group) {
        srcPackageField = new SrcPackageDialogFieldHelper(getAdapter(), true);
		srcPackageField.doFillIntoGrid(group);
	}
	
	protected boolean isJSR181() {
		return true;
	}
	
	/**
	 * In service mode this offers a choice between JAXB2 (index 0) and XMLBeans, plus an optional
	 * external binding file; in client mode only the binding file is shown and xmlBindings stays
	 * null.
	 */
	protected void createServiceCustomizationControls(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.NewWebServiceTopDownWizardPage_group_service_customization);
        group.setLayout(new GridLayout(3, false));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        group.setLayoutData(gd);
        
        if (!isClientMode()) {     
            xmlBindings =  new MESelectionButtonDialogFieldGroup(
            			SWT.RADIO, new String[]{
            				Messages.NewWebServiceTopDownWizardPage_radio_jaxb2, 
            				Messages.NewWebServiceTopDownWizardPage_radio_xmlbeans}, 2); 
            xmlBindings.setLabelText(Messages.NewWebServiceTopDownWizardPage_label_xml_binding); 
            xmlBindings.doFillIntoGrid(group, 3);
            xmlBindings.setDialogFieldListener(getAdapter()); 
        }
        
        externalBindingDF = new StringButtonDialogField(getAdapter());
        externalBindingDF.setLabelText(Messages.NewWebServiceTopDownWizardPage_label_external_binding); 
		externalBindingDF.setButtonLabel(Messages.NewWebServiceTopDownWizardPage_button_browse); 
		externalBindingDF.setDialogFieldListener(getAdapter());
		externalBindingDF.doFillIntoGrid(group, 3);
		LayoutUtil.setHorizontalGrabbing(externalBindingDF.getTextControl(group));
		
		// The label already exists after doFillIntoGrid, so a null parent is enough; the 10-pixel
		// indent places it under the binding radio buttons in service mode.
		if (!isClientMode()){
			gd=new GridData();
			gd.horizontalIndent=10;
			externalBindingDF.getLabelControl(null).setLayoutData(gd);
		}
	}
	
	protected void createServletControls(Composite composite) {
        Group servletConfGroup = new Group(composite, SWT.NONE);
        servletConfGroup.setText(Messages.NewWebServiceTopDownWizardPage_groupbox_sevlet_configuration);
    	servletConfGroup.setLayout(new GridLayout(3, false));
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 2;
	    servletConfGroup.setLayoutData(gd);

		// The scope combo and its layout come from WizardUtil; this page keeps only the field so
		// getScope() can read it.
		scopeDF = WizardUtil.getServletScopeDF(servletConfGroup, getAdapter());
	}
	
    protected void createGenClientControls(Composite composite) {
        Group group = new Group(composite, SWT.NONE);
	    group.setText(Messages.NewWebServiceTopDownWizardPage_groupbox_test_client);
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 2;
	    group.setLayout(new GridLayout());
	    group.setLayoutData(gd);

        generateClientDF = new SelectionButtonDialogField(SWT.CHECK);
		generateClientDF.setLabelText(
			Messages.NewWebServiceTopDownWizardPage_label_generate_test_client); 
	    generateClientDF.doFillIntoGrid(group, 1);  
	    // Checked by default, so a new service also needs the XFire_HTTP_Client module unless the
	    // user unticks it.
	    generateClientDF.setSelection(true);
	    generateClientDF.setDialogFieldListener(getAdapter());
    }
    
	/**
	 * Create the Project Control
	 * 
	 * @param	composite the parent composite
	 */
	protected void createProjectControls(Composite composite) {

        Label label = new Label(composite, SWT.NONE);
	    label.setText(Messages.NewWebServiceTopDownWizardPage_label_web_service_project); 
        projectLabel = new Label(composite, SWT.NONE);
        LayoutUtil.setHorizontalGrabbing(projectLabel);
	}
	
	/**
	 * Returns null when the "webServiceWizard" section has never been written.
	 */
	private String getPreviouslySelectedProject() {
		
		IDialogSettings wizardSection = XFireCore.getDefault().getDialogSettings().getSection("webServiceWizard");
		if (wizardSection == null) {
			return null;
		}
		return wizardSection.get("lastSelectedProject");
	}
	
	private void saveSelectedProject(String projectName) {
		
		// A null or empty name is ignored, so a stored name is never overwritten with a blank one.
		if ((projectName == null) || (projectName.length() <= 0)) {
			return;
		}
		IDialogSettings dialogSettings = getDialogSettings();
		dialogSettings.put("lastSelectedProject", projectName);
	}

	/**
	 * Only the history of the input kind currently selected is saved, and the WSDL_FILE_USED flag
	 * makes restoreURLS select the same radio button next time.
	 */
	public void doFinish() {
	    IDialogSettings settings = getDialogSettings();
	    if(settings == null)
	        return;
	    if(wsdlInputDF.isSelected(WSDL_FILE_INPUT)) {
	        saveURLS(wsdlFileDF, WSDL_FILE_KEY, settings);
	        settings.put(WSDL_FILE_USED, true);
	    } else {
	        saveURLS(wsdlURLDF, WSDL_URL_KEY, settings);
	        settings.put(WSDL_FILE_USED, false);
	    }
	}
	
	protected IDialogSettings getDialogSettings() {
        return super.getDialogSettings("webServiceWizard");
    }
	   
	/**
	 * Does nothing and returns false when the same project is set again. Requires a non-null
	 * project and that createControl has run, since srcPackageField is used without a check.
	 */
	public boolean setProject(IProject project) {
		if (project.equals(iProject) == false) {
			iProject = project;
			clientJavaProject = getJavaProject();
			if (projectLabel != null) {
				projectLabel.setText(project.getName());
				projectLabel.getParent().layout();
			}
			srcPackageField.setJavaProject(getJavaProject());
			updateMissingLibPage(getJavaProject());
			// Replaying the radio-group change refreshes field enablement and revalidates the page
			// for the new project.
			dialogFieldChanged(wsdlInputDF);
			return true;
		}
		return false;
	}

	/**
	 * Expects the location string at index 0 and a Boolean at index 1 that is true for a URL; a
	 * null array or null location leaves the page unchanged.
	 */
	public void setWSDLLocation(Object[] theObjects){
		if(theObjects==null || theObjects[0]==null){
			return;
		}
		boolean isURL = ((Boolean)theObjects[1]).booleanValue();
		// Both radio buttons are set explicitly so exactly one stays selected.
		wsdlInputDF.setSelection(WSDL_FILE_INPUT, !isURL);
		wsdlInputDF.setSelection(WSDL_URL_INPUT, isURL);
		
		if (isURL){
			wsdlURLDF.setText((String)theObjects[0]);	
		}else{
			wsdlFileDF.setText((String)theObjects[0]);	
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The compliance check and dialog run each time the page becomes visible in normal mode,
		// so a level fixed meanwhile clears the warning.
		if (visible && isNormalMode()) {
			showComplianceWarning = showComplianceWarning(iProject);
		}
	}

	/**
	 * Shows a warning dialog with a link that opens the project's compiler compliance property
	 * page. After the dialog closes the level is checked again, so the result is true only if the
	 * user left the level invalid.
	 */
	private boolean showComplianceWarning(final IProject project) {
		if (isComplianceInvalid(project)) {
			MessageDialog dialog = new MessageDialog(getShell(), Messages.NewWebServiceTopDownWizardPage_title_warning, 
					null, null, MessageDialog.WARNING, new String[]{
							IDialogConstants.OK_LABEL}, 0) {
				protected Control createMessageArea(Composite composite) {
					Composite control = (Composite) super.createMessageArea(composite);
					Link link = new Link(control, SWT.NONE);
					link.setText(MessageFormat.format(
									Messages.NewWebServiceTopDownWizardPage_link_java_5_project_compliance, 
									project.getName(),
									"<a href=\"\">", Messages.NewWebServiceTopDownWizardPage_link_click_here, "</a>")); 
					link.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							PropertyDialog dialog = PropertyDialog.createDialogOn(getShell(), "org.eclipse.jdt.ui.propertyPages.CompliancePreferencePage", project);
							dialog.open();
						}
					});
					return control;
				}
			};
			dialog.open();
			return isComplianceInvalid(project); 
		}
		return false;
	}

	protected boolean isComplianceInvalid(IProject project) {
		String compliance = Util.getCompilerLevel(project);
		if (Util.isNullOrEmpty(compliance)) {
			compliance = "1.4";
		}
		// Only the part after the first dot is compared, or the whole level when it has no dot.
		// "1.4" gives 4, which is invalid, and "1.5" gives 5 and "17" gives 17, which are accepted.
		// A missing level defaults to "1.4" and therefore counts as invalid.
		String[] parts = compliance.split("\\.");
		String minor = parts[parts.length > 1 ? 1 : 0];
		return Integer.parseInt(minor) < 5;
	}
	
	/**
	 * Called for every field on the page, so every edit ends with a fresh validation.
	 */
	public void dialogFieldChanged(DialogField theField) {
		if (theField == wsdlInputDF) {
			boolean enableFile = wsdlInputDF.isSelected(WSDL_FILE_INPUT);
		    wsdlFileDF.setEnabled(enableFile);
		    wsdlFileButtonDF.setEnabled(enableFile);
		    wsdlURLDF.setEnabled(!enableFile);
		} else if (theField == generateClientDF) {
			updateMissingLibPage(getJavaProject());
		} else if (theField == xmlBindings) {
			// Index 0 is the JAXB2 radio button. With XMLBeans selected, the external binding
			// field and URL input are disabled and file input is forced, after which the
			// radio-group branch is replayed to sync the combos.
			boolean enable = xmlBindings.isSelected(0);
			externalBindingDF.setEnabled(enable);
		    wsdlInputDF.getSelectionButton(WSDL_URL_INPUT).setEnabled(enable);
		    if (!enable){
			   wsdlInputDF.setSelection(WSDL_FILE_INPUT, true);
			   wsdlInputDF.setSelection(WSDL_URL_INPUT, false);
		       dialogFieldChanged(wsdlInputDF);
		    }
			updateMissingLibPage(getJavaProject());
		} else if (theField == wsdlFileButtonDF) {
			FileDialog dialog = new FileDialog(getShell());
			dialog.setText(Messages.NewWebServiceTopDownWizardPage_message_select_WSDL_file);
			dialog.setFilterExtensions(new String[] {"*.wsdl", "*.*"});
			dialog.setFilterNames(new String[] {Messages.NewWebServiceTopDownWizardPage_dialog_text_wsdl_files, Messages.NewWebServiceTopDownWizardPage_dailog_text_all_files});
			// A cancelled dialog returns null and leaves the current path untouched.
			String chosenFile = dialog.open();
			if (chosenFile != null) {
			    wsdlFileDF.setText(chosenFile);
			}
		}
		updateStatus(validate(), true);
	}
	
	/**
	 * Builds the set of required module ids and keeps the installed XFire modules whose library
	 * container is not on the project classpath. For example, a service using XMLBeans with a test
	 * client needs XFire_Core, XFire_XMLBeans and XFire_HTTP_Client, and a client needs
	 * XFire_Core, XFire_JAXB2 and XFire_HTTP_Client.
	 */
	protected void updateMissingLibPage(IJavaProject jProject) {
		HashSet reqLibs = new HashSet(2);
        reqLibs.add("XFire_Core");
        // In client mode the first test short-circuits, so the null xmlBindings is never read; the
        // same holds for generateClientDF below.
        if (!isClientMode() && !xmlBindings.isSelected(0)) {
    		reqLibs.add("XFire_XMLBeans"); 
        } else {
    		reqLibs.add("XFire_JAXB2");           	
        }
        
        if (isClientMode() || generateClientDF.isSelected()) {
            reqLibs.add("XFire_HTTP_Client");
		}
                                                                                                            
		// The list is shared with missingLibPage, so it is cleared and refilled in place instead
		// of being replaced.
		missingModules.clear();
       	Module[] mods = ModuleManager.getModules(XFireCore.getDefault());
       	for (int i = 0; i < mods.length; i++) {
       		if (reqLibs.contains(mods[i].getId())) {
       			if (!JavaMetaUtils.isContainerOnClasspath(jProject, mods[i].getMeLibraryId())) {
       				missingModules.add(mods[i]);
       			}
       		}
       	}
       	
        missingLibPage.setMissingModules(missingModules);
        // The container has no current page yet while the wizard is still opening, and button
        // updates are skipped in that case.
        if (getContainer().getCurrentPage() != null) {
            getContainer().updateButtons();
        }
	}
	
	/**
	 * Runs when the Browse button of the external binding field is pressed, and offers .xjb files
	 * first.
	 */
	protected void dialogFieldControlPressed(
		DialogField theField) {
	    if (theField == externalBindingDF) {
	    	FileDialog dialog = new FileDialog(getShell());
			dialog.setText(Messages.NewWebServiceTopDownWizardPage_title_select_xjb_file); 
			dialog.setFilterExtensions(new String[] {"*.xjb", "*.*"}); 
			dialog.setFilterNames(new String[] {
					Messages.NewWebServiceTopDownWizardPage_text_xjb_files, 
					Messages.NewWebServiceTopDownWizardPage_dailog_text_all_files}); 
			String chosenFile = dialog.open();
			if (chosenFile != null) {
				((StringDialogField)theField).setText(chosenFile);
			}
	    }
	}

	/**
	 * Checks run in a fixed order and the first WSDL or binding error is returned at once. The
	 * package status is merged into the result, and the compliance warning is reported only when
	 * nothing worse was found.
	 */
	protected IStatus validate() {
		IStatus result = Util.getOKStatus();

		if (wsdlInputDF.isSelected(WSDL_FILE_INPUT)) {
		    String filePath = wsdlFileDF.getText().trim();
		    if ((filePath == null) || (filePath.length() <= 0)) {
		    	return new StatusInfo(IStatus.ERROR, Messages.NewWebServiceTopDownWizardPage_error_specify_WSDL_file);
		    }	
		    // A directory path is rejected as well, because only an existing regular file can
		    // serve as a WSDL file.
		    File temp = new File(filePath);
		    if (temp == null || !temp.exists() || temp.isDirectory()){
		    	return new StatusInfo(IStatus.ERROR, Messages.NewWebServiceTopDownWizardPage_error_wsdl_file_nonexistent);
		    }
		} else {
		    String url = wsdlURLDF.getText().trim();
		    if ((url == null) || (url.length() <= 0)) {
		    	return new StatusInfo(IStatus.ERROR, Messages.NewWebServiceTopDownWizardPage_error_specify_WSDL_URL);
		    }
		    try{
		    	// Parsing also records the host, which getWSDLHost returns later; a string such as
		    	// "localhost/a.wsdl" with no scheme throws and counts as invalid.
		    	URL urlI = new URL(url);
		    	wsdlHost = urlI.getHost();
		    }catch (MalformedURLException urlE){
		    	return new StatusInfo(IStatus.ERROR, Messages.NewWebServiceTopDownWizardPage_error_wsdl_url_invalid);
		    }
		}
		
		IStatus status = validateExternalBinding();
		if (status != null) {
			return status;
		}
		
		status = validatePackage();
		result = changeResult(result, status);
		
		if (result.getSeverity() == IStatus.ERROR) {
			return result;
		}
		
		// The warning depends on showComplianceWarning, which is set only in setVisible, so before
		// the page is first shown no compliance warning appears.
		if (isNormalMode()) {
			if (showComplianceWarning) {
				return new StatusInfo(IStatus.WARNING, MessageFormat
						.format(
								Messages.NewWebServiceScenarioWizardPage_warning_compliance_level,
								getJavaProject().getElementName()));
			}
 		}
		
		return result;
	}

	protected IStatus validatePackage() {
		return srcPackageField.validate(false);
	}

	/**
	 * The binding file is checked only when it can be used (client mode or JAXB2 selected); an
	 * empty path is allowed. Returns null when there is nothing to report.
	 */
	protected IStatus validateExternalBinding() {
        if (isClientMode() || xmlBindings.isSelected(0)) {
        	String bindingPath = getExternalBinding();
        	if (!Util.isNullOrEmpty(bindingPath) && !FileResourceUtils.fileExist(bindingPath)) {
        		return new StatusInfo(IStatus.ERROR, Messages.NewWebServiceTopDownWizardPage_error_jaxb2_binding_file_not_exist); 
        	}
        }
        return null;
	}
	
	public int getMode() {
		return mode;
	}
	
	public IJavaProject getJavaProject() {
		return JavaMetaUtils.getJavaProject(iProject);
	}
	
	/**
	 * In normal mode the selected project is used; in any other mode the project of
	 * clientJavaProject is used, which setProject must already have set.
	 */
	public IWebProject getWebProject() {
		IProject project;
	    if (isNormalMode()) {
            project = iProject;
	    } else {
	    	project = clientJavaProject.getProject();
	    }
	    return JEEProjectManager.createWebProject(project);
	}

	public String getWSDLLocation() {
	
		if (wsdlInputDF.isSelected(WSDL_FILE_INPUT)) {
		    return wsdlFileDF.getText().trim();	
		} else {
			return wsdlURLDF.getText().trim();
		}
	}
	
	/**
	 * A file path is turned into a file URL, for example "/tmp/a.wsdl" becomes "file:/tmp/a.wsdl",
	 * with relative paths resolved against the working directory; a conversion failure gives null.
	 */
	public String getWSDLURL() {
	
		if (wsdlInputDF.isSelected(WSDL_FILE_INPUT)) {
			File file = new File(wsdlFileDF.getText().trim());
			try {
			    return file.toURI().toURL().toString();
			} catch (Exception e) {
				return null;
			}
		} else {
			return wsdlURLDF.getText().trim();			
		}
	}
	
	/**
	 * Returns null for file input; for URL input it returns the host recorded by the last
	 * successful validate().
	 */
	public String getWSDLHost() {
	    if(wsdlInputDF.isSelected(WSDL_URL_INPUT))
	        return wsdlHost;
	    return null;
	}
	
	public boolean isWSDLLocal() {
       return wsdlInputDF.isSelected(WSDL_FILE_INPUT);
	}
	
	public String getWSFrameworkId() {
		return "com.privavik.eclipse.ws.xfire";
	}
	
	public String getBinding() {
		// Client mode has no binding choice, so it always reports "jaxb".
		return ((xmlBindings == null) || (xmlBindings.isSelected(0))) ? "jaxb" : "xmlbeans";
	}
	
	public String getExternalBinding() {
		return externalBindingDF.getText().trim();
	}

	public String getPackage() {
		// An empty package name is returned as null.
		String packageName = srcPackageField.getPackage().trim();
		return Util.isNullOrEmpty(packageName) ? null : packageName;
	}
	
    public IContainer getOutputLocation() {
        return srcPackageField.getSourceContainer();
    }
	
	public String getScope() {
		return scopeDF.getText();
	}
	
	public boolean generateClient() {
		// Client mode has no checkbox, so this returns true there.
		return ((generateClientDF == null) || (generateClientDF.isSelected()));
	}

	public boolean isClientMode() {
	    if (mode == 2) {
	    	return true;
	    }
	    return false;
	}
	
	private boolean isNormalMode() {
	    if (mode == 0) {
	    	return true;
	    }
	    return false;
	}
	
	public boolean wsiComplianceRequired(){
	    return true;
	}
	
	/**
	 * Fills both combos from their histories, and the most recent entry (index 0) becomes the
	 * text. A stored file is restored only if it still exists. A missing WSDL_FILE_USED flag reads
	 * as false, so a new settings section starts with URL input selected. The text is set without
	 * notifying listeners, because validate() would need srcPackageField, which does not exist
	 * yet.
	 */
	private void restoreURLS(){
	    IDialogSettings settings = getDialogSettings();
	    if(settings == null)
	        return;
	    String []files = loadURLS(wsdlFileDF, WSDL_FILE_KEY, settings);
	    String []urls = loadURLS(wsdlURLDF, WSDL_URL_KEY, settings);
	       
	    if(settings.getBoolean(WSDL_FILE_USED)) {
	        if(files != null) {
		        File test = new File(files[0]);
		        if(test != null && test.exists())
		            wsdlFileDF.setTextWithoutUpdate(files[0]);
	        }
	        wsdlInputDF.setSelection(WSDL_FILE_INPUT, true);
	    } else {
	        if(urls != null) {
	            wsdlURLDF.setTextWithoutUpdate(urls[0]);       
	        }
	        wsdlInputDF.setSelection(WSDL_FILE_INPUT, false);
		    wsdlInputDF.setSelection(WSDL_URL_INPUT, true);		    
	    }
	}
	
	/**
	 * Returns null and leaves the combo items untouched when no history is stored.
	 */
	private String []loadURLS(ComboDialogField field, String key, IDialogSettings settings){
	    String []urls = settings.getArray(key);
	    if(urls == null || urls.length<=0)
	        return null;
	    field.setItems(urls);
	    return urls;
	}
	
	/**
	 * Moves the current text to the front of the history, removing its earlier copy, and keeps at
	 * most HISTORY_LEN entries. For example, history [a,b,c,d,e] with current c becomes
	 * [c,a,b,d,e], and with current f it becomes [f,a,b,c,d].
	 */
	private void saveURLS(ComboDialogField field, String key, IDialogSettings settings){
	    String current = field.getText();
	    String[] urls = field.getItems();
	    List items;
	    if(urls != null && urls.length>0){
		    items = new ArrayList(Arrays.asList(urls));
	    } else {
	        items = new ArrayList();
	    }
	    
	    items.remove(current); // remove duplicate
	     
	    items.add(0, current);
	    if(items.size()>HISTORY_LEN)
            items = items.subList(0, HISTORY_LEN);
	    
	    // The trimmed list is copied into a new array before being stored.
	    settings.put(key, (String [])items.toArray(new String[items.size()]));
	}  
}
