/*
 * Builds the page for choosing an activation method as a column of radio buttons. The options
 * depend on whether the delivery-center controller is active, whether it allows manual activation,
 * and how many grace days remain. Continue reads the selected index: Not Now opens the expiration
 * page, Web opens the manual activation page, and Code opens the code entry page. Automatic shows
 * a processing page and starts a background job that auto-activates, installs the result and posts
 * the outcome back to the UI thread. The network button opens the platform's network preferences.
 */
package com.privavik.eclipse.code.controls.activation;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.activation.ProductActivator;
import com.privavik.eclipse.code.common.URLMessageDialog;
import com.privavik.eclipse.code.common.portability.wizard.SelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.controls.ExpirationControlProvider;
import com.privavik.eclipse.code.controls.login.ProcessingControlProvider;
import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.code.ui.ContentAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class MainActivationContentProvider extends AbstractControlWithButtonBarProvider {

    public static final IStatus OK_STATUS = new StatusInfo();

    /**
     * The indices follow the order in which getActivationMethodLabels adds labels. With all four
     * labels present: 0 automatic, 1 web, 2 code, 3 not now.
     */
    private static final int AUTOMATIC_METHOD = 0;
    private static final int WEB_METHOD = AUTOMATIC_METHOD + 1;
    private static final int CODE_METHOD = WEB_METHOD + 1;
    private static final int LATER_METHOD = CODE_METHOD + 1;

    private SelectionButtonDialogFieldGroup activationMethodGroup;

    private ContentAction networkSettingsAction;

    private ContentAction continueAction;

    @Override
    protected String getTitle() {
        return "Product Activation";
    }

    private String[] getActivationMethodLabels() {
        ArrayList<String> methodLabels = new ArrayList<String>();
        int activationPeriod;

        // With the controller active, the web and code options appear only if it allows manual
        // activation. Otherwise the non-controller wording is used for all three options.
        if (GSDCController.getInstance().isActive()) {
            methodLabels.add("Automated activation using the configured Secure Delivery Center server");
            if(GSDCController.getInstance().isManualActivationAllowed()) {
                methodLabels.add("Web activation (Information for your SDC server will be provided)");
                methodLabels.add("I already have an activation code");
            }
        } else {
            methodLabels.add("Automated activation (requires an Internet connection)");
            methodLabels.add("Web activation (connect using your web browser)");
            methodLabels.add("I already have an activation code");
        }
        // The Not Now option appears only while grace days remain. For example, 7 days gives "Not
        // Now (7 days remaining)", and 0 or fewer adds nothing.
        activationPeriod = LicenseUtil.getActivationGracePeriodDaysLeft();
        if (activationPeriod > 0) {
            methodLabels.add("Not Now (" + activationPeriod + " days remaining)");
        }
        String[] labels = new String[methodLabels.size()];
        return (String[]) methodLabels.toArray(labels);
    }

    @Override
    protected void setupBodyLayout(GridLayoutFactory panelLayout) {
        // Two columns are used, which the span of 2 on each row below relies on.
        panelLayout.numColumns(2);
    }

    @Override
    protected void createBody(final Composite panel) {
        // The group is built from the labels in one column but gets no widgets until
        // doFillIntoGrid runs. Its selection is set before that call.
        activationMethodGroup = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                getActivationMethodLabels(), 1);

        // Automatic is preselected, so Continue has a choice even if the user changes nothing.
        activationMethodGroup.setSelection(AUTOMATIC_METHOD, true);

        String description = LicenseUtil.getActivationDescription();
        if (!PlatformUtil.isNullOrEmpty(description)) {
            Label messageLabel = new Label(panel, SWT.NONE);
            GridData messageLayoutData = new GridData(GridData.FILL_HORIZONTAL);
            messageLayoutData.horizontalSpan = 2;
            messageLayoutData.grabExcessHorizontalSpace = true;
            messageLayoutData.horizontalAlignment = GridData.BEGINNING;
            messageLabel.setLayoutData(messageLayoutData);
            messageLabel.setText(description);  
            // The description turns red at 5 grace days or fewer, including zero and negative
            // counts. For example, 5 days shows red and 6 shows the default color.
            if (LicenseUtil.getActivationGracePeriodDaysLeft() <= 5)
                messageLabel.setForeground(PlatformSWTUtil.getSystemColor(SWT.COLOR_RED));

            // Create spacer
            PlatformSWTUtil.createVerticalSpacer(panel, 1);
        }

        Label methodLabel = new Label(panel, SWT.NONE);
        GridData methodLabelLayoutData = new GridData();
        methodLabelLayoutData.horizontalSpan = 2;
        methodLabel.setLayoutData(methodLabelLayoutData);
        methodLabel.setText("Choose activation method:");

        // The radio buttons fill the two-column panel below the heading label.
        activationMethodGroup.doFillIntoGrid(panel, 2);

        GridData linkData = new GridData();
        linkData.horizontalSpan = 2;
        linkData.verticalIndent = 20;
        linkData.horizontalAlignment = GridData.BEGINNING;
        if(!GSDCController.getInstance().isActive()) {
            final Hyperlink activationFAQLink = new Hyperlink(panel, SWT.NONE);
            activationFAQLink.setLayoutData(linkData);
            activationFAQLink.setForeground(panel.getDisplay().getSystemColor(
                    SWT.COLOR_BLUE));
            activationFAQLink.setText("Product Activation FAQ");
            activationFAQLink.setUnderlined(true);
            activationFAQLink.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    String address = "https://www.ide-product.example/licadmin/activationfaqs.php";
                    // openLink reports failure by returning false. In that case an information
                    // dialog is shown that is given the same address.
                    if (!PlatformUIUtil.openLink(address)) {
                        new URLMessageDialog(activationFAQLink.getShell(),
                                ViperCore.getDefault().getResourceString(
                                        "UpdateLicenseWizardPage_dialog_subscriptionlink_title"), //$NON-NLS-1$
                                ViperCore.getDefault().getResourceString(
                                        "UpdateLicenseWizardPage_dialog_subscriptionlinkerror_message"), //$NON-NLS-1$
                                MessageDialog.INFORMATION, address).open();
                    }
                }
            });
        }
    }

    boolean isAutomaticSelected() {
        return activationMethodGroup.isSelected(AUTOMATIC_METHOD);
    }

    boolean isWebSelected() {
        return activationMethodGroup.isSelected(WEB_METHOD);
    }

    boolean isCodeSelected() {
        return activationMethodGroup.isSelected(CODE_METHOD);
    }
    
    boolean isLaterSelected() {
        return activationMethodGroup.isSelected(LATER_METHOD);
    }

    @Override
    protected ContentAction[] getButtons() {
        return new ContentAction[] {
                networkSettingsAction = new ContentAction("Configure Network Settings", null) {

                    @Override
                    public void execute() {
                        // Passing the same page id as the only displayed id limits the preferences
                        // dialog to the network settings page.
                        PreferencesUtil.createPreferenceDialogOn(
                                PlatformUIUtil.getActiveShell(),
                                "org.eclipse.ui.net.NetPreferences", new String[] {
                                    "org.eclipse.ui.net.NetPreferences"
                                }, null).open();                    
                    }
                    
                },
                continueAction = new ContentAction("Continue", null) {

                    @Override
                    public void execute() {
                        // The checks run in the order Later, Web, Code, Automatic, and the first
                        // selected option wins. If none is selected, Continue does nothing.
                        if (isLaterSelected()) {
                            controlContainer.showContent(new ExpirationControlProvider(null));                            
                        } else if(isWebSelected()) {
                            controlContainer.showContent(new ManualActivationContentProvider());
                        } else if(isCodeSelected()) {
                            controlContainer.showContent(new CodeEntryActivationContentProvider());
                        } else if(isAutomaticSelected()) {
                            controlContainer.showContent(new ProcessingControlProvider("Performing online activation") {
                                    @Override
                                    public boolean isShowEvenIfOK() {
                                        return true;
                                    }});

                            // The activation runs in a Job on a worker thread while the processing
                            // page stays visible on the UI thread.
                            Job job = new Job("Activation") {
                                @Override
                                protected IStatus run(IProgressMonitor monitor) {
                                    IStatus status = ProductActivator.getDefault().doAutoActivation(
                                            LicenseUtil.getCurrentLicenseCode(), LicenseUtil.getSystemId());
                                    // The activation code is installed only after auto-activation
                                    // succeeds. Otherwise the failed status is passed on
                                    // unchanged.
                                    if(status.isOK()) {
                                        status = ProductActivator.getDefault().installActivationCode();
                                    }
                                    // A final copy is needed because the lambda can only capture
                                    // effectively final locals.
                                    final IStatus status1 = status;
                                    // Widgets may only be touched on the display thread, so the
                                    // page switch is posted there with asyncExec. Only ERROR
                                    // severity leads to the error page.
                                    Display.getDefault().asyncExec(() -> {
                                            if(status1.getSeverity() == IStatus.ERROR) {
                                                controlContainer.showContent(new ExpirationControlProvider(status1));
                                            } else {
                                                controlContainer.showContent(new ExpirationControlProvider(null));
                                            }
                                            
                                    });
                                    // The job always reports OK, because failures are shown
                                    // through the page rather than through the job's status.
                                    return PlatformUtil.getOKStatus();
                                }
                                
                            };
                            // As a system job it stays out of the progress views.
                            job.setSystem(true);
                            job.schedule();
                        }
                    }},
        };
     }

    @Override
    public boolean isShowEvenIfOK() {
        return true;
    }

    @Override
    protected void populateTabOrder(List<Control> taborder) {
       // The tab order runs from the radio buttons to Continue, then the network settings button.
       taborder.addAll(activationMethodGroup.getButtons());
       taborder.add(getButton(continueAction));
       taborder.add(getButton(networkSettingsAction));
    }
}
