package com.privavik.eclipse.reporting.oda.ui.wizard;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.reporting.oda.ui.Messages;

import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;

/**
 * The page of the report launcher wizard: where the web page that launches the report goes, and
 * how it launches it (a link or an embedded frame, through the report viewer or straight to the
 * report engine, in which output format).
 */
public class NewReportLauncherPage extends WizardPage {

	static final String[] FORMATS = { "html", "pdf" }; //$NON-NLS-1$ //$NON-NLS-2$

	private final IFile reportFile;

	private Text folderText;
	private Text fileNameText;
	private Button linkButton;
	private Button embeddedButton;
	private Button viewerButton;
	private Combo formatCombo;
	private Text widthText;
	private Text heightText;
	private Text borderText;
	private Text maxRowsText;

	public NewReportLauncherPage(IFile reportFile) {
		super(Messages.NewReportLauncherPage_page_name);
		this.reportFile = reportFile;
		setTitle(Messages.NewReportLauncherPage_page_title);
		setDescription(Messages.NewReportLauncherPage_page_description);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		new Label(composite, SWT.NONE).setText(Messages.NewReportLauncherPage_folder_label);
		folderText = new Text(composite, SWT.BORDER);
		folderText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		folderText.setText(reportFile.getParent().getFullPath().toString());
		Button browse = new Button(composite, SWT.PUSH);
		browse.setText(Messages.NewReportLauncherPage_browse_button_label);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), reportFile.getParent(), false,
						Messages.NewReportLauncherPage_folder_selection_dialog_message);
				dialog.setTitle(Messages.NewReportLauncherPage_folder_selection_dialog_title);
				if (dialog.open() == ContainerSelectionDialog.OK && dialog.getResult().length > 0) {
					folderText.setText(((IPath) dialog.getResult()[0]).toString());
				}
			}
		});

		new Label(composite, SWT.NONE).setText(Messages.NewReportLauncherPage_filename_label);
		fileNameText = new Text(composite, SWT.BORDER);
		fileNameText.setLayoutData(span(2));
		fileNameText.setText(defaultFileName(reportFile.getName()));

		new Label(composite, SWT.NONE).setText(Messages.NewReportLauncherPage_launch_type_label);
		Composite types = new Composite(composite, SWT.NONE);
		types.setLayout(new GridLayout(2, false));
		types.setLayoutData(span(2));
		linkButton = new Button(types, SWT.RADIO);
		linkButton.setText(Messages.NewReportLauncherPage_link_label);
		linkButton.setSelection(true);
		embeddedButton = new Button(types, SWT.RADIO);
		embeddedButton.setText(Messages.NewReportLauncherPage_embedded_label);

		viewerButton = new Button(composite, SWT.CHECK);
		viewerButton.setText(Messages.NewReportLauncherPage_checkbox_use_viewer);
		viewerButton.setSelection(true);
		viewerButton.setLayoutData(span(3));

		new Label(composite, SWT.NONE).setText(Messages.NewReportLauncherPage_format_label);
		formatCombo = new Combo(composite, SWT.READ_ONLY);
		formatCombo.setItems(FORMATS);
		formatCombo.select(0);
		formatCombo.setLayoutData(span(2));

		maxRowsText = field(composite, Messages.NewReportLauncherPage_maxrows_label, ""); //$NON-NLS-1$
		widthText = field(composite, Messages.NewReportLauncherPage_width_label, "100%"); //$NON-NLS-1$
		heightText = field(composite, Messages.NewReportLauncherPage_height_label, "600"); //$NON-NLS-1$
		borderText = field(composite, Messages.NewReportLauncherPage_border_label, "0"); //$NON-NLS-1$

		SelectionAdapter typeListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateFrameFields();
			}
		};
		linkButton.addSelectionListener(typeListener);
		embeddedButton.addSelectionListener(typeListener);
		folderText.addModifyListener(e -> validate());
		fileNameText.addModifyListener(e -> validate());
		updateFrameFields();
		setControl(composite);
		validate();
	}

	private Text field(Composite composite, String label, String value) {
		new Label(composite, SWT.NONE).setText(label);
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(span(2));
		text.setText(value);
		return text;
	}

	private static GridData span(int columns) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = columns;
		return data;
	}

	private void updateFrameFields() {
		boolean embedded = embeddedButton.getSelection();
		widthText.setEnabled(embedded);
		heightText.setEnabled(embedded);
		borderText.setEnabled(embedded);
	}

	private void validate() {
		String error = validate(folderText.getText(), fileNameText.getText());
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * The message of the first fault of the folder (workspace path) and file name, or null: the
	 * folder must be given, be a valid path, lie in the report's project and exist; the file name
	 * must be given.
	 */
	String validate(String folder, String fileName) {
		if (folder == null || folder.trim().length() == 0) {
			return Messages.NewReportLauncherPage_empty_folder_error;
		}
		Path path = new Path(folder.trim());
		if (!path.isValidPath(folder.trim()) || path.segmentCount() == 0) {
			return Messages.NewReportLauncherPage_invalid_folder_error;
		}
		if (!path.segment(0).equals(reportFile.getProject().getName())) {
			return Messages.NewReportLauncherPage_invalid_project_error;
		}
		IResource container = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (!(container instanceof IContainer)) {
			return Messages.NewReportLauncherPage_folder_not_exist_error;
		}
		if (fileName == null || fileName.trim().length() == 0) {
			return Messages.NewReportLauncherPage_empty_file_name_error;
		}
		return null;
	}

	/**
	 * The launcher page's name for a report: its base name with .html.
	 */
	static String defaultFileName(String reportName) {
		int dot = reportName.lastIndexOf('.');
		return (dot > 0 ? reportName.substring(0, dot) : reportName) + ".html"; //$NON-NLS-1$
	}

	/** The launcher page to write. */
	public IFile getFile() {
		IContainer folder = (IContainer) ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(folderText.getText().trim()));
		return folder.getFile(new Path(fileNameText.getText().trim()));
	}

	/**
	 * The values the launcher page template reads: the report's path in the web application
	 * (relative to the web root), the servlet pattern (frameset through the viewer, run straight
	 * to the engine), the output format, the launch type (link or embedded) with the frame's
	 * size and border, and the maximum rows (empty for all). The argument is not read.
	 */
	public HashMap getLaunchPageDetailMap(Object unused) {
		HashMap values = new HashMap();
		values.put("reportName", reportFile.getName()); //$NON-NLS-1$
		values.put("reportPath", webPath(reportFile)); //$NON-NLS-1$
		values.put("pattern", viewerButton.getSelection() ? "frameset" : "run"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		values.put("format", formatCombo.getText()); //$NON-NLS-1$
		values.put("launchType", embeddedButton.getSelection() ? "embedded" : "link"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		values.put("width", widthText.getText().trim()); //$NON-NLS-1$
		values.put("height", heightText.getText().trim()); //$NON-NLS-1$
		values.put("border", borderText.getText().trim()); //$NON-NLS-1$
		values.put("maxRows", maxRowsText.getText().trim()); //$NON-NLS-1$
		return values;
	}

	/**
	 * The report's path below the web root of its web project (its project-relative path when
	 * the project is no web project or the report lies outside the web root).
	 */
	static String webPath(IFile report) {
		IPath path = report.getProjectRelativePath();
		if (JEEProjectManager.isWebProject(report.getProject())) {
			IWebProject webProject = JEEProjectManager.createWebProject(report.getProject());
			IPath root = webProject.getWebRootFolder().getProjectRelativePath();
			if (root.isPrefixOf(path)) {
				path = path.removeFirstSegments(root.segmentCount());
			}
		}
		return path.toString();
	}
}
