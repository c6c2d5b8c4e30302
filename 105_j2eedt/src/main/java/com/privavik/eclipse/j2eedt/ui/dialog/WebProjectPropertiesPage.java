/*
 * Builds and saves a three-tab property page for a web project. The first tab holds the web root
 * folder and context root, the second switches tag-library settings between workspace and project
 * scope, and the third sets how dependent Java projects and libraries are deployed. createContents
 * builds the tabs in order and then validates the stored web root. Edits to either root field run
 * doStatusLineUpdate, which re-validates the path into webRootLocation and validationStatus and
 * updates the page message and validity. performOk writes the roots and metadata through the web
 * project, then the deployment choices as project resource properties (null meaning the workspace
 * preference applies), and finally the TLD settings.
 */
package com.privavik.eclipse.j2eedt.ui.dialog;

import com.privavik.eclipse.core.portability.TabFolderLayout;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.Messages;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.j2eedt.ui.taglib.DefaultTLDInfoBlock;
import com.privavik.eclipse.j2eedt.ui.taglib.DefaultTLDNamespaceSettings;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.TypedViewerFilter;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.FolderSelectionDialog;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Opened on a project element; it also implements IWorkbenchPreferencePage, but init does nothing,
 * so every value is read from the project returned by getProject.
 */
public class WebProjectPropertiesPage extends PropertyPage implements
        IWorkbenchPreferencePage {

    /**
     * Id of the workspace preference page that every configure link opens; the dialog is also
     * filtered to show only this page.
     */
    private static String preferencePageId =
        "com.privavik.eclipse.j2ee.webproject.preferencepage";
    
    /**
     * OK status passed to basicUpdateMessage when validation passes, which clears both the normal
     * message and the error message.
     */
    private static IStatus emptyStatus = 
            new Status(IStatus.OK, "not_used", IStatus.OK, "", null);
    /**
     * Warning shown while the web root field is empty; it is also the initial state of
     * validationStatus.
     */
    private static String webRootRequiredMessage = 
        Messages.WebProjectPropertiesPage_message_webroot_required;
    
    /**
     * Created as a StringButtonDialogField in the constructor, so it gets a text field plus a
     * browse button that opens the folder chooser.
     */
    private StringDialogField webRootField;
    /**
     * Made read-only in createBasicPage, so the web root only changes through the folder chooser.
     */
    private Text webRootText;
    /**
     * Its text is the context root saved by performOk; edits run ContextRootFieldListener.
     */
    private StringDialogField contextRootField;
    /**
     * Null until createBasicPage runs, which is why onContextRootChanged checks it before moving
     * the caret.
     */
    private Text contextRootText;
    private Button unusedButton;
    private StringButtonDialogField unusedButtonField;
    private Composite unusedComposite;

    /**
     * When selected, the three radio buttons are disabled and performOk writes null for the
     * project's dependent-project deploy property.
     */
    private Button useDefaultDeployButton;
    private Button jarsButton;
    private Button explodeButton;
    private Button ignoreButton;
    
    /**
     * When selected, the four library check boxes are disabled and performOk writes null for all
     * five library properties.
     */
    private Button useDefaultLibsButton;
    private Button webJarsButton; 
    private Button webUserLibsButton; 
    private Button webExportedJarsButton; 
    private Button webExportedUserLibsButton; 
    
    
    /**
     * Result of the latest checkIfPathValid run. It is reset to OK at the start of each check and
     * then possibly set to a warning or error, and updateStatus reads it afterwards.
     */
    private StatusInfo validationStatus;
    private StatusInfo okStatus;
    /**
     * Absolute, project-relative form of the web root, set only when checkIfPathValid passes. It
     * is null otherwise, and performOk then keeps the stored web root unchanged.
     */
    private IPath webRootLocation;
    
    /**
     * Non-null exactly while the TLD controls are disabled, holding their earlier enable states.
     * enableTLDContent uses this to avoid disabling twice or restoring without a saved state.
     */
    private ControlEnableState tldControlsState;
    private SelectionButtonDialogField tldSettingsField;
    /**
     * Tag-library editor for this project; both the page's OK and the tab's Apply button save it
     * through performOk(true).
     */
    private DefaultTLDInfoBlock tldInfoBlock;
    /**
     * Composite returned by the TLD block. The Defaults and Apply buttons are placed inside it, so
     * disabling it disables them too.
     */
    private Control tldContents;

    private Button tldApplyButton;
    private Button tldDefaultsButton;
    
    
    /**
     * The two root fields are created here, before createContents, so createBasicPage only has to
     * place them in the grid.
     */
    public WebProjectPropertiesPage() {
        // Hides the page's own Defaults and Apply buttons; the tag-library tab supplies its own
        // pair instead.
        noDefaultAndApplyButton();
        // Starts as the web-root-required warning until createContents runs the first real check.
        validationStatus = new StatusInfo(StatusInfo.WARNING, webRootRequiredMessage);
        okStatus = new StatusInfo();
        
        WebRootFieldListener webRootListener = new WebRootFieldListener();
        // One listener object serves as both the button adapter, opening the chooser, and the
        // field listener, re-validating on text change.
        StringButtonDialogField webRootButtonField = new StringButtonDialogField(webRootListener);
        // The browse button label is looked up in JFaceResources by key.
        webRootButtonField.setButtonLabel(JFaceResources.getString("openBrowse"));
        webRootField = webRootButtonField;
        webRootField.setLabelText(Messages.WebProjectPropertiesPage_label_webroot);
        webRootField.setDialogFieldListener(webRootListener);
        
        contextRootField = new StringDialogField();            
        contextRootField.setLabelText(Messages.WebProjectPropertiesPage_label_contextroot);
        // The context root listener restores "/" when the field is emptied and then re-validates.
        contextRootField.setDialogFieldListener(new ContextRootFieldListener());
    }

   
    public void init(IWorkbench workbench) {    	
    }

    
    /**
     * Saves every tab. The web root and context go through the web project first, followed by the
     * deployment properties, and the TLD flag is stored before the TLD block saves itself. The
     * method returns true in every case.
     */
    public boolean performOk() {
        // The casts below assume J2EECore returns the WebProject implementation for this project.
        IWebProject project = getWebProject();
        
        IPath webRootPath = this.getWebRootLocation();        
        // A null location means the last check found an empty or invalid path, so the previously
        // stored web root is kept.
        if (webRootPath != null) {            
            ((WebProject)project).setWebRootPath(webRootPath.toString());
        }                
        ((WebProject)project).setWebContext(this.getContextRoot());
        ((WebProject)project).saveMetaData(null);

        //java deployment
        if (useDefaultDeployButton.getSelection()) {
            // Writes null, the value initJavaDeploySelection reads as following the workspace
            // preference. The radio buttons share one parent, so at most one is selected, and if
            // none is selected nothing is written.
            J2EEProjectUtil.setResourceProperty(getProject(), WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, null);
        } else if (jarsButton.getSelection()) {
            J2EEProjectUtil.setResourceProperty(getProject(), WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, WebProject.JAR_DEPENDENT_PROJECTS);
        } else if (explodeButton.getSelection()) {
            J2EEProjectUtil.setResourceProperty(getProject(), WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, WebProject.EXPLODE_DEPENDENT_PROJECTS);
        } else if (ignoreButton.getSelection()) {
            J2EEProjectUtil.setResourceProperty(getProject(), WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY, WebProject.IGNORE_DEPENDENT_PROJECTS);
        }        
        
        //lib deployment
        if (useDefaultLibsButton.getSelection()) {
            // Clears the marker key and all four flags, so initLibDeploySelection falls back to
            // the workspace preferences for every check box.
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY, null);
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, null);
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_USER_LIBS_KEY, null);
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_JARS_KEY, null);
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_USER_LIBS_KEY, null);
        }
        else {
            // A non-null marker ("false") switches the project to its own settings. Each flag is
            // stored as "true" or "false", which Boolean.valueOf in initLibDeploySelection parses
            // back.
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY, "false");
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_JARS_KEY, String.valueOf(webJarsButton.getSelection()));
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_USER_LIBS_KEY, String.valueOf(webUserLibsButton.getSelection()));
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_JARS_KEY, String.valueOf(webExportedJarsButton.getSelection()));
            J2EEProjectUtil.setResourceProperty(getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_USER_LIBS_KEY, String.valueOf(webExportedUserLibsButton.getSelection()));
        }
                
        //tld settings
        boolean useProjectSettings = tldSettingsField.isSelected();
        // The project-settings flag is stored before the block saves, so the block's save sees the
        // current scope.
        DefaultTLDNamespaceSettings.setUseProjectSettings(this.getProject(), useProjectSettings);        
        tldInfoBlock.performOk(true); //persist project settings if necessary
        
        return true;
    }

    /**
     * Builds the tabs in a fixed order and then runs the first path check. createBasicPage must
     * come first, because the check reads the web root text it sets.
     */
    protected Control createContents(Composite parent) {
    	TabFolder folder = new TabFolder(parent, SWT.NULL);
    	folder.setLayout(new TabFolderLayout());
    	folder.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
    	
    	// Fills the web root and context root texts without firing their listeners.
    	createBasicPage(folder);
    	createTldInfoPage(folder);
    	createDeploymentPage(folder);
    	
        // check if the web root path is valid
        checkIfPathValid();
                                                        
        return folder;
    }
    
    /**
     * Lays out a three-column grid. The web root row takes label, text and browse button, and the
     * context root takes label and text.
     */
    protected void createBasicPage(TabFolder folder) {
    	TabItem basicPage = new TabItem(folder, SWT.NULL);
    	basicPage.setText(Messages.WebProjectPropertiesPage_tabitem_contextroot);
    	Composite composite = new Composite(folder, SWT.NULL);
    	GridLayout gl = new GridLayout();
    	gl.marginHeight = 15;
    	composite.setLayout(gl);
    	
    	Composite mainComposite= new Composite(composite, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;   	  
        layout.numColumns = 3;
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Places the label, text and browse button in three columns.
        webRootField.doFillIntoGrid(mainComposite, 3);
        webRootText = webRootField.getTextControl(mainComposite);
        webRootText.setEditable(false);
        // setTextWithoutUpdate fills in the stored path without triggering validation before the
        // page is complete.
        webRootField.setTextWithoutUpdate(this.getWebProject().getWebRootPath().toString());
        LayoutUtil.setWidthHint(webRootText, 60);
        LayoutUtil.setHorizontalGrabbing(webRootText);

        // Places label and text in two columns, leaving the third cell of this row empty.
        contextRootField.doFillIntoGrid(mainComposite, 2);            
        contextRootText= contextRootField.getTextControl(mainComposite);
        LayoutUtil.setWidthHint(contextRootText, 60);
        LayoutUtil.setHorizontalGrabbing(contextRootText);
        
        // Normalises the stored context. Null or "" becomes "/", "web" becomes "/web", and "/web"
        // is kept as is.
        String context = this.getWebProject().getWebContext();
        if (context == null) {
            context = "/";
        } else if (context.length() == 0) {
            context = "/";
        } else if (!context.startsWith("/")) {
            context = new StringBuffer("/").append(context).toString();
        }
        contextRootField.setTextWithoutUpdate(context);

    	// Spans one column, so it fills the third cell left free by the context root row.
    	Label l = new Label(mainComposite, SWT.SHADOW_OUT);
    	l.setText(Messages.WebProjectPropertiesPage_label_seenotice);
    	GridData gd = new GridData();
    	gd.horizontalSpan =1;    	    	    	
    	l.setLayoutData(gd);
    	
        // Empty label spanning all three columns, used as a spacer row.
        l = new Label(mainComposite, SWT.SHADOW_OUT);
        gd = new GridData();
        gd.horizontalSpan =3;    	    	    	
        l.setLayoutData(gd);

        CLabel lblStatus = new CLabel(mainComposite, SWT.NONE);
        lblStatus.setText(Messages.WebProjectPropertiesPage_label_notice);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.BEGINNING;
        lblStatus.setLayoutData(gd);
        
        // Read-only, wrapping notice text that fills the remaining space of the tab.
        Text status = new Text(mainComposite, SWT.MULTI  | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        status.setLayoutData(gd);
        status.setText(Messages.WebProjectPropertiesPage_text_notice);
        
        
        basicPage.setControl(composite);
    }
    
    /**
     * Builds a two-column grid: the project-settings check box and a workspace link on the first
     * row, then a separator, then the TLD block with its Defaults and Apply buttons.
     */
    protected void createTldInfoPage(TabFolder folder) {
    	TabItem tldInfoPage = new TabItem(folder, SWT.NULL);
    	tldInfoPage.setText(Messages.WebProjectPropertiesPage_tabitem_taglibs);
        Composite composite = new Composite(folder, SWT.NULL);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 15;
        composite.setLayout(gl);

        Composite c = new Composite(composite, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 2;
        c.setLayout(layout);

        tldSettingsField = new SelectionButtonDialogField(SWT.CHECK);
        tldSettingsField.setLabelText(Messages.WebProjectPropertiesPage_label_tld_project_settings);
        tldSettingsField.doFillIntoGrid(c, 1);
        // Starts from the stored project-settings flag, and the enablement call at the end of this
        // method applies it to the block.
        tldSettingsField.setSelection(DefaultTLDNamespaceSettings.isUseProjectSettings(getProject()));
        // Toggling the check box only enables or disables the block. The flag itself is saved in
        // performOk.
        tldSettingsField.setDialogFieldListener(new TldSettingsListener());
        
        createConfigureLink(c, Messages.WebProjectPropertiesPage_link_tld_configure_workspace)
        	.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        Label l = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        l.setFont(c.getFont());

        // Created for this project; its content is built into the two-column composite c.
        tldInfoBlock = new DefaultTLDInfoBlock(this.getProject());
        tldContents = tldInfoBlock.createContents(c, 2);
         
        // The cast assumes the block returns a Composite. Putting the buttons inside it means they
        // are disabled along with the block.
        Composite buttons = new Composite((Composite)tldContents, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        // Columns start at 0 and are raised by 2 below, one column per button, so the two buttons
        // sit side by side.
        gridLayout.numColumns= 0;
        gridLayout.marginHeight= 0;
        gridLayout.marginWidth= 0;
        gridLayout.makeColumnsEqualWidth= false;
        buttons.setLayout(gridLayout);    
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.horizontalSpan = 2;
        buttons.setLayoutData(gd);
        gridLayout.numColumns += 2;
                
        // Labels are looked up by JFace resource key; index 0 is defaults and index 1 is apply.
        String label[]= JFaceResources.getStrings(new String[]{"defaults", "apply"});
        // Minimum button width; each button gets the larger of this and its natural width, so a
        // short label still gets the 61-DLU width.
        final int buttonWidth= convertHorizontalDLUsToPixels(61);

        tldDefaultsButton= new Button(buttons, SWT.PUSH);
        tldDefaultsButton.setText(label[0]);
        Dialog.applyDialogFont(tldDefaultsButton);
        GridData gd2= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd2.widthHint= Math.max(buttonWidth, tldDefaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        tldDefaultsButton.setLayoutData(gd2);
        tldDefaultsButton.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
           	// Resets only the TLD block; nothing else on the page changes.
           	tldInfoBlock.performDefaults();
           }
        });

       tldApplyButton= new Button(buttons, SWT.PUSH);
       tldApplyButton.setText(label[1]);
       Dialog.applyDialogFont(tldApplyButton);
       GridData gd3= new GridData(GridData.HORIZONTAL_ALIGN_FILL);
       gd3.widthHint= Math.max(buttonWidth, tldApplyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
       tldApplyButton.setLayoutData(gd3);
       tldApplyButton.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
              // Saves the TLD block at once, independent of the page's OK button.
              tldInfoBlock.performOk(true);
          }
       });                    
       // Enabled from the page's validity at the time the tab is built.
       tldApplyButton.setEnabled(isValid());
       applyDialogFont(buttons);

       // Installs controls' context enablement
       this.enableTLDContent(tldSettingsField.isSelected());
       
       tldInfoPage.setControl(composite);    	
    }
    
    /**
     * Builds two groups, one for dependent Java projects (a default check box plus three radio
     * buttons) and one for libraries (a default check box plus four check boxes), followed by a
     * read-only notice.
     */
    protected void createDeploymentPage(TabFolder folder) {
    	TabItem depPage = new TabItem(folder, SWT.NULL);
    	depPage.setText(Messages.WebProjectPropertiesPage_tabitem_deploy);
    	Composite composite = new Composite(folder, SWT.NULL);
    	GridLayout gl = new GridLayout();
    	gl.marginHeight = 15;
    	composite.setLayout(gl);
    	
    	Composite mainComposite = new Composite(composite, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;   	  
        layout.numColumns = 3;
        mainComposite.setLayout(layout);
        mainComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Group javaGroup = new Group(mainComposite, SWT.NULL);
        javaGroup.setText(Messages.WebProjectPropertiesPage_grouptext_deploy_policy);
        GridLayout javaGroupLayout = new GridLayout();
        javaGroupLayout.numColumns = 2;
        javaGroup.setLayout(javaGroupLayout);
        GridData javagd = new GridData(GridData.FILL_HORIZONTAL);
        javagd.horizontalSpan = 3;
        javaGroup.setLayoutData(javagd);

        Label l = new Label(javaGroup, SWT.NULL);
        l.setText(Messages.WebProjectPropertiesPage_labe_javaproject_deployment);
        GridData gd = new GridData();
        gd.horizontalSpan =2;    	    	    	
        l.setLayoutData(gd);

        useDefaultDeployButton = new Button(javaGroup, SWT.CHECK);
        useDefaultDeployButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_usedefault);
        // Re-evaluates radio enablement on each toggle; the radio selections themselves are kept.
        useDefaultDeployButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateJavaDeployEnabled();
			}
        });
		useDefaultDeployButton.setLayoutData(new GridData());
		
		
        // Sits in the second column of the check box row, aligned to the right.
        createConfigureLink(javaGroup, Messages.WebProjectPropertiesPage_link_javaproject_configure_workspace)
        	.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        
        // The three radio buttons share javaGroup as their parent, so SWT keeps them mutually
        // exclusive.
        jarsButton = new Button(javaGroup, SWT.RADIO);
        jarsButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_jars);
        GridData gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        jarsButton.setLayoutData(gd2);

        explodeButton = new Button(javaGroup, SWT.RADIO);
        explodeButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_smart);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        explodeButton.setLayoutData(gd2);
        
        ignoreButton = new Button(javaGroup, SWT.RADIO);
        ignoreButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_ignore);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        ignoreButton.setLayoutData(gd2);

        // Selections are set first, and then enablement is derived from the default check box that
        // the first call just set.
        this.initJavaDeploySelection();
        this.updateJavaDeployEnabled();
        
        Group libGroup = new Group(mainComposite, SWT.NULL);
        libGroup.setText(Messages.WebProjectPropertiesPage_grouptext_lib_deploy);
        GridLayout libGroupLayout = new GridLayout();
        libGroupLayout.numColumns = 2;
        libGroup.setLayout(libGroupLayout);
        GridData libGroupgd = new GridData(GridData.FILL_HORIZONTAL);
        libGroupgd.horizontalSpan = 3;
        libGroup.setLayoutData(libGroupgd);

        l = new Label(libGroup, SWT.NULL);
        l.setText(Messages.WebProjectPropertiesPage_label_deploy_include);
        gd = new GridData();
        gd.horizontalSpan =2;    	    	    	
        l.setLayoutData(gd);
        
        useDefaultLibsButton = new Button(libGroup, SWT.CHECK);
        useDefaultLibsButton.setText(Messages.WebProjectPropertiesPage_button_deploylibs_usedefault);
        useDefaultLibsButton.setLayoutData(new GridData());
        // Re-evaluates check box enablement on each toggle; their checked states are kept.
        useDefaultLibsButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				updateLibDeployEnabled();
			}
        });

        createConfigureLink(libGroup, Messages.WebProjectPropertiesPage_link_deploylibs_configure_workspace)
        	.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        
        webJarsButton = new Button(libGroup, SWT.CHECK);
        webJarsButton.setText(Messages.WebProjectPropertiesPage_button_classpath_jars);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        webJarsButton.setLayoutData(gd2);

        webUserLibsButton = new Button(libGroup, SWT.CHECK);
        webUserLibsButton.setText(Messages.WebProjectPropertiesPage_button_classpath_userlibs);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        webUserLibsButton.setLayoutData(gd2);

        webExportedJarsButton = new Button(libGroup, SWT.CHECK);
        webExportedJarsButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_exported_jars);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        webExportedJarsButton.setLayoutData(gd2);

        webExportedUserLibsButton = new Button(libGroup, SWT.CHECK);
        webExportedUserLibsButton.setText(Messages.WebProjectPropertiesPage_button_javaproject_exported_userlibs);
        gd2 = new GridData();
        gd2.horizontalSpan =2;    	    	    	
        webExportedUserLibsButton.setLayoutData(gd2);

        // Sets both the checked state and the enablement of each library check box, so no separate
        // updateLibDeployEnabled call is needed here.
        this.initLibDeploySelection();
        
        CLabel lblStatus = new CLabel(mainComposite, SWT.NONE);
        lblStatus.setText(Messages.WebProjectPropertiesPage_label_deploy_notice);
        gd = new GridData();
        gd.horizontalSpan = 3;
        gd.horizontalAlignment = GridData.BEGINNING;
        lblStatus.setLayoutData(gd);
        
        // Read-only notice that fills the rest of the tab below the two groups.
        Text status = new Text(mainComposite, SWT.MULTI  | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 3;
        status.setLayoutData(gd);
        status.setText(Messages.WebProjectPropertiesPage_text_deploy_notice);
        
        
        depPage.setControl(composite);    	    	    	    	
    }
    
    /**
     * Wraps the whole label in an anchor, so all of it is clickable. Both plain and default
     * selection open the preferences, and the link is returned so the caller can lay it out.
     */
    private Link createConfigureLink(Composite c, String linkLabel) {
    	Link link = new Link(c, SWT.NONE);
    	link.setFont(c.getFont());
		link.setText("<A>"+linkLabel+"</A>"); //$NON-NLS-1$ //$NON-NLS-2$
		link.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				doLinkActivated((Link)e.widget);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				doLinkActivated((Link)e.widget);
			}
		});
    	return link;
    }

	/**
	 * The link argument is ignored, so all three links open the same workspace page.
	 */
	protected void doLinkActivated(Link link) {
		openWorkspacePreferences(null);
	}

	/**
	 * The single-element filter limits the dialog to the one page, and data is handed to that
	 * page. The dialog is opened on this page's shell.
	 */
	protected final void openWorkspacePreferences(Object data) {
		final String id = preferencePageId;
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(), id, new String[] { id }, data);
		dialog.open();
	}    

	/**
	 * The radio buttons are editable only when the default check box is clear.
	 */
	private void updateJavaDeployEnabled() {
		boolean stateForDefaults = !useDefaultDeployButton.getSelection();
		jarsButton.setEnabled(stateForDefaults);
		explodeButton.setEnabled(stateForDefaults);
		ignoreButton.setEnabled(stateForDefaults);
	}

	/**
	 * A null project property means the default is used. In that case the radio buttons show the
	 * workspace preference, so with the default checked the disabled radio buttons show what will
	 * apply. A value that matches none of the three constants leaves all of them clear.
	 */
	private void initJavaDeploySelection() {
		String deployedProjects = J2EEProjectUtil.getResourceProperty(this.getProject(), WebProject.PROJECT_DEPLOY_DEPENDENT_PROJECTS_KEY);
		boolean useDefaultDeploySettings = deployedProjects == null;
		useDefaultDeployButton.setSelection(useDefaultDeploySettings);
		if (useDefaultDeploySettings) {
			IPreferenceStore store = J2EECore.getDefault().getPreferenceStore();
			deployedProjects =  store.getString(WebProject.DEPLOY_DEPENDENT_PROJECTS_KEY);
			jarsButton.setSelection(WebProject.JAR_DEPENDENT_PROJECTS.equals(deployedProjects));
			explodeButton.setSelection(WebProject.EXPLODE_DEPENDENT_PROJECTS.equals(deployedProjects));
			ignoreButton.setSelection(WebProject.IGNORE_DEPENDENT_PROJECTS.equals(deployedProjects));
		} else {
			jarsButton.setSelection(WebProject.JAR_DEPENDENT_PROJECTS.equals(deployedProjects));
			explodeButton.setSelection(WebProject.EXPLODE_DEPENDENT_PROJECTS.equals(deployedProjects));
			ignoreButton.setSelection(WebProject.IGNORE_DEPENDENT_PROJECTS.equals(deployedProjects) || deployedProjects == null);
		}
	}

	/**
	 * The four library check boxes are editable only when the default check box is clear.
	 */
	private void updateLibDeployEnabled() {
		boolean stateForDefaults = !useDefaultLibsButton.getSelection();
		webJarsButton.setEnabled(stateForDefaults);
		webUserLibsButton.setEnabled(stateForDefaults);
		webExportedJarsButton.setEnabled(stateForDefaults);
		webExportedUserLibsButton.setEnabled(stateForDefaults);
	}
	
	/**
	 * The marker key alone decides default mode. Each box shows its project value when one is
	 * stored, otherwise the workspace preference. For example, a stored "true" checks the box, any
	 * other stored string clears it, and no stored value uses the store's boolean.
	 */
	private void initLibDeploySelection() {
		IPreferenceStore store = J2EECore.getDefault().getPreferenceStore();
		boolean useDefaultDeploySettings = J2EEProjectUtil.getResourceProperty(this.getProject(), WebProject.PROJECT_DEPLOY_USE_WORKSPACE_SETTINGS_KEY) == null;

        String webJarsOn = J2EEProjectUtil.getResourceProperty(this.getProject(),  WebProject.PROJECT_DEPLOY_WEB_JARS_KEY);
        String webUserLibsOn = J2EEProjectUtil.getResourceProperty(this.getProject(),  WebProject.PROJECT_DEPLOY_WEB_USER_LIBS_KEY);            
        String webExportedJarsOn = J2EEProjectUtil.getResourceProperty(this.getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_JARS_KEY);
        String webExportedUserLibsOn = J2EEProjectUtil.getResourceProperty(this.getProject(),  WebProject.PROJECT_DEPLOY_WEB_EXPORTED_USER_LIBS_KEY);
		
		useDefaultLibsButton.setSelection(useDefaultDeploySettings);

		webJarsButton.setSelection(webJarsOn != null ? Boolean.valueOf(webJarsOn).booleanValue() :  store.getBoolean(WebProject.DEPLOY_WEB_JARS_KEY));
		webJarsButton.setEnabled(!useDefaultDeploySettings);
		webUserLibsButton.setSelection(webUserLibsOn != null ? Boolean.valueOf(webUserLibsOn).booleanValue() :  store.getBoolean(WebProject.DEPLOY_WEB_USER_LIBS_KEY));
		webUserLibsButton.setEnabled(!useDefaultDeploySettings);
		webExportedJarsButton.setSelection(webExportedJarsOn != null ? Boolean.valueOf(webExportedJarsOn).booleanValue() :  store.getBoolean(WebProject.DEPLOY_WEB_EXPORTED_JARS_KEY));
		webExportedJarsButton.setEnabled(!useDefaultDeploySettings);
		webExportedUserLibsButton.setSelection(webExportedUserLibsOn != null ? Boolean.valueOf(webExportedUserLibsOn).booleanValue() :  store.getBoolean(WebProject.DEPLOY_WEB_EXPORTED_USER_LIBS_KEY));
		webExportedUserLibsButton.setEnabled(!useDefaultDeploySettings);
	}

    /**
     * Allows to select the web root folder.
     */
    protected void doChangeControlPressed() {
        // A cancelled dialog returns null and leaves the field unchanged. A chosen folder goes in
        // as a project-relative path, and setText fires the field listener and so re-validates.
        IContainer container = chooseWebRootFolder();
        if (container != null) {
            webRootField.setText(container.getProjectRelativePath().toString());
        }
    }

    /**
     * The checks must run before updateStatus, which only reads the validationStatus they leave
     * behind.
     */
    protected void doStatusLineUpdate() {
        checkIfPathValid();
        checkIfWebContextValid();
        updateStatus();
    }


    /**
     * Update status and message bar.
     */
    protected void updateStatus() {
        // A warning keeps the page valid and an error makes it invalid. For example, an empty web
        // root warns but still allows OK, while an invalid path blocks it.
        if (!validationStatus.isOK()) {
            basicUpdateMessage(validationStatus);
            this.setValid(!validationStatus.isError());
        } else {
            basicUpdateMessage(emptyStatus);
            this.setValid(true);
            System.out.println("isValid:"+isValid());    
        }
    }

    /**
     * Checks if the web root location field contains a valid value.
     */
    protected void checkIfPathValid() {
        // Cleared first so a location from an earlier, passing check never survives a failing one.
        webRootLocation= null;
        validationStatus.setOK();
        String webRootPath= webRootField.getText();
        // An empty field is only a warning, and the location stays null.
        if (webRootPath.length() == 0) {
            validationStatus.setWarning(webRootRequiredMessage);
            return;
        }
        // Builds the path under the project's full path; for project "/shop" and "WebContent" this
        // is "/shop/WebContent", validated as a project or folder path.
        IPath path= getProject().getFullPath().append(webRootPath);
        IWorkspace workspace= getProject().getWorkspace();
        IStatus result= workspace.validatePath(path.toString(),  IResource.PROJECT | IResource.FOLDER);
        if (!result.isOK()) {
            validationStatus.setError(
                    MessageFormat.format(
                            Messages.WebProjectPropertiesPage_error_invalid_webroot,
                        result.getMessage()));
            return;
        }

        // A folder that does not exist yet passes. An existing file fails, and so does a path that
        // resolves to the project itself, for example "/" appended to "/shop".
        IResource res= workspace.getRoot().findMember(path);
        if (res != null) {
            if (res.getType() == IResource.FILE || res.getType() == IResource.PROJECT) {
                validationStatus.setError(Messages.WebProjectPropertiesPage_error_webroot);
                return;
            }
        }
        // Stored as an absolute project-relative path, so "WebContent" becomes "/WebContent";
        // performOk writes its string form.
        webRootLocation= new Path(webRootPath).makeAbsolute();
        
    }

    /**
     * Checks if the context root contains a valid value.
     */
    protected void checkIfWebContextValid() {      
    }
    
    /**
     * Returns the web root location selected by the user.
     * 
     * @return Full path
     */
    public IPath getWebRootLocation() {
        // Null unless the most recent checkIfPathValid run passed.
        return webRootLocation;
    }

   /**
     * Returns the context root selected by the user.
     * Path is not validated.
     * 
     * @return java.lang.String
     */
    public String getContextRoot() {
        // Raw field text; it is "/" rather than empty, because onContextRootChanged refills an
        // emptied field.
        return contextRootField.getText();
    }

    /**
     * Opens the folder selection dialog.
     */
    private IContainer chooseWebRootFolder() {
        IWorkspaceRoot root= getProject().getWorkspace().getRoot();
        Class[] acceptedClasses= new Class[] { IProject.class, IFolder.class };
        ISelectionStatusValidator validator= new TypedElementSelectionValidator(acceptedClasses, false);
        IProject[] allProjects= root.getProjects();
        ArrayList rejectedElements= new ArrayList(allProjects.length);
        // Collects every other project so the filter hides it.
        for (int i= 0; i < allProjects.length; i++) {
            if (!allProjects[i].equals(getProject())) {
                rejectedElements.add(allProjects[i]);
            }
        }
        ViewerFilter filter= new TypedViewerFilter(acceptedClasses, rejectedElements.toArray());
        ILabelProvider lp= new WorkbenchLabelProvider();
        ITreeContentProvider cp= new WorkbenchContentProvider();

        IResource initSelection= null;
        if (webRootLocation != null) {
            initSelection= getProject().findMember(webRootLocation);
        }

        FolderSelectionDialog dialog= new FolderSelectionDialog(getShell(), lp, cp);
        dialog.setTitle(Messages.WebProjectPropertiesPage_dialog_webroot_title);
        dialog.setValidator(validator);
        dialog.setMessage(Messages.WebProjectPropertiesPage_dialog_webroot_message);
        dialog.addFilter(filter);
        dialog.setInput(root);
        dialog.setInitialSelection(initSelection);
        dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
        if (dialog.open() == IDialogConstants.OK_ID) {
            // The cast holds because the validator accepts only projects and folders.
            return (IContainer) dialog.getFirstResult();
        }
        return null;
    }

    /**
     * Falls back to the root context "/" when the context root field is emptied.
     */
    private void onContextRootChanged(DialogField field) {
        // setTextWithoutUpdate puts back "/" without re-entering this listener.
        if (contextRootField.getText().length() == 0) {
            contextRootField.setTextWithoutUpdate("/");
            if (contextRootText != null) {
                // Moves the caret after the slash so typing continues the path.
                contextRootText.setSelection(1);
            }
        }
    }

    /**
     * Update message bar with validation status
     */
    protected void basicUpdateMessage(IStatus status) {
        // Fills at most one of the two message slots and clears the other, so an error and a
        // warning never show together.
        switch (status.getSeverity()) {
            // No message for IStatus.OK...
        case IStatus.OK:
            setErrorMessage(null);
            setMessage(null);
            break;

            // Use actual validation message for IStatus.INFO or IStatus.WARNING...
        case IStatus.WARNING:
        case IStatus.INFO:
            setErrorMessage(null);
            setMessage(status.getMessage());
            break;

            // Use error message for IStatus.ERROR...
        case IStatus.ERROR:
            setErrorMessage(status.getMessage());
            setMessage(null);
            break;
        }
    }
    
    /**
     * Update setup status
     */
    public void updateMessage(IStatus status) {
        // Ignores the given status and re-runs the full validation instead.
        doStatusLineUpdate();
    }

    /*
     * Field listener for the web root selection action.
     */
    private class WebRootFieldListener implements IDialogFieldListener, IStringButtonAdapter {
        public void dialogFieldChanged(DialogField field) {
            doStatusLineUpdate();
        }
        public void changeControlPressed(DialogField field) {
            doChangeControlPressed();
        }
    }
    
    /**
     * Enables the TLD block only while the project-settings box is checked.
     */
    private class TldSettingsListener implements IDialogFieldListener {
        public void dialogFieldChanged(DialogField field) {
            enableTLDContent(tldSettingsField.isSelected());
        }
    }

    /*
     * Field listener for the web context field.
     */
    private class ContextRootFieldListener implements IDialogFieldListener {
        /**
         * The fallback to "/" runs before validation, so validation never sees an empty context.
         */
        public void dialogFieldChanged(DialogField field) {
            onContextRootChanged(field);
            doStatusLineUpdate();
        }
    }


    /**
     * Adapts the element the page was opened on to IProject; every read and write on this page
     * goes through it.
     */
    protected IProject getProject() {
        return this.getElement().getAdapter(IProject.class);
    }

    /**
     * Looks up the web project model for this project through the core plugin.
     */
    protected IWebProject getWebProject() {
        return J2EECore.getDefault().getWebProject(this.getProject());
    }
    
	/**
	 * Disabling saves the current enable states of the block's controls, and re-enabling restores
	 * them, so a control that was already disabled stays disabled. Repeated calls with false do
	 * nothing while a state is held.
	 */
	protected void enableTLDContent(boolean useProject) {
		if (useProject) {
			if (tldControlsState != null) {
				tldControlsState.restore();
				tldControlsState = null;
			}
		} else {
			if (tldControlsState == null)
				tldControlsState = ControlEnableState.disable(tldContents);
		}
	}
    
}
