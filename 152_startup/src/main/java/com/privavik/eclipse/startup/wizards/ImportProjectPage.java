/*
 * Builds and drives a wizard page for adding a local project folder, optionally paired with a
 * workspace picker when the page sits inside the custom startup dialog. Typing or browsing a path
 * and picking a workspace both run validatePage, which records one status per field in
 * fieldStatuses and enables finishing only when every recorded status is OK. createContents must
 * run before validation or finishing, because those read the widgets it creates. On finish the
 * page schedules an import operation with the trimmed path and then either hands the workspace
 * choice to the host dialog or runs the scheduled operations and closes it.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.StartupUtil;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.monitor.CustomStartupUsageMetricsProvider;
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
	 * Keys of fieldStatuses, which the constructor seeds from this array, so every field here must
	 * be validated before the page can finish.
	 */
	private static final String[] FIELDS = new String[] { PATH_FIELD, WORKSPACE_FIELD };
	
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
	 * Maps each field key to its latest status; null means the field has not been validated yet
	 * and counts as not OK.
	 */
	private Map<String, IStatus> fieldStatuses = new HashMap<>();
	
	/**
	 * Seeding every key with null keeps checkAllOK false until both fields have been validated,
	 * because allMatch sees the null entries.
	 */
	public ImportProjectPage(Composite parentControl, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parentControl, hostDialog, mainPageId);
		for (int i = 0; i < FIELDS.length; i++) {
			fieldStatuses.put(FIELDS[i], null);
		}
	}

	@Override
	public String getWizardPageId() {
		return ImportProjectPage.class.getSimpleName();
	}

	@Override
	public String getMainWizardPageId() {
		return mainPageId;
	}

	@Override
	public void createContents() {
		pageComposite = toolkit.createComposite(parentControl);
	    GridLayout layout = new GridLayout(3, false);
	    layout.marginWidth = 0;
	    layout.marginHeight = 0;
	    layout.horizontalSpacing = 10;
	    layout.verticalSpacing = 10;
	    pageComposite.setLayout(layout);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    pageComposite.setLayoutData(data);

	    Label titleLabel = UIHelper.createTitleLabel(pageComposite, SWT.LEAD, toolkit, "Add a Local Project");
	    data = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    data.horizontalSpan = 3;
	    titleLabel.setLayoutData(data);
	    
	    pageTitleDescText = "Chose an existing folder on disk to use for development.";
	    titleDescLabel = UIHelper.createRegularLabel(pageComposite, SWT.LEAD, toolkit, pageTitleDescText);
	    data = new GridData(SWT.LEFT, SWT.TOP, true, false);
	    data.horizontalSpan = 3;
	    titleDescLabel.setLayoutData(data);

	    Label separatorLabel = toolkit.createLabel(pageComposite, "");
	    GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(separatorLabel);
	    
	    Label pathLabel = UIHelper.createRegularLabel(pageComposite, toolkit, "Project path:");

	    pathField = toolkit.createText(pageComposite, "", SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    pathField.setLayoutData(data);
	    drawRedBorder(pathField);

	    pathField.addModifyListener(new ModifyListener() {
	      public void modifyText(ModifyEvent e) {
	        validatePage(PATH_FIELD);
	      }
	    });
	    
	    final ImageHyperlink browseHyperlink = toolkit.createImageHyperlink(pageComposite, SWT.NULL);
	    final Image browseIcon = StartupUtil.getBrowseIcon();
	    browseHyperlink.setImage(browseIcon);
	    GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).applyTo(browseHyperlink);
	    data = new GridData(SWT.LEFT, SWT.TOP, false, false);
	    browseHyperlink.setLayoutData(data);
	    
	    browseHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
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

	    // The workspace selector exists only inside the custom startup dialog, so every later use
	    // of workspaceSelector is guarded by the same flag.
	    if(isLoadedFromCustomStartupDialog) {
	    	workspaceSelector = new WorkspaceSelector(pageComposite, hostDialog, toolkit, WorkspaceDataProvider.getInstance().getTempWorkspace());
	    	workspaceSelector.setWorkspaceSelectionListener(workspace->handleWorkspaceSelected(workspace));
	    }
		
	    // SWT images hold native resources that garbage collection does not free, so the browse
	    // icon is disposed together with the page.
	    pageComposite.addDisposeListener(event->{
	    	executor.shutdown();
	    	browseIcon.dispose();	    	
	    });
	    
	    createButtons();

	    pageComposite.layout();
	    isPageContentCreated = true;
	    // Validates only the workspace here; the path status stays null until the user edits or
	    // browses, so finishing stays disabled on an empty page.
	    validatePage(WORKSPACE_FIELD);
	}
	
	private void handleWorkspaceSelected(String workspace) {
		validatePage(WORKSPACE_FIELD);
	}

	/**
	 * Updates the status of the changed field only and then recomputes the finish state from all
	 * stored statuses, so the other field's earlier result is kept.
	 */
	protected void validatePage(String modifiedField) {
		if(WORKSPACE_FIELD.equals(modifiedField)) {
			if(isLoadedFromCustomStartupDialog) {
				String selection = workspaceSelector.getSelection();
		    	String error = WorkspaceDataProvider.getValidationError(selection, true);
		    	fieldStatuses.put(WORKSPACE_FIELD, error == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(error));
			} else {
				// Without a workspace selector there is nothing to validate
				fieldStatuses.put(WORKSPACE_FIELD, Status.OK_STATUS);
			}
		} else if (PATH_FIELD.equalsIgnoreCase(modifiedField)) {
			String error = null;
			// The checks run in order and the first failure wins: for example "  " trims to empty
			// and reports the missing path without touching the disk, and an existing directory is
			// rejected only if WorkspaceDataProvider recognises it as a workspace.
			String pathTxt = pathField.getText().trim();
			if(pathTxt.isEmpty())
				error = "Path should be specified";
			if(error == null && !new File(pathTxt).isDirectory())
				error = "Path is not an existing directory";
			if(error == null && WorkspaceDataProvider.isWorkspace(pathTxt))
				error = "Path points to an existing workspace";
			if(error == null) {
				fieldStatuses.put(PATH_FIELD, Status.OK_STATUS);
				setWidgetErrorMarkerAndText(pathField, null);
			} else {
				fieldStatuses.put(PATH_FIELD, StatusUtil.createErrorStatus(error));
				setWidgetErrorMarkerAndText(pathField, error);
			}
		}
		// Must come after setWidgetErrorMarkerAndText, which sets the finish state from the path
		// field alone; this final call makes the combined result of both fields win.
		setCanFinish(checkAllOK());
	}
	
	protected boolean checkAllOK() {
		// Compares by identity with Status.OK_STATUS, which works because validatePage stores that
		// exact constant for every success.
		return fieldStatuses.values().stream().allMatch(v->{return v == Status.OK_STATUS;});
	}
	
    /**
     * Drops null entries from the recent workspaces, for example {null, "/ws"} gives ["/ws"]; if
     * none remain it returns a modifiable one-element list holding the launch data's initial
     * default.
     */
    protected List<String> calculateFilteredWorkspaces() {
		String[] recents = hostDialog.getLaunchData().getRecentWorkspaces();
		List<String> filtered = Arrays.asList(recents).stream()
				 .filter(recent -> recent != null)
				 .collect(Collectors.toList());

		if (filtered.size() == 0)
			return new ArrayList<>(Collections.singletonList(hostDialog.getLaunchData().getInitialDefault()));
		else
			return filtered;
    }

	protected void setWidgetErrorMarkerAndText(Control widget, String errorMessage) {
		setWidgetErrorMarkerAndText(widget, errorMessage != null, errorMessage);
	}
    
    /**
     * Stores the error flag on the widget under "page_error_field" and swaps the page description
     * between the error text and the normal description, so only one message is shown at a time.
     */
    protected void setWidgetErrorMarkerAndText(Control widget, boolean markError, String errorText) {
    	super.refreshWidgetErrorMarker(widget);
    	widget.setData("page_error_field", markError);
    	
		// Reflects only this widget's state; callers that track several fields must recompute the
		// finish state afterwards.
		setCanFinish(!markError);
		
		if (markError) {
    		titleDescLabel.setText(errorText);
    		titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
    		// Packing resizes the label to its new text, since the error message and the
    		// description differ in length.
    		titleDescLabel.pack();
    	} else {
    		titleDescLabel.setText(pageTitleDescText);
    		titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
    		titleDescLabel.pack();
    	}
    }

	@Override
	public void performFinish() {
		Map<String, Object> launchArgs = new HashMap<>();
		
		String pathTxt = pathField.getText().trim();
		
		launchArgs.put("folderPath", pathTxt);
		
		CustomStartupUsageMetricsProvider.incrementMetricsCounter(CustomStartupUsageMetricsProvider.PATH_STARTUP_LAUNCH_FROM_IMPORTPROJECT_COUNT);
		CustomStartupUsageMetricsProvider.incrementMetricsCounter(CustomStartupUsageMetricsProvider.PATH_STARTUP_LAUNCH_COUNT);
		StartupOperationsExecutor executor = StartupPlugin.getDefault().getStartupOperationExecutor();
		executor.setProgressTitle("Adding");
		executor.setProgressIconId("materialdesign:file-import");
		// The path is shortened to 50 characters for the progress message only; the full path is
		// still passed as folderPath.
		launchArgs.put("PROGRESS_MESSAGE", MessageFormat.format("Add projects from local folder {0}", UIHelper.shortenString(pathTxt, 50)));
		// Only queues the import; it runs once the operation executor executes its scheduled
		// operations.
		executor.scheduleOperation("com.privavik.eclipse.startup.workspace.importProject", launchArgs);
		
	    if(isLoadedFromCustomStartupDialog) {
	    	String selection = workspaceSelector.getSelection();
	    	// In the custom dialog the host receives the chosen workspace and the scheduled import
	    	// is not executed here.
	    	hostDialog.workspaceChoosed(selection);
		} else {
		    // Runs the queued import before finishing the host dialog, so the operation starts
		    // before the dialog closes.
		    StartupPlugin.getDefault().getStartupOperationExecutor().executeScheduled();
		    hostDialog.finish();	    	
	    }
	}
	
	@Override
	public void refreshPage(String propertyName) {
		if(isLoadedFromCustomStartupDialog) {
			// Reloads the workspace list only for the "workspace_list" property and only when a
			// selector exists; every property is then passed to the superclass.
			if(propertyName.equals("workspace_list")) {
				workspaceSelector.refresh();
			}
		}
		super.refreshPage(propertyName);
	}
}
