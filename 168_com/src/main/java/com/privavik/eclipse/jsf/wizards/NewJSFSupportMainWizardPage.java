/*
 * Builds a wizard page that collects the settings for adding JSF support to an existing web
 * project. Those settings are the implementation, the config file path, the servlet name, the URL
 * pattern and whether to copy library jars and TLDs. The constructor creates every dialog field up
 * front and registers the listener from getAdapter() on each, and createControl later places those
 * same fields into a three-column grid. Defaults come from PreferenceUtil and fixed strings, and
 * are set without firing listeners. Five status objects, one per concern, are replaced in the
 * callbacks and merged into the page status by doStatusUpdate.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.preferences.PreferenceUtil;
import com.privavik.eclipse.struts.EditorUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog fields are created in the constructor but get their widgets only in createControl, so the
 * create* methods must not run before construction finishes.
 */
public class NewJSFSupportMainWizardPage extends JSFWizardPage {
	/**
	 * These statics are not final and are read once, by the constructor's super call.
	 */
	protected static String PAGE_NAME = "NEW_JSFSUPPORT";
	protected static String PAGE_TITLE = Messages.NewJSFSupportMainWizardPage_title;
	protected static String PAGE_DESC = Messages.NewJSFSupportMainWizardPage_description;

	// widgets
	protected Label webapp;
	/**
	 * Offers three implementation labels; the initial index comes from PreferenceUtil.getImpl()
	 * when the controls are built.
	 */
	protected ComboDialogField impl;
	protected StringButtonDialogField config;
	protected StringDialogField servletName;
	protected ComboDialogField pattern;
	/**
	 * Check-box group in which index 0 is the jars-and-TLDs option and index 1 is the TLDs-only
	 * option; createCopyControls selects them by these indices.
	 */
	protected SelectionButtonDialogFieldGroup copy;
	protected Composite noteComposite;
	
	// other data
	protected IStatus webappStatus;
	/**
	 * Each status covers one area of the page, and doStatusUpdate passes all five together, in
	 * declaration order, to updateStatus.
	 */
	protected IStatus configStatus;
	protected IStatus patternStatus;
	protected IStatus copyLibStatus;
	protected IStatus copyTldStatus;
	
	private boolean ignoreVersion = false;
	
	//refences
	private IWebProject webProject;

	
	
	/**
	 * @return the webProject
	 */
	public IWebProject getWebProject() {
		return webProject;
	}

	/**
	 * Constructor for NewJSFSupportMainWizardPage.
	 */
	public NewJSFSupportMainWizardPage( IWebProject webProject) {
		// Page name, title and description must reach the superclass before any field setup, as
		// Java requires the super call first.
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC);
		this.webProject = webProject;
		
		impl = new ComboDialogField(SWT.DROP_DOWN | SWT.BORDER);
		impl.setItems(new String[] {
				Messages.NewJSFSupportMainWizardPage_text_sun_ri,
				Messages.NewJSFSupportMainWizardPage_text_myfaces,
				Messages.NewJSFSupportMainWizardPage_text_myfaces11});
		impl.setLabelText(Messages.NewJSFSupportMainWizardPage_label_jsf_impl);
		// Every field registers the same listener returned by getAdapter(), so one shared handler
		// receives events from all of them.
		impl.setDialogFieldListener(getAdapter());	
		
		// The adapter is passed as the button adapter too; dialogFieldControlPressed tests for
		// this field to run its browse action.
		config = new StringButtonDialogField(getAdapter());
		config.setDialogFieldListener(getAdapter());
		config.setLabelText(Messages.NewJSFSupportMainWizardPage_label_config_path);
		config.setButtonLabel(Messages.NewJSFSupportMainWizardPage_button_browse);
				
		servletName = new StringDialogField();
		servletName.setDialogFieldListener(getAdapter());
		servletName.setLabelText(Messages.NewJSFSupportMainWizardPage_label_servlet_name);
		
		pattern = new ComboDialogField(SWT.DROP_DOWN);
		pattern.setItems(new String[] {
				"*.faces", //$NON-NLS-1$
				"/faces/*"}); //$NON-NLS-1$
		pattern.setDialogFieldListener(getAdapter());
		pattern.setLabelText(Messages.NewJSFSupportMainWizardPage_label_url_pattern);
		
		// SWT.CHECK makes the two options independent boxes rather than exclusive radios, laid out
		// in one column.
		copy = new SelectionButtonDialogFieldGroup(SWT.CHECK, 
				new String[] {
				Messages.NewJSFSupportMainWizardPage_radio_install_jars_and_tlds,
				Messages.NewJSFSupportMainWizardPage_radio_install_tlds}, 1);
		copy.setDialogFieldListener(getAdapter());
		copy.setLabelText(""); //$NON-NLS-1$

