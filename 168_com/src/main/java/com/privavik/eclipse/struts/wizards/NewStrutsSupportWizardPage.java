/*
 * Builds and validates the wizard page that adds Struts support to a web project: the
 * struts-config path, the Struts version, the action servlet name and URL pattern, the base
 * package, the resource bundle name, and whether to copy Struts jars and TLDs. createControl lays
 * every field out in a four-column grid and then runs the first validation. Field edits and button
 * presses all arrive through the shared adapter in typePageDialogFieldChanged and
 * typePageChangeControlPressed. These recompute one IStatus per concern, and doStatusUpdate merges
 * the seven statuses into the page status. validateStrutsConfig parses the config file under the
 * web root for the chosen version, and on a parse failure it may switch the version radio once and
 * retry. ignoreVersion is set while that happens so that a version change event does not start
 * another validation.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.easystruts.EasyStruts;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

public class NewStrutsSupportWizardPage extends NewEasyStrutsWizardPage {
    /**
     * Page name handed to the wizard page base class.
     */
    protected static String PAGE_NAME = "NEW_STRUTSSUPPORT"; //$NON-NLS-1$

    protected Label webapp;
    protected StringButtonDialogField config;
    protected StringButtonDialogField basePackage;
    protected StringDialogField defaultResources;
    protected StringDialogField servletName;
    protected SelectionButtonDialogFieldGroup pattern;
    protected SelectionButtonDialogFieldGroup copy;
    /**
     * One status per validated concern; each starts as a default StatusInfo and is replaced by the
     * handlers below, then merged by doStatusUpdate.
     */
    protected IStatus webappStatus;
    protected IStatus configStatus;
    protected IStatus basePackageStatus;
    protected IStatus defaultResourcesStatus;
    protected IStatus patternStatus;
    protected IStatus copyLibStatus;
    protected IStatus copyTldStatus;
    /**
     * True only while validateStrutsConfig changes the version radio itself, so
     * typePageDialogFieldChanged skips its version-change revalidation during that window.
     */
    private boolean ignoreVersion;
	/**
	 * Radio indexes 0, 1 and 2 stand for Struts 1.0, 1.1 and 1.2, and messages rebuild the version
	 * as "1." plus the index, e.g. index 2 gives "1.2".
	 */
	protected SelectionButtonDialogFieldGroup version;
    private IWebProject webProject;

	/**
	 * Creates the dialog fields and statuses but no widgets; the widgets are made later in
	 * createControl, so the fields must exist before that call.
	 */
	public NewStrutsSupportWizardPage( IWebProject theWebProject) {
        super( PAGE_NAME);
        this.ignoreVersion  = false; 
        setTitle(Messages.NewStrutsSupportWizardPage_dialog_title_struts_support_for_web_project); 
        setDescription(Messages.NewStrutsSupportWizardPage_dialog_description_enable_project_for_struts); 
        
        webProject = theWebProject;

        // Every field reports to the same adapter, which routes to typePageDialogFieldChanged or
        // typePageChangeControlPressed; those methods tell the fields apart by identity.
        config = new StringButtonDialogField(adapter);
        config.setDialogFieldListener(adapter);
        config.setLabelText(Messages.label_struts_config_path); 
        config.setButtonLabel(Messages.common_button_browse); 

        basePackage = new StringButtonDialogField(adapter);
        basePackage.setDialogFieldListener(adapter);
        basePackage.setLabelText(Messages.NewStrutsSupportWizardPage_label_base_package_for_new_classes); 
        basePackage.setButtonLabel(Messages.common_button_browse); 

        // The trailing argument is the number of columns the button group uses.
        version = new SelectionButtonDialogFieldGroup(
                SWT.RADIO,
                new String[] { 
                     Messages.NewStrutsSupportWizardPage_label_struts_1_0,
                     Messages.NewStrutsSupportWizardPage_label_struts_1_1,
                     Messages.NewStrutsSupportWizardPage_label_struts_1_2},
                4); 
        version.setDialogFieldListener(adapter);
        version.setLabelText(Messages.label_struts_specification); 

        servletName = new StringDialogField();
        servletName.setDialogFieldListener(adapter);
        servletName.setLabelText(Messages.label_action_servlet_name); 

        pattern = new SelectionButtonDialogFieldGroup(
                SWT.RADIO, new String[] { "*.do","/do/*"},3); //$NON-NLS-1$ //$NON-NLS-2$
        pattern.setDialogFieldListener(adapter);
        pattern.setLabelText(Messages.label_url_pattern); 

        copy = new SelectionButtonDialogFieldGroup(
                SWT.CHECK, new String[] { Messages.check_install_struts_jars,
                        Messages.check_install_struts_tlds },3); 
        copy.setDialogFieldListener(adapter);
        // An empty label keeps a label cell, so the check boxes line up with the labelled rows
        // above.
        copy.setLabelText(""); 

        defaultResources = new StringDialogField();
        defaultResources.setDialogFieldListener(adapter);
        defaultResources.setLabelText(Messages.NewStrutsSupportWizardPage_label_default_application_resources); 
        
        webappStatus = new StatusInfo();
        configStatus = new StatusInfo();
        basePackageStatus = new StatusInfo();
        defaultResourcesStatus = new StatusInfo();
        patternStatus = new StatusInfo();
        copyLibStatus = new StatusInfo();
        copyTldStatus = new StatusInfo();
    }

    /**
     * The array lists every status this page keeps, and updateStatus in the base page turns it
     * into the shown message and completion state.
     */
    private void doStatusUpdate() {
        IStatus[] status = new IStatus[] { webappStatus, configStatus,
                basePackageStatus, defaultResourcesStatus, patternStatus,
                copyLibStatus,copyTldStatus };
        updateStatus(status);
    }

    /**
     * Returns the label of the first selected pattern button, or "" when none is selected.
     */
    protected String getPatternText() {
        String text = ""; //$NON-NLS-1$

        for (int i = 0; i < pattern.getNumberOfControls(); i++) {
            if (pattern.isSelected(i)) {
                text = pattern.getSelectionButton(i).getText();
                break;
            }
        }

        return text;
    }

    protected void createDefautlResourcesControls(Composite composite,
            int nColumns) {
        // The label and text take nColumns - 1 cells and the empty space fills the last one, where
        // other rows have a button.
        defaultResources.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(defaultResources.getTextControl(null),
                getMaxFieldWidth());
        // The default is set without an update, so no change event fires while the page is being
        // built.
        defaultResources
                .setTextWithoutUpdate("com.yourcompany.struts.ApplicationResources"); //$NON-NLS-1$
    }

    protected void createServletNameControls(Composite composite, int nColumns) {
        servletName.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(servletName.getTextControl(null),
                getMaxFieldWidth());
        servletName.setTextWithoutUpdate("action"); //$NON-NLS-1$
    }

    /**
     * Builds three label rows (project name, web root folder, servlet specification), each value
     * spanning the three columns after its caption.
     */
    protected void createWebappControls( Composite composite, int nColumns) {

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewStrutsSupportWizardPage_label_web_project); 
        GridData gd = new GridData();
        label.setLayoutData(gd);

        label = new Label(composite, SWT.NONE);
        label.setText(webProject.getName()); 
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.BEGINNING;
        label.setLayoutData(gd);

       
        label = new Label(composite, SWT.NONE);
        label.setText(Messages.label_web_root_folder); 
        gd = new GridData();
        label.setLayoutData(gd);

        webapp = new Label(composite, SWT.NONE);
        initWebAppControl();
        gd = new GridData(GridData.FILL_HORIZONTAL);        
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.BEGINNING;
        webapp.setLayoutData(gd);

        label = new Label(composite, SWT.NONE);
        label.setText(Messages.label_servlet_specification); 
        gd = new GridData();
        label.setLayoutData(gd);

        label = new Label(composite, SWT.NONE);
        label.setText(getWebProject().getServletSpec()); 
        gd = new GridData(GridData.FILL_HORIZONTAL);        
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.BEGINNING;
        label.setLayoutData(gd);
       
    }

    /**
     * Shows the web root relative to its project, e.g. a full path /shop/WebRoot is shown as
     * /WebRoot. validateStrutsConfig and the config browse dialog later read this text as the
     * folder the config path is relative to.
     */
    protected void initWebAppControl()
    {
        String str = null;
        IPath path = webProject.getFullWebRootPath(); 
        IResource resc = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
        path = resc.getProjectRelativePath().makeAbsolute();
        str = path.toString();
        webapp.setText(str);
    }
    
    protected void createConfigControls(Composite composite, int nColumns) {
        // Uses all four columns for label, text and Browse button.
        config.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(config.getTextControl(null),
                getMaxFieldWidth());
        config
                .setTextWithoutUpdate("/WEB-INF/struts-config.xml"); //$NON-NLS-1$
    }

    protected void createBasePackageControls(Composite composite, int nColumns) {
        basePackage.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(basePackage.getTextControl(null),
                getMaxFieldWidth());
        basePackage
                .setTextWithoutUpdate("com.yourcompany.struts"); //$NON-NLS-1$
    }

    /**
     * The label takes one column and the radio group the remaining nColumns - 1.
     */
    protected void createVersionControls(Composite composite, int nColumns) {

        LayoutUtil.setHorizontalSpan(version.getLabelControl(composite), 1);

        Control control = version.getSelectionButtonsGroup(composite);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = nColumns - 1;
        control.setLayoutData(gd);
        // Starts on 1.1: index 1 is selected first and index 0 is cleared second.
        version.setSelection(1, true);
        version.setSelection(0, false);
    }

    protected void createWebversionControls( Composite composite, int nColumns)
    {
    }

    /**
     * The radio group spans nColumns - 2 and an empty cell fills the last column; "*.do" is
     * selected first.
     */
    protected void createPatternControls(Composite composite, int nColumns) {

        LayoutUtil.setHorizontalSpan(pattern.getLabelControl(composite), 1);

        Control control = pattern.getSelectionButtonsGroup(composite);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = nColumns - 2;
        control.setLayoutData(gd);

        DialogField.createEmptySpace(composite);
        pattern.setSelection(0, true);
    }

    protected void createCopyControls( Composite composite, int nColumns) {
        // The check group takes two columns and the link the other two, keeping the four-column
        // row.
        copy.doFillIntoGrid(composite, 2);
        // Initial check states come from the EasyStruts preferences for copying libraries and
        // TLDs.
        copy.setSelection(0, EasyStruts.getPref().getCopyStrutsLibPath());
        copy.setSelection(1, EasyStruts.getPref().getCopyStrutsTldPath());
        Link link = new Link(composite, SWT.NONE);
        link.setText("<a href=\"\">" //$NON-NLS-1$
                + Messages.NewStrutsSupportWizardPage_link_view_libraries + "</a>"); //$NON-NLS-1$
        // Clicking the link opens the Struts capabilities preference page, where the library and
        // TLD lists checked by validateStrutsLibs are set.
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                PreferencesUtils
                .openCapabilitiesPreferences("org.easystruts.eclipse.preferences.capabilities.strutsPreferencePage"); //$NON-NLS-1$
            }
        });
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.verticalAlignment = GridData.BEGINNING;
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.horizontalSpan = 2;
        link.setLayoutData(gd);
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        // Every create method receives this count, and the column spans inside them add up to it.
        int nColumns = 4;

        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);

        createWebappControls(composite, nColumns);
        // An empty protected hook placed between the web application rows and the first separator.
        createWebversionControls(composite,nColumns);

        createSeparator(composite, nColumns);        
        createConfigControls(composite, nColumns);
        createVersionControls(composite, nColumns);
        createServletNameControls(composite, nColumns);
        createPatternControls(composite, nColumns);
        
        createSeparator(composite, nColumns);

        createBasePackageControls(composite, nColumns);
        createDefautlResourcesControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createCopyControls(composite, nColumns);

        setControl(composite);
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$

        // Validation runs only after all controls exist, because it reads the config text, the web
        // root label and the version and copy buttons. autoVersion is true, so a config that fails
        // to parse may make the page switch the version.
        validateStrutsConfig(getStrutsProject(true), true, true);
        validateStrutsLibs();
    }

    public void init(IStructuredSelection iStructuredSelection) {
        
    }

    /**
     * Base package edits recompute the resource bundle name, e.g. "org.shop" gives
     * "org.shop.ApplicationResources" and an empty package gives "ApplicationResources". An
     * invalid name sets an error and leaves the bundle name as it was. An exception is only
     * logged, and the previous status stays.
     */
    protected void typePageDialogFieldChanged(DialogField field) {
        if (field == basePackage) {
            try {
                String pkg = basePackage.getText();
                pkg = pkg.trim();

                if (!Util.isNullOrEmpty(pkg)) {
                    if (JavaConventions.validatePackageName(pkg).isOK()) {
                        defaultResources
                                .setTextWithoutUpdate(pkg
                                        + ".ApplicationResources"); //$NON-NLS-1$
                        basePackageStatus = Util.getOKStatus();
                    } else {
                        basePackageStatus = new StatusInfo(
                                IStatus.ERROR,
                                Messages.NewStrutsSupportWizardPage_error_invalid_base_package_name); 
                    }
                } else {
                    defaultResources
                            .setTextWithoutUpdate("ApplicationResources");
                    basePackageStatus = Util.getOKStatus();
                }
            } catch (Exception e) {
                StrutsPlugin.getDefault().log(e);
            }
        }
        // Version or copy changes can change which library and TLD lists must be present.
        if (field == version || field == copy) {
            validateStrutsLibs();
        }
        // A new config path is parsed with autoVersion true, so a parse failure may switch the
        // version.
        if (field == config) {
            validateStrutsConfig(getStrutsProject(true), true, true);
        }
        // A user version change is checked with autoVersion false, so a failing config shows an
        // error instead of the page switching the radio back.
        if (field == version && !ignoreVersion) {
            validateStrutsConfig(getStrutsProject(true), true, false);
        }
        // Update page status
        doStatusUpdate();
    }

    /**
     * Maps the radio to v as getStrutsVersionIndex does (button 1 gives 1, button 2 gives 2,
     * otherwise 0). An error is set only when a copy box is checked and the preference list for
     * that version is empty. For example, with 1.2 selected, jars checked and no jars configured,
     * copyLibStatus carries "1.2".
     */
    protected void validateStrutsLibs() {
        // validate Struts libraries for the selected version.
        int v = 0;
        if (version.getSelectionButton(1).getSelection()) {
            v = 1;
        } else if (version.getSelectionButton(2).getSelection()) {
            v = 2;
        }
        if (EasyStruts.getPref().getStrutsLibPath(v).length == 0
                && copy.getSelectionButton(0).getSelection()) {
            copyLibStatus = new StatusInfo(IStatus.ERROR,MessageFormat.format("support.warning.libnotfound", //$NON-NLS-1$
                    new StringBuffer().append("1.").append(v).toString())); //$NON-NLS-1$  
        } else {
            copyLibStatus = new StatusInfo();
        }
        if (EasyStruts.getPref().getStrutsTlds(v).length == 0 
        		&& copy.getSelectionButton(1).getSelection()) {
        	copyTldStatus = new StatusInfo(IStatus.ERROR,MessageFormat.format("support.warning.tldnotfound", //$NON-NLS-1$
                    new StringBuffer().append("1.").append(v).toString())); //$NON-NLS-1$ 
        } else {
        	copyTldStatus = new StatusInfo();
        }
    }

    protected void listAdapterSelectionChanged( DialogField field) {

    }

    /**
     * Browse for the config starts in the project at the shown web root. A null result leaves the
     * field and the status as they were.
     */
    protected void typePageChangeControlPressed( DialogField field) {
        if (field == config) {
            String newConfig = EditorUtils.browseWebAppXmls(
                    getStrutsProject(true).getProject(), webapp.getText());
            if (newConfig != null) {
                config.setText(newConfig);
                validateStrutsConfig(getStrutsProject(true), true, true);
            }
        }
        if (field == basePackage) {
            // A chosen package replaces the text; cancelling the chooser, which returns null,
            // changes nothing.
            IPackageFragment pack = choosePackage();
            if (pack != null) {
                basePackage.setText(pack.getElementName());
            }
        }

        // Runs even when the dialog was cancelled, so the page status always reflects the current
        // statuses.
        doStatusUpdate();
    }

    /**
     * The file read is the web root text joined with the config path, e.g. "/WebRoot" +
     * "/WEB-INF/struts-config.xml" gives "/WebRoot/WEB-INF/struts-config.xml" inside the project.
     * A null config or a null document from the loader gives an error status, and a parsed
     * document gives OK.
     */
    protected void validateStrutsConfig(StrutsProject theStrutsProject,
            boolean info, boolean autoVersion) {
        String newConfig = config.getText();
        try {

            ApplicationConfig applicationConfig = 
                EasyStrutsConfigLoader.retriveApplicationConfig(getStrutsVersionIndex(), "", //$NON-NLS-1$
                            newConfig, theStrutsProject.getProject().getFile(
                                    new StringBuffer().append(webapp.getText())
                                            .append(newConfig).toString())
                                    .getContents());
                if (applicationConfig == null) {
                    configStatus = new StatusInfo(
                            IStatus.ERROR,
                            MessageFormat.format("support.warning.invalidconfig", //$NON-NLS-1$
                                new StringBuffer().append("1.").append(getStrutsVersionIndex())
                                        .toString(),Messages.NewStrutsSupportWizardPage_error_invalid_content)); 
                } else {
                	if(applicationConfig.getStrutsconfigDocument() == null){
                		configStatus = new StatusInfo(IStatus.ERROR,MessageFormat.format("support.warning.invalidconfig",new StringBuffer()
                          .append("1.").append(getStrutsVersionIndex()).toString(),Messages.NewStrutsSupportWizardPage_error_invalid_content));
                	}
                	else {configStatus = new StatusInfo();}
                }

        
            
        } catch (ResourceException e) {
            // A ResourceException, such as one from getContents, leaves the config status at OK.
            configStatus = new StatusInfo();

        } catch (Exception exception) {
            // try to find what struts version should be used
            int v = getStrutsVersionIndex();
            // y records which index the retry switched on; it stays 0 when the exception is
            // rethrown.
            int y = 0;
            try {
                if (autoVersion) {
                    ignoreVersion = true;
                    // From 1.0 the retry tries 1.1; from 1.1 or 1.2 it tries 1.0, e.g. v = 2
                    // selects index 0 and clears index 2.
                    if (v == 0) {
                        version.setSelection(1, true);
                        version.setSelection(0, false);
                        y = 1;
                    } else {
                        version.setSelection(0, true);
                        version.setSelection(v, false);
                        y = 0;
                    }
                    // The retry runs with autoVersion false, so it handles its own failure in its
                    // own call and switches the version at most once.
                    ignoreVersion = false;
                    // try to validate struts config once again
                    validateStrutsConfig(getStrutsProject(true), true, false);
                } else {
                    throw exception;
                }
            } catch (Exception e) {
                // Clears y and reselects v with ignoreVersion set, so these radio changes trigger
                // no revalidation. An error dialog then shows the version and the exception text,
                // and the config status becomes an error.
                ignoreVersion = true;
                version.setSelection(y, false);
                version.setSelection(v, true);
                ignoreVersion = false;
                StringBuffer message = new StringBuffer();
                message.append(MessageFormat.format(
                        Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_found, 
                        new StringBuffer().append("1.").append(getStrutsVersionIndex()).toString(),
                        e, e.getMessage()));
                MessageDialog.openError(getShell(),
                        Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts,
                        message.toString());
                configStatus = new StatusInfo(
                        IStatus.ERROR,
                        MessageFormat
                                .format(
                                        Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_file,
                                        new StringBuffer().append("1.").append(
                                                getStrutsVersionIndex()).toString(),
                                        e.getMessage())); 
            }
        }
    }

    protected void typePageCustomButtonPressed( DialogField field,
            int index) {
        
    }

    private void handleStrutsConfigBrowse() {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setText(config.getText());
        String result = dialog.open();
        if (result != null) {
            config.setTextWithoutUpdate(result);
        }
    }

    /**
     * Falls back to 2 whenever neither button 0 nor button 1 is selected, including when no button
     * is selected.
     */
    public int getStrutsVersionIndex() {
        if (version.getSelectionButton(0).getSelection()) {
            return 0;
        } else if (version.getSelectionButton(1).getSelection()) {
            return 1;
        }else{
            return 2;
        }
    }

    public int getPatternIndex() {
        if (pattern.getSelectionButton(1).getSelection()) {
            return 1;
        } else {
            return 0;
        }
    }

   
    public boolean isEditor() {
        return false;
    }
}
