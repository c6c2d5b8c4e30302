/*
 * When a project has at least 50 TSLint formatting markers and has not yet stored the shown flag,
 * this filters those markers out of a build's marker map and queues a popup for the project. The
 * static filter counts the matching markers and removes them in place. It then passes a request to
 * one shared UI job, which opens queued popups one at a time on the UI thread and reschedules
 * itself while requests remain. In the popup, the user either rebuilds to show the issues or
 * disables the formatting rules in the TSLint configuration, and a completed choice stores a
 * persistent project flag that makes later filter passes do nothing. Closing the popup removes the
 * project from the job's pending set, so a later build can queue the project again.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.typescript.TypeScriptBuilder;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.quickfix.tslint.TSLintQuickFixUtils;
import com.privavik.eclipse.typescript.quickfix.tslint.TSLintUtils;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransComposite;
import com.privavik.pulse.client.trans.ui.TransHyperlink;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.search.internal.ui.Messages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class TooManyFormattingIssuesNotification extends TransNotificationPopup {

    /**
     * The count is compared with >=, so 49 matching markers all stay visible, while 50 or more are
     * all removed.
     */
    private static final int MAX_FORMATTING_ISSUES = 50;

    private static int LEARN_MORE_LINK_IDX = 0;

    /**
     * Stored as "true" once the user's choice has been applied, and read at the start of every
     * filter pass.
     */
    public static final QualifiedName NOTIFICATION_DIALOG_SHOWN = new QualifiedName(
            "com.privavik.eclipse.typescript", "too-many-formatting-issues-notification-shown");

    /**
     * One job shared by every project, so popups from several projects go through a single queue.
     */
    private static OpenNotificationJob openNotificationJob = new OpenNotificationJob();

    private ITypeScriptProject project;

    /**
     * Total of matching markers across all files at the moment the request was queued; it is shown
     * in the first radio label.
     */
    private int issuesCount;

    public static final void filterOutTSLintFormattingIssues(ITypeScriptProject project,
            Map<String, TypeScriptBuilder.FileMarkersInfo> markers) {
        boolean notified = false;
        try {
            // An unset property reads as null, and Boolean.parseBoolean(null) is false, so a
            // project that was never notified goes on to counting. Setting the system property
            // alwaysShowTSLintNotification to true overrides a stored flag.
            notified = Boolean.parseBoolean(project.getProject().getPersistentProperty(NOTIFICATION_DIALOG_SHOWN));
            if (notified && Boolean.parseBoolean(System.getProperty("alwaysShowTSLintNotification"))) {
                notified = false;
            }
        } catch (CoreException e) {
            // If the property cannot be read, the project is treated as not yet notified.
            TypeScriptPlugin.getDefault().log(e);
        }
        if (!notified) {
            // check if we have too many formatting issues
            int count = 0;
            // This first pass only counts. Nothing is removed unless the total across all files
            // reaches the threshold, so a project with few formatting issues keeps every marker.
            for (TypeScriptBuilder.FileMarkersInfo markersInfo : markers.values()) {
                if (markersInfo.markers != null) {
                    for (Map<String, Object> marker : markersInfo.markers) {
                        if (shouldFilterOutMarker(marker)) {
                            count++;
                        }
                    }
                }
            }
            if (count >= MAX_FORMATTING_ISSUES) {
                for (TypeScriptBuilder.FileMarkersInfo markersInfo : markers.values()) {
                    List<Map<String, Object>> markersList = markersInfo.markers;
                    if (markersList != null) {
                        // The list is walked backwards so that removing index i does not shift the
                        // indexes still to be visited.
                        for (int i = markersList.size() - 1; i >= 0; i--) {
                            Map<String, Object> marker = markersList.get(i);
                            if (shouldFilterOutMarker(marker)) {
                                markersList.remove(i);
                            }
                        }
                    }
                }
                // Markers are removed on every qualifying build, but addRequest ignores a project
                // whose popup is already queued or open, so repeated builds before the user
                // answers produce only one popup.
                openNotificationJob.addRequest(project, count);
            }
        }
    }

    /**
     * A marker matches only when its markerType is the TSLint failure type and its "pt" value is
     * in the formatting rule set. Every other marker returns false.
     */
    private static boolean shouldFilterOutMarker(Map<String, Object> marker) {
        if ("com.privavik.eclipse.typescript.tsLintFailure".equals(marker.get("markerType"))) {
            return TSLintUtils.TSLINT_FORMATTING_RULES.contains(marker.get("pt"));
        }
        return false;
    }

    private TooManyFormattingIssuesNotification(ITypeScriptProject project, int issuesCount) {
        // The shell provider looks up the active shell on its first call and reuses that shell
        // afterwards.
        super(new DeliveryBrandingProvider(), new IShellProvider() {
            private Shell shell;

            public Shell getShell() {
                if (this.shell == null) {
                    this.shell = PlatformUIUtil.getActiveShell();
                }
                return this.shell;
            }
        }, "Many TSlint Formatting Issues Detected", null, null, new String[0]);
        this.project = project;
        this.issuesCount = issuesCount;
        setSplitLastAction(true);
    }

    @Override
    protected void linkSelected(int index) {
        // The learn-more link is the only link handled here. Other indexes do nothing.
        if (index == LEARN_MORE_LINK_IDX) {
            IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
            try {
                // A bad URL or a browser failure is only logged. The popup stays as it is.
                support.getExternalBrowser()
                        .openURL(new URL("https://docs.example/tech/jsjet-javascript-in-eclipse/using-typescript/tslint"));
            } catch (Exception e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        }
    }

    private void storeNotificationShown() {
        try {
            this.project.getProject().setPersistentProperty(NOTIFICATION_DIALOG_SHOWN, "true");
        } catch (CoreException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
    }

    public void createPopupContents(TransComposite composite) {
        // Runs however the popup closes, including through Continue, so the project leaves the
        // pending set and a later build can queue it again if no flag was stored.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                openNotificationJob.requestClosed(project);
            }
        });
        createImageAndMessage(composite);

        createStyledText(composite);

        final Button showRadio = new Button(composite, SWT.RADIO);
        showRadio.setText(Messages.format("Show {0} formatting issues", issuesCount));
        // Widgets span both grid columns when the inherited image is null and one column
        // otherwise, which keeps them aligned with the message text.
        GridDataFactory.swtDefaults().span(image != null ? 1 : 2, 1).applyTo(showRadio);

        final Button disableCheckRadio = new Button(composite, SWT.RADIO);
        disableCheckRadio.setText("Disable checking of formatting issues for this project");
        GridDataFactory.swtDefaults().span(image != null ? 1 : 2, 1).applyTo(disableCheckRadio);

        Button continueBtn = new Button(composite, SWT.PUSH);
        continueBtn.setText("Continue");
        GridDataFactory.swtDefaults().align(SWT.END, SWT.BOTTOM).applyTo(continueBtn);
        continueBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The flag is stored only when disableRules reports success, so a failed config
                // edit leaves the project eligible for another popup. If neither radio is
                // selected, the else branch runs and the choice is treated as Show.
                if (disableCheckRadio.getSelection()) {
                    if (turnOffInTSLintJson()) {
                        storeNotificationShown();
                    }
                } else {
                    // The flag stored next makes later filter passes leave formatting markers
                    // alone, so the rebuild's markers are not removed again.
                    showProblems();
                    storeNotificationShown();
                }
                // Disposing the shell also fires the dispose listener, which releases the
                // project's pending entry.
                getShell().dispose();
            }
        });

        TransHyperlink link = createTransHyperlink(composite, LEARN_MORE_LINK_IDX, "Learn more");
        link.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
    }

    protected void setupPopupWidthHint(GridData gd) {
        gd.widthHint = dpiRatioWidth(400);
    }

    private void createStyledText(TransComposite composite) {
        StyledText styledText = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true, (image != null ? 1 : 2), 1);
        styledText.setLayoutData(gd);
        styledText.setEditable(false);
        // Disabled as well as read-only, so the text takes no focus or input and acts as a label.
        styledText.setEnabled(false);
        styledText.setBackground(lightBlue);
        styledText.append("A high number of formatting issues have been detected in ");
        // The offset is captured before the project name is appended, so the bold range covers
        // exactly the name. For a project named "web", the range starts at the prefix length and
        // covers 3 characters.
        int start = styledText.getCharCount();
        styledText.append(this.project.getName());
        styledText.append(". Showing these issues can make more serious issues harder to see. ");
        styledText.setStyleRange(new StyleRange(start, this.project.getName().length(), null, null, SWT.BOLD));
    }

    private boolean turnOffInTSLintJson() {
        return TSLintQuickFixUtils.disableRules(project, TSLintUtils.TSLINT_FORMATTING_RULES_ARR);
    }

    private void showProblems() {
        QuickFixUtils.rebuildProjectAsync(project.getProject());
    }

    private static class OpenNotificationJob extends SafeUIJob {

        /**
         * First-in, first-out queue of popups waiting to open. It also serves as the lock for
         * pendingProjects.
         */
        private List<TooManyFormattingIssuesNotification> requests = new ArrayList<TooManyFormattingIssuesNotification>();

        // Names of projects whose popup is queued or open, guarded by the requests lock.
        private Set<String> pendingProjects = new HashSet<String>();

        public OpenNotificationJob() {
            super("Open notification");
            // A system job runs without showing up in the progress UI.
            setSystem(true);
        }

        public void addRequest(ITypeScriptProject project, int issuesCount) {
            synchronized (requests) {
                // Set.add returns false for a name that is already pending, so the second request
                // for that project is dropped.
                if (!pendingProjects.add(project.getName())) {
                    return;
                }
                requests.add(new TooManyFormattingIssuesNotification(project, issuesCount));
            }
            // Scheduled outside the lock with a one-second delay, and the job drains whatever has
            // queued by then.
            schedule(1000);
        }

        public void requestClosed(ITypeScriptProject project) {
            synchronized (requests) {
                pendingProjects.remove(project.getName());
            }
        }

        @Override
        protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
            TooManyFormattingIssuesNotification dialog;
            // Only one popup is dequeued under the lock. open is then called outside the lock, so
            // builder threads calling addRequest are not held up while the popup is built.
            synchronized (requests) {
                if (requests.isEmpty()) {
                    return Status.OK_STATUS;
                }
                dialog = requests.remove(0);
            }
            dialog.open();
            synchronized (requests) {
                if (!requests.isEmpty()) {
                    // At most one popup opens per run. If more remain, the job runs again two
                    // seconds later, so popups appear one after another rather than stacked.
                    schedule(2000);
                }
            }
            return Status.OK_STATUS;
        }
    }
}
