/*
 * Lets the user enter a Git repository URL, checks it first locally and then against the remote,
 * and on Finish schedules an import operation carrying that URL. Each field has an entry in
 * fieldStatuses, and Finish is enabled only when every entry is Status.OK_STATUS. A URL with valid
 * syntax starts a delayed ls-remote check on a single-thread executor. The result is handed back
 * to the display thread and applied only if the field still holds the checked text. The workspace
 * selector exists only when the page runs inside the custom startup dialog; otherwise the
 * workspace entry is set to OK outright.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.core.ui.util.StatusUtil;
import com.privavik.eclipse.startup.StartupPlugin;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;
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

    /**
     * Runs the remote checks off the display thread; it is shut down when pageComposite is
     * disposed.
     */
    protected ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private Text urlField;
    private WorkspaceSelector workspaceSelector;

    private static final String NO_VALID_REPO_MSG = "No valid repository found at ";

    private static final String WORKSPACE_FIELD = "WORKSPACE";
    private static final String URL_FIELD = "URL";

    private static final String[] FIELDS = { URL_FIELD, WORKSPACE_FIELD };

    /**
     * Installed as the JDK default during a check so that any request for credentials gets none;
     * the finally block then restores a NetAuthenticator.
     */
    private Authenticator mockAuth = new Authenticator() {

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return null;
        }

    };
    /**
     * The last scheduled check, kept so that a newer edit can cancel it.
     */
    private ScheduledFuture<?> future;
    /**
     * A null value means the field is not yet validated or a remote check is pending; checkAllOK
     * treats null as not OK.
     */
    private Map<String, IStatus> fieldStatuses = new HashMap<>();

    public ImportFromGitPage(Composite parent, AbstractWelcomeDialog hostDialog, String mainPageId) {
        super(parent, hostDialog, mainPageId);
        // Seeding both keys with null keeps Finish disabled until each field has been validated at
        // least once.
        for (int i = 0; i < FIELDS.length; i++) {
            fieldStatuses.put(FIELDS[i], null);
        }
    }

    @Override
    public String getWizardPageId() {
        return GIT_IMPORT_PAGE_ID;
    }

    @Override
    public String getMainWizardPageId() {
        return mainPageId;
    }

    @Override
    public void createContents() {
        // page content
        pageComposite = toolkit.createComposite(parentControl);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        pageComposite.setLayout(layout);
        pageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Stops the executor together with the page, so no further checks start after it closes.
        pageComposite.addDisposeListener(event -> executor.shutdown());

        GridData data;

        // title
        Label titleLabel = UIHelper.createTitleLabel(pageComposite, SWT.LEFT, toolkit, "Import from Git");
        data = new GridData(SWT.LEFT, SWT.TOP, true, false);
        data.horizontalSpan = 3;
        titleLabel.setLayoutData(data);

        // title descriptor
        pageTitleDescText = "Clone a new Git repository locally by providing the Git URL below.";
        titleDescLabel = UIHelper.createRegularLabel(pageComposite, SWT.LEFT, toolkit, pageTitleDescText);
        data = new GridData(SWT.LEFT, SWT.TOP, true, false);
        data.horizontalSpan = 3;
        titleDescLabel.setLayoutData(data);

        Label separatorLabel = toolkit.createLabel(pageComposite, "");
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(separatorLabel);

        UIHelper.createRegularLabel(pageComposite, toolkit, "Repository URL:"); //$NON-NLS-1$
        urlField = toolkit.createText(pageComposite, "", SWT.BORDER); //$NON-NLS-1$
        GridData urlFieldData = new GridData(GridData.FILL_HORIZONTAL);
        urlField.setLayoutData(urlFieldData);
        drawRedBorder(urlField);
        // Each keystroke revalidates the URL, and scheduleURLCheck debounces the remote part.
        urlField.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                validatePage(URL_FIELD);

            }
        });
        toolkit.createLabel(pageComposite, "");

        // Outside the custom startup dialog workspaceSelector stays null, so every later use of it
        // is guarded by this same flag.
        if (isLoadedFromCustomStartupDialog) {
            workspaceSelector = new WorkspaceSelector(pageComposite, hostDialog, toolkit,
                    WorkspaceDataProvider.getInstance().getTempWorkspace());
            workspaceSelector.setWorkspaceSelectionListener(worksp -> this.handleWorkspaceSelected(worksp));
        }

        // Must run before validatePage, which calls setCanFinish and so needs finishButton.
        createButtons();
        pageComposite.layout();

        isPageContentCreated = true;
        // Seeds only the workspace status; the URL entry stays null, so Finish stays disabled
        // until a URL passes the remote check.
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
                // A null error from WorkspaceDataProvider means the selection is acceptable.
                fieldStatuses.put(WORKSPACE_FIELD, error == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(error));
            } else {
                // no workspace selector on this page, nothing to validate
                fieldStatuses.put(WORKSPACE_FIELD, Status.OK_STATUS);
            }
        } else if (URL_FIELD.equalsIgnoreCase(fieldName)) {
            String error = null;
            String urlText = urlField.getText().trim();
            if (urlText.isEmpty()) {
                error = "Clone URL should be specified";
            }
            if (error == null) {
                try {
                    new URL(urlText);
                } catch (MalformedURLException e) {
                    error = "Invalid URL: " + urlText;
                }
            }
            if (error == null) {
                // Null rather than OK marks the check as pending, so the setCanFinish call at the
                // end still disables Finish.
                fieldStatuses.put(URL_FIELD, null);
                setWidgetErrorMarkerAndText(urlField, null);
                scheduleURLCheck(urlText);
            } else {
                fieldStatuses.put(URL_FIELD, StatusUtil.createErrorStatus(error));
                setWidgetErrorMarkerAndText(urlField, error);
            }
        }
        // Overrides whatever setWidgetErrorMarkerAndText set, so the result combines all fields.
        setCanFinish(checkAllOK());
    }

    protected boolean checkAllOK() {
        return fieldStatuses.values().stream().allMatch(status -> status == Status.OK_STATUS);
    }

    private void scheduleURLCheck(String urlText) {
        titleDescLabel.setText("Checking Git URL...");
        titleDescLabel.pack();
        setCanFinish(false);

        // cancel(false) drops a check still waiting out its delay but does not interrupt one
        // already running; that check's result is filtered by the text comparison on the display
        // thread.
        if (future != null) {
            future.cancel(false);
        }
        // The 1-second delay means a burst of edits ends in a single ls-remote call for the final
        // text.
        future = executor.schedule(() -> {
            String error = null;
            try {
                Authenticator.setDefault(mockAuth);
                LsRemoteCommand lsCmd = new LsRemoteCommand(null);
                lsCmd.setCredentialsProvider(new UsernamePasswordCredentialsProvider("user", "password"));
                lsCmd.setRemote(urlText);
                Collection<Ref> call = lsCmd.call();
                // A reachable remote that lists no refs is treated as no valid repository.
                if (call.isEmpty()) {
                    error = NO_VALID_REPO_MSG + UIHelper.shortenString(urlText, 50);
                }
            } catch (Exception e) {
                // A failure whose message ends with "not authorized" means the remote exists but
                // wants credentials, which is enough for this page.
                if (e.getMessage() != null && e.getMessage().endsWith("not authorized")) {
                    error = null;
                    /*
                     * repository exists but requires authentication,
                     * so that is ok here
                     */
                } else if (looksNetworkProblem(e)) {
                    error = "Can't access given url. Please check you're online and entered url is valid";
                } else {
                    error = NO_VALID_REPO_MSG + UIHelper.shortenString(urlText, 50);
                }
            } finally {
                // Runs on success and on failure, so the default authenticator is restored either
                // way.
                Authenticator.setDefault(new NetAuthenticator());
            }
            // Runs on the executor thread. The status and widget update are handed to the display
            // thread and applied only if the URL field still holds the checked text.
            final String result = error;
            Display.getDefault().asyncExec(() -> {
                // Drops the result if the page was closed or the user has since entered a
                // different URL.
                if (!urlField.isDisposed() && urlText.equals(urlField.getText().trim())) {
                    fieldStatuses.put(URL_FIELD, result == null ? Status.OK_STATUS : StatusUtil.createErrorStatus(result));
                    setWidgetErrorMarkerAndText(urlField, result);
                    setCanFinish(checkAllOK());
                }
            });
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Follows the cause chain to its root and stops at a cause that refers to itself. It reports a
     * network problem only when that root is an UnknownHostException, meaning the host name could
     * not be resolved.
     */
    private boolean looksNetworkProblem(Throwable e) {
        while (e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
        }
        return e instanceof UnknownHostException;
    }

    protected void reportURLStatus(String error) {
        // Moves the marker and label update onto the display thread, and does nothing once the
        // field is disposed.
        Display.getDefault().asyncExec(() -> {
            if (urlField.isDisposed()) {
                return;
            }
            setWidgetErrorMarkerAndText(urlField, error);
            setCanFinish(checkAllOK());
        });
    }

    /**
     * Drops null entries from the recent workspaces, so [null, "/ws"] gives ["/ws"]. If none
     * remain, it returns a one-element mutable list with the initial default.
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
     * Sets the control's PAGE_ERROR_FIELD data, which the paint listener from drawRedBorder reads.
     * The redraw requested first only happens later in the event loop, so the new data is already
     * in place when it paints. An error replaces the description with the message in the error
     * color, and clearing the error restores pageTitleDescText.
     */
    protected void setWidgetErrorMarkerAndText(Control control, boolean errorState, String errorMessage) {
        super.refreshWidgetErrorMarker(control);
        control.setData(PAGE_ERROR_FIELD, errorState);
        // Reflects only this control; callers that need all fields call setCanFinish(checkAllOK())
        // afterwards.
        setCanFinish(!errorState);
        if (errorState) {
            titleDescLabel.setText(errorMessage);
            titleDescLabel.setForeground(ColorProvider.getInstance().getColor("ERROR")); //$NON-NLS-1$
            titleDescLabel.pack();
        } else {
            titleDescLabel.setText(pageTitleDescText);
            titleDescLabel.setForeground(ColorProvider.getInstance().getColor("WHITE_FG")); //$NON-NLS-1$
            titleDescLabel.pack();
        }
    }

    @Override
    public void performFinish() {
        Map<String, Object> attributes = new HashMap<>();

        String urlTxt = urlField.getText().trim();
        attributes.put(URL_FIELD, urlTxt);

        StartupOperationsExecutor startupOperationExecutor = StartupPlugin.getDefault().getStartupOperationExecutor();
        startupOperationExecutor.setProgressTitle("Import");
        startupOperationExecutor.setProgressIconId("materialdesign:file-import");
        // The URL is the only attribute passed; the workspace is handled separately below.
        startupOperationExecutor.scheduleOperation("com.privavik.eclipse.startup.workspace.importFromGit", attributes);

        // Inside the custom dialog the operation is only scheduled and the chosen workspace is
        // passed to the host dialog. Otherwise the scheduled operations are executed here and the
        // dialog is finished.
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
        // modelPropertyName must not be null. Only "workspace_list" refreshes the selector, and
        // only when a selector exists.
        if (isLoadedFromCustomStartupDialog && modelPropertyName.equals("workspace_list")) {
            workspaceSelector.refresh();
        } 
        super.refreshPage(modelPropertyName);
    }

}
