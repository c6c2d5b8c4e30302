/*
 * Builds the licensing page shown when this license is in use on too many systems, with two
 * callout actions and two links underneath. Review reveals a hidden notice, opens a page in the
 * browser and schedules a UI job that hides the notice again. Unlock swaps in a processing page,
 * registers a callback on the shared phone-home job and restarts the job if it is idle; the
 * callback then shows whichever provider the result maps to. If the result maps to this class
 * again, the new instance is flagged with secondAttempt before it is shown, so its body gains a
 * red warning. populateTabOrder reads controls that createBody assigns, so createBody must run
 * first.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.controls.login.ProcessingControlProvider;
import com.privavik.eclipse.code.personal.IPhoningUICallback;
import com.privavik.eclipse.code.personal.PhoningHomeJob;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.progress.UIJob;

public class TooManySystemsContentProvider extends AbstractControlProvider {

    private Button revokeButton;

    private Button unlockButton;

    private Link licenseKeyLink;

    private Link contactLink;

    private Link optionalLink;

    private Label reviewNoticeLabel;

    /**
     * Starts false and is read only inside createBody. The unlock callback sets it on the
     * replacement instance before passing that instance to showContent, so the flag is in place
     * before that body is built.
     */
    protected boolean secondAttempt;
    
    @Override
    protected String getTitle() {
        return "Too Many Systems in Use";
    }

    @Override
    protected void populateTabOrder(List<Control> taborder) {
        taborder.add(revokeButton);
        taborder.add(unlockButton);
        taborder.add(licenseKeyLink);
        taborder.add(contactLink);
        if(optionalLink != null)
            taborder.add(optionalLink);
    }

    @Override
    protected void createBody(Composite body) {
        LicensingUIUtil
                .createWrappedLabel(
                        body,
                        "Unfortunately you are using CodeMix on too many systems. You will need to revoke access on another system or " +
                        "contact sales to switch to a commercial multi-seat license.").setFont(getDialogFont());
        
        Composite callout = createCalloutContainer(body);
        
        revokeButton = createCalloutBlock(
                callout, 
                "Revoke Access on Another System", 
                "materialdesign:server-remove",
                IconColor.red,
                "Review other systems currently using CodeMix and revoke one not needed.", 
                new ContentAction("Review", null) {
                    @Override
                    public void execute() {
                        // Clearing exclude together with setVisible makes GridLayout give the
                        // label space again, and relayout recomputes the sizes. Setting only the
                        // visibility would leave the label hidden with no space reserved for it.
                        reviewNoticeLabel.setVisible(true);
                        ((GridData)reviewNoticeLabel.getLayoutData()).exclude = false;
                        controlContainer.relayout();
                        PlatformUIUtil.openLink("https://www.vendor.example/member-home?my-systems/");
                        // hide the notice again after ten seconds
                        UIJob job = new UIJob("Hide notice") {
                            @Override
                            public IStatus runInUIThread(IProgressMonitor monitor) {
                                reviewNoticeLabel.setVisible(false);
                                ((GridData)reviewNoticeLabel.getLayoutData()).exclude = true;
                                controlContainer.relayout();
                                return Status.OK_STATUS;
                            }
                        };
                        // As a system job it stays out of the progress views. Each click schedules
                        // its own job, so after two clicks five seconds apart, the first job hides
                        // the notice ten seconds after the first click.
                        job.setSystem(true);
                        job.schedule(10000);
                    }
                }, 4);
        
        // The label is created right after the revoke block, so it sits in the callout grid
        // between the two blocks. The Review action only touches the field when clicked, which is
        // after this assignment has run.
        reviewNoticeLabel = LicensingUIUtil.createWrappedLabel(callout, "Review systems in your browser...", false);
        reviewNoticeLabel.setFont(getHeaderFont());
        // It spans three columns and starts excluded and invisible, so it takes no space until
        // Review is clicked.
        GridDataFactory.fillDefaults().span(3, 1).hint(322, SWT.DEFAULT).indent(28,0).exclude(true).applyTo(reviewNoticeLabel);
        reviewNoticeLabel.setVisible(false);
        
        unlockButton = createCalloutBlock(
                callout, 
                "Unlock Access", 
                "materialdesign:update",
                IconColor.orange,
                "After revoking access, unlock your license on this system.", 
                new ContentAction("Unlock", null) {
                    @Override
                    public void execute() {
                        // The processing page stays up until the phone-home callback replaces it
                        // with a page for the result.
                        controlContainer.showContent(new ProcessingControlProvider("Checking for Authorization..."));
                        PhoningHomeJob job = PhoningHomeJob.getDefault();
                        job.setUICallback(new IPhoningUICallback() {
                            public void resultObtained(IStatus status) {
                                if(status.isOK()) {
                                    controlContainer.trackAction(IControlContainer.UnlockAction.PersonalAccess);
                                }
                                // When the service has no page for this status, the page falls
                                // back to a LicenseNotFoundContentProvider built from the same
                                // status.
                                IControlProvider provider = ExpirationProviderService.getPhoneHomeResultProvider(status);
                                if(provider == null)
                                    provider = new LicenseNotFoundContentProvider(status);
                                // Landing here again means the unlock did not authorize this
                                // system. The flag makes the fresh page add the red "still not
                                // authorized" line.
                                if(provider instanceof TooManySystemsContentProvider) {
                                    ((TooManySystemsContentProvider) provider).secondAttempt = true;
                                }
                                controlContainer.showContent(provider);
                            }
                        });
                        // The job is restarted only when it is idle (NONE) or sleeping. cancel
                        // drops a delayed schedule, so the following schedule() runs it without
                        // that delay. A job that is WAITING or RUNNING is left alone.
                        if (job.getState() == Job.NONE || job.getState() == Job.SLEEPING) {
                            job.cancel();
                            job.schedule();
                        }
                    }
                }, 10);

        if (secondAttempt) {
            // The empty label fills one cell of the callout grid, so the warning that follows
            // starts in the next cell.
            new Label(callout, SWT.NULL).setText("");
            Label notAuthLabel = LicensingUIUtil.createWrappedLabel(callout, "This system is still not authorized - was another revoked?", false);
            notAuthLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
            notAuthLabel.setFont(getHeaderFont());
            GridDataFactory.fillDefaults().span(2, 1).hint(322,SWT.DEFAULT).applyTo(notAuthLabel);
        }
        
        licenseKeyLink = doCreateLink(
                body,
                new ContentAction("Have a license key? See <a>other options</a>.", null) {
                    @Override
                    public void execute() {
                        // Passing null gives the expiration page no status to display.
                        controlContainer.showContent(new ExpirationControlProvider(null));
                    }
                });
        GridDataFactory.fillDefaults().indent(0, 4).hint(350, -1).applyTo(licenseKeyLink);
        contactLink = doCreateLink(
                body,
                new ContentAction("<a>Contact us</a> if assistance is required with your usage of CodeMix, evaluation, or purchased license.", null) {
                    @Override
                    public void execute() {
                        PlatformUIUtil.openLink("https://www.vendor.example/company/contact/");
                    }
                });
        GridDataFactory.fillDefaults().hint(350, -1).applyTo(contactLink);
    }
}