		// All statuses start as empty StatusInfo objects, so doStatusUpdate never hands a null
		// entry to updateStatus even before any validation runs.
		webappStatus = new StatusInfo();
		configStatus = new StatusInfo();
		patternStatus = new StatusInfo();
		copyLibStatus = new StatusInfo();
		copyTldStatus = new StatusInfo();
	}

	/**
	 * Collects the per-area statuses so updateStatus can combine them into the single message
	 * shown by the wizard.
	 */
	private void doStatusUpdate() {
		// status of all used components
		IStatus[] status = new IStatus[] {
			webappStatus,
			configStatus,
			patternStatus,
			copyLibStatus,
			copyTldStatus,
		};
		
		updateStatus(status);
	}
	
	protected String getPatternText() {
		// Trimming means " *.faces " is reported as "*.faces".
		return pattern.getText().trim();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		// Three columns hold label, field and button; fields that fill only two cells are followed
		// by DialogField.createEmptySpace so the next field starts on a new row.
		int nColumns = 3;		
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(nColumns, false);
		composite.setLayout(layout);

		createWebappControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createImplControls(composite, nColumns);
		createConfigControls(composite, nColumns);
		createServletNameControls(composite, nColumns);
		createPatternControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createCopyControls(composite, nColumns);
		
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
		
		// Runs after the widgets exist and resets both library statuses to fresh StatusInfo
		// objects.
		validateJSFLibs();
	}
		
	protected void createWebappControls(Composite composite, int nColumns) {
		// pick & choose the wanted UI components
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewJSFSupportMainWizardPage_label_web_project);
		GridData gd = new GridData();		
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.NONE);
		// Read-only text: the web project is fixed by the constructor argument and cannot be
		// changed here.
		label.setText(webProject.getName());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);

		label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewJSFSupportMainWizardPage_label_web_root_folder);
		gd = new GridData();
		label.setLayoutData(gd);
		
		webapp = new Label(composite, SWT.NONE);
		// Needs webapp to exist already, since initWebAppControl writes straight into this label.
		initWebAppControl();
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.BEGINNING;
		webapp.setLayoutData(gd);
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewJSFSupportMainWizardPage_label_servlet_specification);
		gd = new GridData();
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.NONE);
		label.setText(getWebProject().getServletSpec());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.NONE);
		label.setText(Messages.NewJSFSupportMainWizardPage_label_jsf_specification);
		gd = new GridData();
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.NONE);
		// The JSF specification row always shows the fixed text "1.1", whatever implementation is
		// selected.
		label.setText("1.1"); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
	}
	
	protected void createImplControls(Composite composite, int nColumns) {
		// Label and combo take two of the three cells; the empty space added below fills the
		// third.
		impl.doFillIntoGrid(composite, 2);
		
		// default selection
		int implIndex = PreferenceUtil.getImpl();
		impl.selectItem(implIndex);
		DialogField.createEmptySpace(composite);
		
	}
		
	protected void createServletNameControls(Composite composite, int nColumns) {
		// Two cells for label and text; the trailing empty space completes the row.
		servletName.doFillIntoGrid(composite, 2);
		LayoutUtil.setWidthHint(servletName.getTextControl(null), getMaxFieldWidth(40));
		// setTextWithoutUpdate fills in the default name without triggering dialogFieldChanged
		// while the page is still being built.
		servletName.setTextWithoutUpdate(Messages.NewJSFSupportMainWizardPage_text_default_servlet_name);
		DialogField.createEmptySpace(composite);
	}

	protected void createConfigControls(Composite composite, int nColumns) {
		// Uses all three cells (label, text, browse button), so unlike the other rows no filler
		// follows.
		config.doFillIntoGrid(composite, 3);
		LayoutUtil.setWidthHint(config.getTextControl(null), getMaxFieldWidth());
		config.setTextWithoutUpdate("/WEB-INF/faces-config.xml"); //$NON-NLS-1$
	}
	
	protected void createPatternControls(Composite composite, int nColumns) {
		pattern.doFillIntoGrid(composite, 2);
		LayoutUtil.setWidthHint(pattern.getComboControl(null), getMaxFieldWidth(40));
		// Defaults to the first list entry, "*.faces".
		pattern.setTextWithoutUpdate(pattern.getItems()[0]);
		DialogField.createEmptySpace(composite);
	}
	
	protected void createCopyControls(Composite composite, int nColumns) {
		copy.doFillIntoGrid(composite, 2);
		// Initial check states mirror the stored preferences: index 0 from the library-path
		// setting, index 1 from the TLD-path setting.
		copy.setSelection(0, PreferenceUtil.shouldCopyJSFLibPath());
		copy.setSelection(1, PreferenceUtil.shouldCopyJSFTldPath());
		
		Link link = new Link(composite, SWT.NONE);
		// The message is wrapped in an anchor with an empty href so SWT renders it as a link; the
		// click is handled by the listener, not the href.
		link.setText(new StringBuffer("<a href=\"\">") //$NON-NLS-1$
							.append(Messages.NewJSFSupportMainWizardPage_link_view_edit_libraries)
							.append("</a>").toString()); //$NON-NLS-1$
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the preference page whose id is given here, where the JSF libraries can be
				// viewed or edited.
				PreferencesUtils.openCapabilitiesPreferences("com.privavik.eclipse.jsf.capabilities.preferences.JSFPreferencePage"); //$NON-NLS-1$
			}
		});
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalAlignment = GridData.BEGINNING;
		link.setLayoutData(gd);
	}

	protected void createNoteControls(Composite composite, int nColumns) {
		// Keeps the composite in a field so setNoteControlsVisible can show or hide the whole
		// warning block later.
		noteComposite = new Composite(composite, SWT.NONE);
		
		GridLayout layout = new GridLayout(3, false);
		
		Label warningLabel = new Label(noteComposite, SWT.NONE);
		warningLabel.setText(Messages.NewJSFSupportMainWizardPage_label_warning);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		warningLabel.setLayoutData(gd);
		
		// Read-only, wrapping, bordered text holds the warning message, spanning all three columns
		// below its heading label.
		Text warningText = new Text(noteComposite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		warningText.setLayoutData(gd);
		warningText.setText(Messages.NewJSFSupportMainWizardPage_warning_jsp20jar);
	}
	
	protected void setNoteControlsVisible(boolean value) {
		// The null check makes visibility changes harmless before createNoteControls has built the
		// composite.
		if (noteComposite != null)
			noteComposite.setVisible(value);
	}
	
	/**
	 * The selection is ignored; the page gets its project from the constructor instead.
	 */
	public void init(IStructuredSelection iStructuredSelection) {
		
	}
	
	// Shows the web root folder as an absolute path relative to the project.
	protected void initWebAppControl() {
		String webRootPath = null;

		IPath path = webProject.getFullWebRootPath();		
		// findMember maps the workspace path to a resource, and makeAbsolute turns the
		// project-relative path into a leading-slash path, so a full path /proj/WebContent is
		// shown as /WebContent.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		path = resource.getProjectRelativePath().makeAbsolute();
		webRootPath = path.toString();
		webapp.setText(webRootPath); 
	}
	

 
	protected void dialogFieldChanged(DialogField field) {
		// Every field change resets the pattern status to a fresh StatusInfo before the combined
		// status is pushed.
		patternStatus = new StatusInfo();
		
		doStatusUpdate();
	}

	protected void validateJSFLibs() {
		copyLibStatus = new StatusInfo();
		copyTldStatus = new StatusInfo();
	}

	protected void dialogFieldControlPressed(DialogField field) {
		if (field == config) {
			// The browse starts from the web root path shown in the webapp label and returns null
			// when nothing is chosen.
			String newConfig = EditorUtils.browseWebAppXmls(getWebProject().getProject(), webapp.getText());
			if (newConfig != null) {
				// Uses setText, not setTextWithoutUpdate, so the config field's listener is
				// notified of the new path.
				config.setText(newConfig);
			}
		}

		// Runs for every control press, including fields other than config.
		doStatusUpdate();
	}

	private void handleJSFConfigBrowse() {
		// A native file dialog; setText sets its title, here to the current config text, and the
		// chosen absolute path is stored without notifying listeners.
		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(config.getText());
		String result = dialog.open();
		if (result != null) {
			config.setTextWithoutUpdate(result);
		}
	}

	/**
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardPage#isEditor()
	 */
	public boolean isEditor() {
		// Returns false, and the editor hooks initializeAsEditor and updateEditData below are
		// empty.
		return false;
	}
	
	/**
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardPage#getImpl()
	 */
	public String getImpl() {
		// Returns the fixed string "RI" whatever is selected in the impl combo.
		return "RI"; //$NON-NLS-1$
	}

	/**
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardPage#initializeAsEditor()
	 */
	protected void initializeAsEditor() {
	}

	/**
	 * @see com.privavik.eclipse.jsf.wizards.JSFWizardPage#updateEditData()
	 */
	protected void updateEditData() {
	}

}
