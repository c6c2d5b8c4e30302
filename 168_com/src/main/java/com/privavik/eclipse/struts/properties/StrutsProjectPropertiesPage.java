/*
 * Shows a project's Struts settings on a property page. createContents wraps the selected project
 * in a StrutsProject, builds a three-column grid of read-only labels plus one editable
 * base-package field, then fills them from that project. Every edit to the package field is
 * checked by dialogChanged, which writes a valid value into the shared StrutsProject and sets the
 * page's error message and validity. performOk writes the trimmed field text again and commits the
 * StrutsProject, so the widgets must exist before initialize runs and strutsProject must be set
 * before any listener fires.
 */
package com.privavik.eclipse.struts.properties;

import com.privavik.eclipse.struts.Messages;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class StrutsProjectPropertiesPage extends PropertyPage
{

    /**
     * Display names indexed by the project's Struts version number: index 0, 1 and 2 map to these
     * three entries in order, and initialize falls back to index 1.
     */
    private static final String[] STRUTS_VERSION_STRINGS = {
        Messages.StrutsProjectPropertiesPage_text_jakarta_struts_1_0,
        Messages.StrutsProjectPropertiesPage_struts_jakarta_struts_1_1,
        Messages.StrutsProjectPropertiesPage_struts_jakarta_struts_1_2
    };

    private static final String[] MAPPING_PATTERNS = {"*.do","/do/*"}; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String OWNER_TITLE = "&Owner:"; //$NON-NLS-1$
    private static final String OWNER_PROPERTY = "OWNER"; //$NON-NLS-1$
    private static final String DEFAULT_OWNER = "John Doe"; //$NON-NLS-1$
    private static final int TEXT_FIELD_WIDTH = 50;
    /**
     * Built in createContents from the page's element and then shared by initialize, dialogChanged
     * and performOk; it is null until createContents runs.
     */
    private StrutsProject strutsProject;
    private Text ownerText;
	private Label documentRoot;
	private Label strutConfigPath;
	private Text basePackage;
	private Label strutsVersion;
	private Label servlet;
	private Label pattern;
	private Composite container;


	/**
	 * Builds the three-column grid of project settings.
	 * @param parent
	 */
	private void addFirstSection(Composite parent) {
		// The passed composite itself gets the grid layout, so each label below is a direct child
		// of it. Each row fills three cells: a caption, a value, and an empty filler that keeps
		// the next caption in the first column.
		container = parent;
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Setting numColumns after setLayout still works because GridLayout reads its fields when
		// it lays out the composite.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label;
		GridData gd;
		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_web_root_folder);
		documentRoot = new Label(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		documentRoot.setLayoutData(gd);
		label = new Label(container, SWT.NULL);
		label.setText(""); //$NON-NLS-1$
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_struts_configuration_path);
		strutConfigPath = new Label(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		strutConfigPath.setLayoutData(gd);
		// Filler for the third column; without it the next caption would move into the second
		// column and shift every row after it.
		new Label(container, SWT.NULL);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_struts_version);
		strutsVersion = new Label(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		strutsVersion.setLayoutData(gd);
		label = new Label(container, SWT.NULL);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_struts_servlet);
		servlet = new Label(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		servlet.setLayoutData(gd);
		label = new Label(container, SWT.NULL);
		
		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_action_pattern);
		pattern = new Label(container, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		pattern.setLayoutData(gd);
		label = new Label(container, SWT.NULL);

		label = new Label(container, SWT.NULL);
		label.setText(Messages.StrutsProjectPropertiesPage_label_base_package);
		basePackage = new Text(container, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		basePackage.setLayoutData(gd);
		// Validates on each change to the text, including the setText call in initialize, so the
		// page starts with a status that matches the stored package.
		basePackage.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}});
		label = new Label(container, SWT.NULL);
		label.setText(""); //$NON-NLS-1$

	}

	private void initialize() {
        basePackage.setEnabled(true);
		// Shows the web root as an absolute path string.
		this.documentRoot.setText(strutsProject.getWebRootPath().makeAbsolute().toString());
		this.strutConfigPath.setText(Messages.StrutsProjectPropertiesPage_text_see_web_xml);
		this.basePackage.setText(strutsProject.getBaseJavaPackage());
        // If a NumberFormatException is thrown while reading the version, the second display name
        // is shown instead.
        try {
        	strutsVersion.setText(STRUTS_VERSION_STRINGS[strutsProject.getStrutsVersion()]);
        }
        catch (NumberFormatException e) {
        	strutsVersion.setText(STRUTS_VERSION_STRINGS[1]);
        }
        this.servlet.setText(strutsProject.getServletName());
        this.pattern.setText(strutsProject.getActionPatternString());
       
	}

	/**
	 * Text that is empty after trimming skips validation, so clearing the field stores an empty
	 * package. Any other text goes through JavaConventions: "com.example.web" passes, while
	 * "com..web" is rejected. On rejection the method returns before the model is touched, so an
	 * invalid name is never written.
	 */
	private void dialogChanged()
	{
		String basePackage = this.basePackage.getText().trim();
		if (basePackage.length() != 0) {
			IStatus status = JavaConventions.validatePackageName(basePackage);
			if (!status.isOK()) {
				updateStatus(Messages.StrutsProjectPropertiesPage_error_invalid_base_package_specified);
				return;
			}
		}
		this.strutsProject.setBaseJavaPackage(basePackage);
		updateStatus(null);
	}

	/**
	 * A null message clears the error and marks the page valid; any non-null message is shown and
	 * marks the page invalid.
	 */
	private void updateStatus(String message) {
		this.setErrorMessage(message);
		this.setValid(message == null);
	}

	private void addSeparator(Composite parent)
	{
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// The page's element must be an IProject, otherwise this cast throws ClassCastException.
		IProject project = (IProject) getElement();
		strutsProject = new StrutsProject(project);
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout());
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		// Order matters: addFirstSection creates the widgets that initialize writes into.
		addFirstSection(composite);
		initialize();
		return composite;
	}

	private Composite createDefaultComposite(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * Re-runs validation on the current text; no stored default is restored.
	 */
	protected void performDefaults() {
		dialogChanged();
	}

	/**
	 * Writes the trimmed text into the model again without validating it, commits the
	 * StrutsProject, and always reports success.
	 */
	public boolean performOk() {
		strutsProject.setBaseJavaPackage(this.basePackage.getText().trim());
		strutsProject.commitChanges();
		return true;
	}
}
