/*
 * Builds a wizard page that takes a Git repository URL and, inside the custom startup dialog, a
 * workspace, then schedules an import-from-Git operation on Finish. Each field's IStatus is
 * tracked in fieldStatuses, and validatePage updates one field before recomputing whether Finish
 * is allowed from all of them. A syntactically valid URL is marked pending and probed with a
 * delayed ls-remote on a single-thread executor. reportURLStatus posts the result back to the UI
 * thread, where it replaces the pending status only if the text is unchanged. The executor is shut
 * down when the page composite is disposed.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
import com.privavik.eclipse.startup.monitor.CustomStartupUsageMetricsProvider;
import com.privavik.eclipse.startup.operation.StartupOperationsExecutor;

import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.net.auth.NetAuthenticator;

public class ImportFromGitPage extends AbstractProjectPageFactory {

  private static final String NO_VALID_REPO_MSG = "No valid repository found at ";

  private static final String WORKSPACE_FIELD = "WORKSPACE";
  private static final String URL_FIELD = "URL";
  private static final String[] FIELDS = new String[] { URL_FIELD, WORKSPACE_FIELD };
  
  /**
   * Single worker thread that runs the delayed URL probes one at a time; it is shut down by the
   * dispose listener on pageComposite.
   */
  protected ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	
	private Text urlField;
	
	private WorkspaceSelector workspaceSelector;

  /**
   * Returning null from getPasswordAuthentication gives no credentials to any JDK connection that
   * asks while this is the default authenticator.
   */
  private Authenticator mockAuth = new Authenticator() {
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
      return null;
    }
  };

  /**
   * Handle to the latest scheduled probe, kept so that a newer edit can cancel one that is still
   * waiting out its delay.
   */
  private ScheduledFuture<?> future;

  /**
   * Per-field status. Null means not yet checked or probe pending, OK_STATUS means valid, and
   * anything else is an error; only all-OK lets the page finish.
   */
  private Map<String, IStatus> fieldStatuses = new HashMap<>();

	public ImportFromGitPage(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
		super(parent, hostDialog, mainPageId);
    
    // Seeds both fields with null, so checkAllOK stays false until each field has been validated.
    for (int i=0; i<FIELDS.length; i++) {
      fieldStatuses.put(FIELDS[i], null);
    }
	}

	@Override
	public String getWizardPageId() {
		return "ImportFromGitPage";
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
		pageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pageComposite.addDisposeListener(event -> executor.shutdown());

		
		
		Label titleLabel = UIHelper.createTitleLabel(pageComposite, SWT.LEFT, toolkit,
				"Import from Git");
		GridData data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleLabel.setLayoutData(data);
		
		pageTitleDescText = "Clone a new Git repository locally by providing the Git URL below.";
		titleDescLabel = UIHelper.createRegularLabel(pageComposite, SWT.LEFT, toolkit, pageTitleDescText);
		data = new GridData(SWT.LEFT, SWT.TOP, true, false);
		data.horizontalSpan = 3;
		titleDescLabel.setLayoutData(data);

		Label separatorLabel = toolkit.createLabel(pageComposite, "");
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(separatorLabel);

		UIHelper.createRegularLabel(pageComposite, toolkit, "Repository URL:");

		urlField = toolkit.createText(pageComposite, "", SWT.BORDER);
		GridData urlFieldData = new GridData(GridData.FILL_HORIZONTAL);
		urlField.setLayoutData(urlFieldData);
		drawRedBorder(urlField);
		
		urlField.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
			  validatePage(URL_FIELD);
			}
		});
		toolkit.createLabel(pageComposite, "");
		
		// The workspace selector exists only in the custom startup dialog, and every later use of
		// workspaceSelector sits behind the same flag.
		if (isLoadedFromCustomStartupDialog) {
			workspaceSelector = new WorkspaceSelector(pageComposite, hostDialog, toolkit,
					WorkspaceDataProvider.getInstance().getTempWorkspace());
			workspaceSelector.setWorkspaceSelectionListener((String worksp) -> handleWorkspaceSelected(worksp));
		}
		createButtons();
		pageComposite.layout();

		isPageContentCreated = true;
		// Validates the workspace once at build time. The URL status stays null, so Finish remains
		// disabled until a URL passes the probe.
		validatePage(WORKSPACE_FIELD);
	}


	private void handleWorkspaceSelected(String worksp) {
		validatePage(WORKSPACE_FIELD);
	}

	protected void validatePage(String fieldName) {
	  if (WORKSPACE_FIELD.equals(fieldName)) {
	    if (isLoadedFromCustomStartupDialog) {
        String selection = workspaceSelector.getSelection();
        String error = WorkspaceDataProvider.getValidationError(selection, true);
        fieldStatuses.put(WORKSPACE_FIELD, error == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(error));
	    } else {
        fieldStatuses.put(WORKSPACE_FIELD, Status.OK_STATUS);
	    }
	  } else if (URL_FIELD.equalsIgnoreCase(fieldName)) {
      String error = null;
      String urlText = urlField.getText().trim();
      if (urlText.isEmpty()) {
        error = "Clone URL should be specified";
      }

      // The URL constructor checks only syntax and a known protocol; whether a repository actually
      // answers is left to the remote probe.
      if (error == null) {
        try {
          new URL(urlText);
        } catch (MalformedURLException e) {
          error = "Invalid URL: " + urlText;
        }
      }
      
      if (error == null) {
        // Null rather than OK marks the URL as pending, so checkAllOK stays false until the probe
        // reports back.
        fieldStatuses.put(URL_FIELD, null);
        setWidgetErrorMarkerAndText(urlField, null);
        scheduleURLCheck(urlText);
      } else {
        fieldStatuses.put(URL_FIELD, StatusUtil.createErrorStatus(error));
        setWidgetErrorMarkerAndText(urlField, error);
      }
	  }
	  
	  // Runs after the per-field updates and overrides the single-field setCanFinish call inside
	  // setWidgetErrorMarkerAndText with the combined result.
	  setCanFinish(checkAllOK());

	}

	/**
	 * Returns {@code true} if all field statuses are OK and the host dialog can be finished
	 */
  protected boolean checkAllOK() {
    // Example: with the workspace OK and the URL pending (null), allMatch yields false and Finish
    // stays off.
    return fieldStatuses.values().stream().allMatch(status -> status == Status.OK_STATUS);
  }

  /**
   * Shows a checking message, disables Finish, and replaces any probe still waiting with a new one
   * delayed by one second. Quick typing therefore leads to one ls-remote for the last text. A
   * probe already running is not interrupted, because cancel(false) does not interrupt.
   */
  private void scheduleURLCheck(String urlText) {
    titleDescLabel.setText("Checking Git URL...");
    titleDescLabel.pack();
    setCanFinish(false);

    if (future != null) {
      future.cancel(false);
    }
    
    future = executor.schedule(() -> {
      String error = null;
      try {
        Authenticator.setDefault(mockAuth); // no password prompts while probing the remote
        // ls-remote with no local repository lists the remote's refs without cloning. An empty ref
        // list counts as no valid repository.
        LsRemoteCommand lsCmd = new LsRemoteCommand(null);
        lsCmd.setCredentialsProvider(new UsernamePasswordCredentialsProvider("user", "password"));
        lsCmd.setRemote(urlText);
        Collection<Ref> call = lsCmd.call();
        if (call.isEmpty()) {
          error = NO_VALID_REPO_MSG + UIHelper.shortenString(urlText, 50);
        }
      } catch (Exception e) {
        // A message ending in "not authorized" leaves error null, so a remote that refuses the
        // supplied credentials with that message still passes the check.
        if (e.getMessage() != null && e.getMessage().endsWith("not authorized")) {
          // no error
        } else if (looksNetworkProblem(e)) {
          error = "Can\'t access given url. Please check you're online and entered url is valid";
        } else {
          error = NO_VALID_REPO_MSG + UIHelper.shortenString(urlText, 50);
        }
      } finally {
        // Runs on success and failure alike, so the default authenticator is replaced as soon as
        // the probe ends.
        Authenticator.setDefault(new NetAuthenticator());
      }
      
      // This runs on the executor thread; the status and widget updates go through reportURLStatus.
      reportURLStatus(urlText, error);
    }, 1, TimeUnit.SECONDS);
  }

  private boolean looksNetworkProblem(Throwable e) {
    Throwable rootCause = e;
    // Walks to the deepest cause, and the self-reference check keeps a cause that points to itself
    // from looping forever. Only an UnknownHostException at the root counts as a network problem.
    while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
      rootCause = rootCause.getCause();
    }
    return rootCause instanceof UnknownHostException;
  }

	protected void reportURLStatus(String urlText, String error) {
	  // SWT widgets must be touched on the UI thread, and this is called from the executor thread.
	  // A result for a closed page or for text edited since the probe is dropped.
	  Display.getDefault().asyncExec(() -> {
      if (urlField.isDisposed() || !urlText.equals(urlField.getText().trim())) {
        return;
      }
      fieldStatuses.put(URL_FIELD, error == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(error));
      setWidgetErrorMarkerAndText(urlField, error);
      setCanFinish(checkAllOK());
    });
  }

  protected List<String> calculateFilteredWorkspaces() {
	  String[] recents = hostDialog.getLaunchData().getRecentWorkspaces();
    // Nulls in the recent-workspace array are dropped; if none remain, the dialog's initial
    // default becomes the single entry.
    List<String> filtered = Arrays.asList(recents).stream().filter(str -> str != null).collect(Collectors.toList());
    if (filtered.size() == 0) {
      return new ArrayList<>(Collections.singletonList(hostDialog.getLaunchData().getInitialDefault()));
    }
    return filtered;
  }

	/**
	 * Displays the specified error message on this page if not null, and
	 * calculates the widget related data. If null is provided as the error message
	 * then the current error (if set) will be cleared.
	 * 
	 * @param control
	 *            control that generates an error
	 * @param errorMessage
	 *            error message to display or null to clear the current error
	 */
	protected void setWidgetErrorMarkerAndText(Control control, String errorMessage) {
		setWidgetErrorMarkerAndText(control, /*error message presented*/errorMessage != null, errorMessage);
	}

	/**
	 * Sets Finish from this one field's state. validatePage and reportURLStatus follow up with
	 * setCanFinish(checkAllOK()) to account for all fields.
	 */
	protected void setWidgetErrorMarkerAndText(Control control, boolean errorState, String errorMessage) {
		super.refreshWidgetErrorMarker(control);
		control.setData("page_error_field", errorState);
		setCanFinish(!errorState);
		if (errorState) {
			titleDescLabel.setText(errorMessage);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR"));
			// pack() after each text change resizes the label to fit the new message.
			titleDescLabel.pack();
		} else {
			titleDescLabel.setText(pageTitleDescText);
			titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG"));
			titleDescLabel.pack();
		}
	}

	@Override
	public void performFinish() {
		Map<String, Object> attributes = new HashMap<>();
		String urlTxt = urlField.getText().trim();
		attributes.put(URL_FIELD, urlTxt);
		// Counted when Finish is pressed, before the operation runs; if no client collector is
		// active yet, the count is cached.
		CustomStartupUsageMetricsProvider.incrementMetricsCounter(CustomStartupUsageMetricsProvider.PATH_STARTUP_LAUNCH_FROM_GITCLONE_COUNT);
		StartupOperationsExecutor startupOperationExecutor = StartupPlugin.getDefault().getStartupOperationExecutor();
		startupOperationExecutor.setProgressTitle("Import");
		startupOperationExecutor.setProgressIconId("materialdesign:file-import");
		// The URL attribute is stored under the key "URL", the same constant used for the field's
		// status.
		startupOperationExecutor.scheduleOperation("com.privavik.eclipse.startup.workspace.importFromGit", attributes);
		// In the custom startup dialog, the host dialog receives the chosen workspace and
		// executeScheduled is not called here. Otherwise the scheduled import runs at once and the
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
		// Only the workspace_list property reaches the selector, which exists only under the
		// startup-dialog flag; the superclass still receives every property.
		if (isLoadedFromCustomStartupDialog && modelPropertyName.equals("workspace_list")) {
			workspaceSelector.refresh();
		}
		super.refreshPage(modelPropertyName);
	}

}
