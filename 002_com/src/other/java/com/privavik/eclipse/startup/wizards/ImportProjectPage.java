/*
 * Provides the wizard page that imports an existing local folder as a project, optionally letting
 * the user pick a target workspace. createContents builds the form and wires the path field,
 * browse link and workspace selector to validatePage. validatePage records an OK or error status
 * per field in fieldStatuses and enables finishing only when every status is OK. performFinish
 * schedules the import operation with the chosen folder, then either passes the chosen workspace
 * to the host dialog or runs the scheduled operations and closes it. refreshPage reloads the
 * workspace list when the workspace list property changes.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class ImportProjectPage extends AbstractProjectPageFactory {
	private static final String WORKSPACE_FIELD = "WORKSPACE";

	private static final String PATH_FIELD = "PATH";

	/**
	 * Keys of fieldStatuses; both must reach OK before the page can finish.
	 */
	private static final String[] FIELDS = new String[] { PATH_FIELD, WORKSPACE_FIELD };

	/**
	 * Shut down when the page composite is disposed.
	 */
	protected ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private Text pathField;

	private WorkspaceSelector workspaceSelector;

	private Authenticator mockAuth = new Authenticator() {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return null;
		}
	};

	/**
	 * Per-field validation result; null means the field has not been validated yet and counts as
	 * not OK.
	 */
	private Map<String, IStatus> fieldStatuses = new HashMap<>();

	public ImportProjectPage(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
		// Seeding null statuses keeps finishing disabled until each field has been validated.
		for (int i = 0; i < FIELDS.length; i++) {
			fieldStatuses.put(FIELDS[i], null);
		}
	}

	@Override
	public String getWizardPageId() {
		return "ImportProjectPage";
	}

	@Override
	public String getMainWizardPageId() {
		return mainPageId;
	}

	@Override
	public void createContents() {
		pageComposite = toolkit.createComposite(parentControl);

		// Three columns: caption, input and browse link; title, description and spacer span all
		// three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		pageComposite.setLayout(layout);
		pageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label titleLabel = UIHelper.createTitleLabel(pageComposite, SWT.LEFT, toolkit, "Add a Local Project");
		GridData data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);

		// Kept so the description can be restored once a path error clears.
		pageTitleDescText = "Chose an existing folder on disk to use for development.";
		titleDescLabel = UIHelper.createRegularLabel(pageComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label separatorLabel = toolkit.createLabel(pageComposite, "");
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(separatorLabel);

		UIHelper.createRegularLabel(pageComposite, toolkit, "Project path:");

		pathField = toolkit.createText(pageComposite, "", SWT.BORDER);
		GridData pathFieldData = new GridData(GridData.FILL_HORIZONTAL);
		pathField.setLayoutData(pathFieldData);
		drawRedBorder(pathField);
		pathField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				validatePage(PATH_FIELD);
			}
		});

		ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(pageComposite, SWT.NONE);
		Image browseIcon = StartupUtil.getBrowseIcon();
		browseHyperlink.setImage(browseIcon);
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(browseHyperlink);

		data = new GridData(SWT.LEFT, SWT.TOP, false, false);
		browseHyperlink.setLayoutData(data);
		browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(pageComposite.getShell());
				dialog.setText("Import project");
				dialog.setMessage("Choose project folder to import");
				String path = dialog.open();
				if (path != null) {
					path = path.trim();
					pathField.setText(path);
					validatePage(PATH_FIELD);
				}
			}
		});

		// The selector exists only for the custom startup dialog and starts with the temporary
		// workspace as free text; every other use of workspaceSelector is guarded by the same
		// flag.
		if (isLoadedFromCustomStartupDialog) {
			workspaceSelector = new WorkspaceSelector(pageComposite, hostDialog, toolkit,
					WorkspaceDataProvider.getInstance().getTempWorkspace());
			workspaceSelector.setWorkspaceSelectionListener(worksp -> handleWorkspaceSelected(worksp));

		}

		// Ties the executor's shutdown and the icon's release to the page's lifetime.
		pageComposite.addDisposeListener(event -> {
			executor.shutdown();
			browseIcon.dispose();
		});

		createButtons();

		pageComposite.layout();
		// Only the workspace field is validated here; the path status stays null, so finishing
		// stays off until a path is entered and checked.
		isPageContentCreated = true;
		validatePage(WORKSPACE_FIELD);

	}

	private void handleWorkspaceSelected(String worksp) {
		validatePage(WORKSPACE_FIELD);
	}

	/**
	 * Path errors are checked in order and the first one wins: empty after trimming, not an
	 * existing directory, then already a workspace; e.g. '   ' gives 'Path should be specified'.
	 */
	protected void validatePage(String fieldName) {
		// Without a workspace selector, there is nothing to validate and the workspace slot is OK.
		if (WORKSPACE_FIELD.equals(fieldName)) {
			if (isLoadedFromCustomStartupDialog) {
				String selection = workspaceSelector.getSelection();
				String error = WorkspaceDataProvider.getValidationError(selection, true);
				fieldStatuses.put(WORKSPACE_FIELD, error == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(error));
			} else {
				fieldStatuses.put(WORKSPACE_FIELD, Status.OK_STATUS);
			}
		} else if (PATH_FIELD.equalsIgnoreCase(fieldName)) {
			String error = null;
			String pathText = pathField.getText().trim();
			if (pathText.isEmpty()) {
				error = "Path should be specified";
			}
			if (error == null) {
				if (!new File(pathText).isDirectory()) {
					error = "Path is not an existing directory";
				}
			}

			if (error == null) {
				if (WorkspaceDataProvider.isWorkspace(pathText)) {
					error = "Path points to an existing workspace";
				}
			}

			if (error == null) {
				fieldStatuses.put(PATH_FIELD, Status.OK_STATUS);
				setWidgetErrorMarkerAndText(pathField, null);
			} else {
				fieldStatuses.put(PATH_FIELD, StatusUtil.createErrorStatus(error));
				setWidgetErrorMarkerAndText(pathField, error);
			}
		}
		// Runs last, so it overrides the setCanFinish made by setWidgetErrorMarkerAndText: a valid
		// path still leaves finishing off while the workspace status is an error or null.
		setCanFinish(checkAllOK());
	}

	/**
	 * Compares by identity with Status.OK_STATUS; e.g. {PATH: null, WORKSPACE: OK} gives false.
	 */
	protected boolean checkAllOK() {
		return fieldStatuses.values().stream().allMatch(status -> status == Status.OK_STATUS);
	}

	/**
	 * Drops null entries from the recent workspaces; if none remain, returns a modifiable
	 * one-element list holding the launch data's initial default.
	 */
	protected List<String> calculateFilteredWorkspaces() {
		String[] recents = hostDialog.getLaunchData().getRecentWorkspaces();
		List<String> filtered = Arrays.asList(recents).stream().filter(str -> str != null).collect(Collectors.toList());
		if (filtered.size() == 0) {
			return new ArrayList<String>(Collections.singletonList(hostDialog.getLaunchData().getInitialDefault()));
		}
		return filtered;
	}

	protected void setWidgetErrorMarkerAndText(Control control, String errorMessage) {
		setWidgetErrorMarkerAndText(control, errorMessage != null, errorMessage);
	}

	/**
	 * Stores the error flag on the control under page_error_field and toggles finishing on it. The
	 * description label then shows either the error in the error colour or the saved description
	 * in the normal colour, and pack resizes the label to the new text.
	 */
	protected void setWidgetErrorMarkerAndText(Control control, boolean errorState, String errorMessage) {
		super.refreshWidgetErrorMarker(control);
		control.setData("page_error_field", errorState);
		setCanFinish(!errorState);

		if (errorState) {
			titleDescLabel.setText(errorMessage);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
			titleDescLabel.pack();
		} else {
			titleDescLabel.setText(pageTitleDescText);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
			titleDescLabel.pack();
		}
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<String, Object>();
		String pathTxt = pathField.getText().trim();
		attributes.put("folderPath", pathTxt);

		// This local executor is the plugin's startup operations executor, not the page's
		// scheduled executor field.
		StartupOperationsExecutor executor = StartupPlugin.getDefault().getStartupOperationExecutor();
		executor.setProgressTitle("Adding");
		executor.setProgressIconId("materialdesign:file-import");
		// The path is shortened to 50 characters for the progress message.
		attributes.put("PROGRESS_MESSAGE", MessageFormat.format("Add projects from local folder {0}", UIHelper.shortenString(pathTxt, 50)));
		executor.scheduleOperation("com.privavik.eclipse.startup.workspace.importProject", attributes);

		// In the custom startup dialog the operation is only scheduled here and the chosen
		// workspace goes to the host dialog; otherwise the scheduled operations run now and the
		// dialog finishes.
		if (isLoadedFromCustomStartupDialog) {
			String selection = workspaceSelector.getSelection();
			hostDialog.workspaceChoosed(selection);
		} else {
			StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
			hostDialog.finish();
		}
	}

	@Override
	public void refreshPage(String modelPropertyName) {
		// modelPropertyName must be non-null when the selector exists; only workspace_list reloads
		// the selector's items, and every property still reaches the superclass.
		if (isLoadedFromCustomStartupDialog) {
			if (modelPropertyName.equals("workspace_list")) {
				workspaceSelector.refresh();
			}
		}
		super.refreshPage(modelPropertyName);
	}

}
