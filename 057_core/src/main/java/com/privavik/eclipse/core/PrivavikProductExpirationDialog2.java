/*
 * Shows a license warning dialog for an expiring or expired license or trial, a license that is
 * invalid for the product, or required activation, and offers links and a primary button to
 * resolve it. The public constructor records the trial, license-type, expiry and activation flags,
 * and whether secure delivery is active. setShellTitleMessage turns these flags and mode into a
 * title and up to three message strings, which createDetailsArea later shows as wrapped labels.
 * createLinks and getPrimaryButtonDetails choose the available actions from the same flags.
 * buttonPressed then dispatches on the pressed ID, closing the dialog for most choices.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;
import com.privavik.eclipse.core.ui.wizard.ActivationDialog;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PrivavikProductExpirationDialog2 extends PrivavikCoreLicenseDialog {
    /**
     * Primary button indices.
     */
    public static final int BUYNOW_IDX = 10;
    /**
     * Link and button IDs that buttonPressed switches on. The raw IDs 16 (continue) and 18 (quit)
     * used elsewhere in this class share the same ID space.
     */
    public static final int UNLOCK_IDX = 12;
    public static final int EXTEND_TRIAL_IDX = 13;
    public static final int ACTIVATE_IDX = 14;

    public static final int START_TRIAL_IDX = 24;
    public static final int JOIN_ADOPTER_PGM_IDX = 26;

    /**
     * Filled by setShellTitleMessage and read by createDetailsArea. footerMessage may stay null,
     * and then no footer label is created.
     */
    protected String primaryMessage;
    protected String secondaryMessage;
    protected String footerMessage;

    private boolean trialMode;
    private String statusText;
    private boolean activationRequired;

    private Date expiryDate;
    private LicenseUtil.LicenseType licenseType;

    /**
     * Read once at construction. The server URL shown in the secure-delivery footers is fetched
     * again from the controller when the messages are built.
     */
    private boolean secureDeliveryActive;

    protected boolean myEclipseMode;

    /**
     * Delegates to the protected constructor first, so the shell style and myEclipseMode are set
     * before these license flags are stored.
     */
    public PrivavikProductExpirationDialog2(Shell parentShell,
            LicenseDialogMode mode, boolean trialMode, LicenseUtil.LicenseType licenseType,
            Date expiryDate, boolean activationRequired) {
        this(parentShell, mode);
        this.trialMode = trialMode;
        this.licenseType = licenseType;
        this.expiryDate = expiryDate;
        this.activationRequired = activationRequired;
        this.secureDeliveryActive = GSDCController.getInstance().isActive();
    }

    protected PrivavikProductExpirationDialog2(Shell parentShell,
            LicenseDialogMode mode) {
        super(parentShell, mode);
        setShellStyle(getShellStyle() | 8);

        // Every branch that chooses wording, links or button labels by myEclipseMode depends on
        // this one platform check.
        myEclipseMode = !PlatformUtil.isWebclipse();
    }

    @Override
    protected void setShellTitleMessage() {
        // With no expiry date the day count stays 0. Otherwise the absolute value lets one number
        // serve both "expires in" and "expired ... ago": an expiry 2.5 days past gives ceil(-2.5)
        // = -2, which is shown as "2 days ago".
        long daysUntil = 0L;
        if (expiryDate != null) {
            daysUntil = Math.abs(getDaysUntilExpiry());
        }

        // Branch order is mode, then trial, then secure delivery, then activation. A trial takes
        // precedence over the secure-delivery and activation wording.
        if (mode == LicenseDialogMode.LICENSE_EXPIRED) {
            if (!trialMode) {
                if (!secureDeliveryActive) {
                    if (!activationRequired) {
                        title = MessageFormat.format("{0} expired {1} ago",
                                licenseType, formatDayCount(daysUntil));
                        if (myEclipseMode) {
                            // The doubled single quote is MessageFormat's escape for a literal
                            // apostrophe. A single quote here would open a quoted section and
                            // swallow the {0} placeholder.
                            primaryMessage = MessageFormat
                                    .format("You''re at the end of your {0} license. You should renew now to keep using everything that MyEclipse offers.",
                                            licenseType);
                            secondaryMessage = "Wondering why MyEclipse is the best value in IDEs?  Click below to learn more.";
                            footerMessage = "With over 16,000 companies and 70% of the Fortune 500 already using MyEclipse, choosing MyEclipse is the best bet!";
                        } else {
                            primaryMessage = "Oh no! Your license has expired and you are back in Free mode. Renew your pro license to get back those awesome benefits, including:";
                            secondaryMessage = getProductMessage("- Unlimited Pro feature usage\n"
                                    + "- Special access to forums and #slack channels\n"
                                    + "- Feeling good about helping support {0} development");
                        }
                    } else {
                        title = "Activation is now mandatory";
                        if (!myEclipseMode) {
                            primaryMessage = getProductMessage("Uh oh! You are now required to complete activation of {0}. Without completing activation, will be back in Free mode.");
                        } else {
                            primaryMessage = getProductMessage("Uh oh! You are now required to complete activation of {0}. Without completing activation, you will be unable to use {0}.");
                        }
                        secondaryMessage = "As a reminder, if you do not have network connectivity, you can choose the web activation mode and complete activation on another system.";
                        footerMessage = getProductMessage("Complete activation now to continue using {0}.");
                    }
                } else {
                    title = "Activation is now mandatory";
                    primaryMessage = "This MyEclipse installation is no longer authorized for use. Activation must be\tcompleted against your company's secure activation server.";
                    secondaryMessage = "To continue using MyEclipse, contact your system administrator and request activation of an updated Secure Delivery Center license.";
                    footerMessage = MessageFormat.format(
                            "Server is at {0}", GSDCController.getInstance().getActivationServerURL());
                }
            } else {
                title = MessageFormat.format("Trial expired {0} ago",
                        formatDayCount(daysUntil));
                if (myEclipseMode) {
                    primaryMessage = "It's now time to buy the best IDE for your software development! If you absolutely need more time, you can click below to extend your trial for another 30 days.";
                    secondaryMessage = "Wondering why MyEclipse is the best value in IDEs? Click below to learn more.";
                    footerMessage = "With over 16,000 companies and 70% of the Fortune 500 already using MyEclipse, choosing MyEclipse is the best bet!";
                } else {
                    primaryMessage = "You must now join the Webclipse early adopter program to continue using Webclipse.";
                    secondaryMessage = "The Webclipse early adopter program grants you a free 1-year license to Webclipse!";
                    footerMessage = "Wondering why you should be using Webclipse? Click below to learn more.";
                }
            }
        } else if (mode == LicenseDialogMode.LICENSE_EXPIRING) {
            if (!trialMode) {
                if (!secureDeliveryActive) {
                    if (!activationRequired) {
                        title = MessageFormat.format(
                                "{0} expires in {1}!", licenseType, formatDayCount(daysUntil));

                        primaryMessage = MessageFormat
                                .format("Uh oh! You are almost at the end of your {0}"
                                        + " license. Now is a great time to renew your license"
                                        + " to keep the best " + "IDE for your software development!",
                                licenseType);

                        secondaryMessage = "Looking for more reasons? Click below to learn more.";

                        footerMessage = getProductMessage("With over 16,000 companies and 70% of the Fortune 500 already using {0}, you are in good company!",
                                "MyEclipse", "Acme software", "Acme software");
                    } else {
                        title = MessageFormat.format("Activation is required in {0}!", formatDayCount(daysUntil));
                        primaryMessage = getProductMessage("Uh oh! You are almost out of time to activate {0}. Without completing activation, you will be unable to use {0}.");
                        secondaryMessage = (myEclipseMode ? "We thank you for being"
                                + " a valuable customer of MyEclipse! We're so proud that you and 16,000 other "
                                + "companies choose MyEclipse as their preferred IDE." : "We thank you for being a valuable customer of Webclipse!");
                        footerMessage = getProductMessage("Complete activation now to continue using {0}.");
                    }
                } else {
                    if (!activationRequired) {
                        title = MessageFormat.format("{0} expires in {1}!",
                                licenseType, formatDayCount(daysUntil));
                        primaryMessage = "MyEclipse has not been able to automatically fetch a new license from your company license server.";                  
                    } else {
                        title = MessageFormat.format("Activation is required in {0}!", formatDayCount(daysUntil));
                        primaryMessage = "MyEclipse has not been able to automatically activate yet against your company license server. Activation is required to continue using MyEclipse.";
                    }
                    // The same rounded day count used in the title is repeated in the secondary
                    // message for both activation cases.
                    secondaryMessage = MessageFormat.format("To continue to use MyEclipse in {0}, contact your system administrator and request activation of an updated Secure Delivery Center license.", formatDayCount(daysUntil));
                    footerMessage = MessageFormat.format(
                            "Server is at {0}", GSDCController.getInstance().getActivationServerURL());
                }
            } else {
                title = MessageFormat.format(
                        "Trial expires in {0}!", formatDayCount(daysUntil));

                // The outer format supplies "IDE" as the second argument when the product is a
                // standalone IDE, and "add-on" otherwise. An empty string is supplied as the first
                // argument.
                boolean buyIDE = PrivavikProduct.isStandaloneIDE();
                primaryMessage = MessageFormat
                        .format(getProductMessage("Uh oh! You are almost at the end of your 30-day evaluation"
                                + " of {0}. It's now time to buy the best {1}"
                                + " for your software development!"), "",
                                buyIDE ? "IDE" : "add-on");

                secondaryMessage = "Looking for more reasons? Click below to learn more.";

                footerMessage = getProductMessage("With over 16,000 companies and 70% of the Fortune 500 already using {0}, you are in good company!",
                        "MyEclipse", "Acme software", "Acme software");
            }
        } else if (mode == LicenseDialogMode.INVALID_PRODUCT) {
            // This mode sets no footer, so no footer label is created unless footerMessage was
            // already set.
            title = "Invalid Product License";
            primaryMessage = "You are using a license that is invalid for this product.";
            if (myEclipseMode) {
                secondaryMessage = "Please enter a MyEclipse license to continuing using this IDE.";
            } else {
                secondaryMessage = "Continuing to use the IDE as is will result in many capabilities being disabled.";
            }
        }
    }

    /**
     * Singular only for exactly 1. For example, 0 gives "0 days", 1 gives "1 day" and 5 gives "5
     * days".
     */
    private String formatDayCount(long daysUntil) {
        if (daysUntil == 1)
            return "1 day";
        return String.valueOf(daysUntil) + " days";
    }

    @Override
    protected void createDetailsArea(Composite area) {
        // Labels are added in fixed order: primary, then secondary, then the optional footer.
        Label primaryLabel = createWrappedLabel(area);
        primaryLabel.setText(primaryMessage);

        Label secondaryLabel = createWrappedLabel(area);
        secondaryLabel.setText(secondaryMessage);

        if (footerMessage != null) {
            Label footerLabelCompany = createWrappedLabel(area);
            footerLabelCompany.setText(footerMessage);
        }
    }

    protected void createQuitLink(Composite parent) {
        // ID 18 is the quit ID, so clicking this link runs the shutdown path in buttonPressed.
        createHyperlink(parent, "Quit", Integer.valueOf(18)).setLayoutData(
                new GridData(32));
    }

    @Override
    protected void createLinks(Composite area) {
        // Counts every widget added to the area, including the spacer, so the grid gets one column
        // per widget plus one. Example: no secure delivery, expired trial, myEclipseMode and no
        // activation needed gives Quit, spacer, update license, Extend Trial and Learn More, so 5
        // widgets and 6 columns.
        int linkCount = 0;

        if (!secureDeliveryActive) {
            // for Webclipse, right hand side buttons need to change
            if (!myEclipseMode
                    || (mode != LicenseDialogMode.LICENSE_EXPIRED && mode != LicenseDialogMode.INVALID_PRODUCT)) {
                createContinueLink(area);
            } else {
                createQuitLink(area);
            }
            linkCount = 1;
            createSpacer(area);
            linkCount++;

            if (mode == LicenseDialogMode.LICENSE_EXPIRED) {
                createUpdateLicenseLink(area);
                linkCount++;

                if (!activationRequired) {
                    if (trialMode && myEclipseMode) {
                        createHyperlink(area, "Extend Trial", EXTEND_TRIAL_IDX);

                        linkCount++;
                    }
                    createHyperlink(area, "Learn More", getLearnMoreURL());

                    linkCount++;
                } else {
                    // When activation is required after expiry, the help link replaces the
                    // learn-more link, and no Extend Trial link is offered.
                    createHyperlink(area, "Get Help", getHowToActivateURL());

                    linkCount++;
                }
            } else if (mode == LicenseDialogMode.LICENSE_EXPIRING) {
                // An expiring license that needs activation gets only the continue link and
                // spacer. Activation is reached through the primary button instead.
                if (!activationRequired) {
                    createUpdateLicenseLink(area);
                    linkCount++;

                    createHyperlink(area, "Learn More", getLearnMoreURL());

                    linkCount++;
                }
            } else if (mode == LicenseDialogMode.INVALID_PRODUCT) {
                createUpdateLicenseLink(area);
                linkCount++;
            }
        } else {
            // With secure delivery active, Continue is offered only when activation is required
            // and the mode is not expired. Otherwise only the spacer is added, giving 2 columns.
            if (mode != LicenseDialogMode.LICENSE_EXPIRED && activationRequired) {
                createContinueLink(area);
                linkCount++;
            }
            createSpacer(area);
            linkCount++;
        }

        ((GridLayout) area.getLayout()).numColumns = linkCount + 1;
    }

    /**
     * Return the label and value for the primary button.
     */
    @Override
    protected Object[] getPrimaryButtonDetails() {
        // The returned pair is a label and a button ID, and the ID is later handed to
        // buttonPressed. Without secure delivery, requiring activation overrides every mode with
        // "Activate Now".
        if (!secureDeliveryActive) {
            if (!activationRequired) {
                String label;
                // The invalid-product check comes first, so an invalid license reads "Buy" even
                // during a trial. All three purchase labels share BUYNOW_IDX.
                if (mode == LicenseDialogMode.INVALID_PRODUCT)
                    label = "Buy";
                else if (trialMode) {
                    if (myEclipseMode)
                        label = "Buy Now";
                    else
                        label = "Join";
                }
                else
                    label = "Renew Now";
                return new Object[] { label, BUYNOW_IDX };
            } else {
                return new Object[] { "Activate Now", ACTIVATE_IDX };
            }
        } else {
            // Under secure delivery an expired license can only quit (ID 18). Other modes continue
            // (ID 16) or activate.
            if (mode == LicenseDialogMode.LICENSE_EXPIRED) {
                return new Object[] { "Quit", 18 };
            }
            if (!activationRequired) {
                return new Object[] { "Continue", 16 };
            } else {
                return new Object[] { "Activate Now", ACTIVATE_IDX };
            }
        }
    }

    /**
     * Handle a pressed button or link.
     */
    @Override
    protected void buttonPressed(final int buttonId) {
        // The return code is set before dispatch, so even the branches that close the dialog
        // report which ID ended it.
        setReturnCode(buttonId);

        switch (buttonId) {
        case UNLOCK_IDX: {
            // The update-license dialog is posted to the display queue rather than opened inline,
            // and this dialog is closed right after posting.
            PlatformUIUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    UpdateLicenseActionDelegate
                            .openLicenseDialog(getParentShell());

                    // if license is not OK, re-validate it
                    if (!isLicenseOK()) {
                        ViperCore.getDefault().isLicenseValid(true, false);
                    }
                }
            });

            close();
            break;
        }

        case 18: {
            // The shutdown reason prefers the trial wording, then activation, then a generic
            // license message.
            ViperCore
                    .getDefault()
                    .shutdownProductIfNeeded(
                            true,
                            getParentShell(),
                            trialMode ? "Free trial period has ended"
                                    : activationRequired ? "Activation required to continue"
                                            : "License required to continue");
            close();
            break;
        }

        case 16: {
            close();
            break;
        }

        case BUYNOW_IDX: {
            // When the browser link cannot be opened, a message dialog shows the purchase URL
            // instead. This branch and Extend Trial leave the expiration dialog open.
            if (!PlatformUIUtil.openLink(getProductPurchaseLink())) {
                URLMessageDialog dialog = new URLMessageDialog(
                        getParentShell(),
                        ViperCore
                                .getDefault()
                                .getResourceString(
                                        "LicenseValidator_dialog_buynowlink_title"), // $NON-NLS-1$
                        ViperCore
                                .getDefault()
                                .getResourceString(
                                        "LicenseValidator_dialog_subscriptionlink_message"), // $NON-NLS-1$
                        4, getProductPurchaseLink());

                dialog.open();
            }

            break;
        }

        case EXTEND_TRIAL_IDX: {
            // Requests a trial extension with a link from the resource strings, without closing
            // the dialog.
            LicenseUtil.requestTrial(getParentShell(), ViperCore.getDefault()
                    .getResourceString("web.extend.trial.link"));
            break;
        }

        case ACTIVATE_IDX: {
            PlatformUIUtil.postOnDisplayQueue(new Runnable() {
                public void run() {
                    // Opens the activation dialog in its options mode, through the same
                    // post-then-close order as the unlock case.
                    new ActivationDialog(getShell(),
                            ActivationDialog.ActivationDialogMode.ACTIVATION_OPTIONS).open();
                }
            });

            close();

            break;
        }

        // Continue (16) and any ID without its own case only close the dialog.
        default: {
            close();
        }
        }
    }

    @Override
    protected boolean canHandleShellCloseEvent() {
        // In expired mode the shell close event is refused, so the user has to pick a button or
        // link to leave.
        if (mode == LicenseDialogMode.LICENSE_EXPIRED)
            return false;
        return true;
    }

    public static String getProductPurchaseLink() {
        // A renewal link is built only when both licensee and license code are present. A missing
        // or empty value falls back to the plain buy URL.
        String licensee = LicenseUtil.getCurrentLicensee();
        String licenseCode = LicenseUtil.getCurrentLicenseCode();
        if (PlatformUtil.isNullOrEmpty(licensee)
                || PlatformUtil.isNullOrEmpty(licenseCode))
            return getBuyURL();
        // The licensee and code are concatenated into the query as they are, in the form
        // "subId=<licensee>&subCode=<code>".
        return getRenewURL("subId=" + licensee + "&subCode=" + licenseCode);
    }

    @SuppressWarnings("boxing")
    private long getDaysUntilExpiry() {
        // Dividing by the float milliseconds per day and rounding up counts any partial day as a
        // whole one. For example, 36 hours left gives 1.5 and so 2, while 12 hours past gives -0.5
        // and so 0. Callers must ensure expiryDate is not null.
        long now = System.currentTimeMillis();
        return (long) Math
                .ceil((expiryDate.getTime() - now) / (1000 * 60 * 60 * 24f));
    }

    /**
     * @return true if license is OK
     */
    @Override
    protected boolean isLicenseOK() {
        // A non-forcing validity check. The unlock path uses it to decide whether a forced
        // re-validation is needed.
        return ViperCore.getDefault().isLicenseValid(false, false);
    }
}
