/*
 * Shows the free-plan limit or Pro Coder notice and offers purchase, trial extension or license
 * entry. The constructor reads two flags once: whether the GSDC controller is active and whether
 * the user may get a trial. These flags, together with the inherited mode, decide which links
 * createLinks adds, which label and id the primary button gets, and which text
 * setShellTitleMessage fills in for createDetailsArea to show. Button ids reach buttonPressed,
 * which either closes the dialog or calls openPurchaseOrTrial. That method closes the dialog,
 * opens the purchase link or trial request, and then opens an UpdateLicenseDialog.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;
import com.privavik.eclipse.core.ui.wizard.UpdateLicenseDialog;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class PrivavikPointsDialog extends PrivavikProductExpirationDialog2 {

    /**
     * Ids that getPrimaryButtonDetails pairs with a label and that buttonPressed routes to the
     * purchase or trial flow.
     */
    public static final int BUYNOW_IDX = 10;
    public static final int EXTEND_IDX = 12;
    
    /**
     * When true, createLinks adds no links and the primary button is always Continue with id 16.
     */
    private boolean gsdcActive;
    private boolean trialEligible = false;

    public PrivavikPointsDialog(Shell parentShell, PrivavikCoreLicenseDialog.LicenseDialogMode mode) {
        super(parentShell, mode);
        this.gsdcActive = GSDCController.getInstance().isActive();
        // Eligible only when the configuration-scope preference "had.license" is false (false if
        // absent) and LicenseUtil.hasLicense() is false. It is computed once, so later changes do
        // not reach an open dialog.
        trialEligible = !ConfigurationScope.INSTANCE
            .getNode("com.privavik.eclipse.core")
            .getBoolean("had.license", false) && !LicenseUtil.hasLicense();
    }

    @Override
    protected void createLinks(Composite buttons) {
        // Counts each widget added so the grid gets exactly one column per widget plus one.
        int count = 0;
        if (!this.gsdcActive) {
            if (mode == PrivavikCoreLicenseDialog.LicenseDialogMode.DAYS_LIMIT_EXCEEDED) {
                createNotNowLink(buttons);
                count++;
            }
            createSpacer(buttons);
            count++;
            createHyperlink(buttons, "Help", getLearnMoreURL());
            count++;
            createUpdateLicenseLink(buttons);
            count++;
            if (trialEligible && mode == PrivavikCoreLicenseDialog.LicenseDialogMode.DAYS_LIMIT_EXCEEDED) {
                createBuyProLink(buttons);
                count++;
            }
        }
        GridLayout layout = (GridLayout)buttons.getLayout();
        // For example, DAYS_LIMIT_EXCEEDED with trial eligibility adds Not Now, spacer, Help,
        // Enter License and Buy Pro, so count is 5 and the grid gets 6 columns. With gsdcActive,
        // count stays 0 and the grid gets 1 column. The cast requires a GridLayout on buttons.
        layout.numColumns = count + 1;
    }
    
    @Override
    protected Object[] getPrimaryButtonDetails() {
        if (!this.gsdcActive) {
            // PRO_CODER_ACHIEVED is checked before trial eligibility, so an eligible user in that
            // mode still sees Continue.
            if (mode == PrivavikCoreLicenseDialog.LicenseDialogMode.PRO_CODER_ACHIEVED)
                return new Object[]{"Continue", 16};
            if (trialEligible)
                return new Object[]{"Extend Trial", EXTEND_IDX};
            return new Object[]{"Buy Pro", BUYNOW_IDX};
        }
        else {
            return new Object[]{"Continue", 16};
        }
    }

    @Override
    protected void setShellTitleMessage() {
        // Only these two modes assign text here; any other mode leaves the fields untouched.
        switch (mode) {
            case DAYS_LIMIT_EXCEEDED:
                title = "Looks like you are a Pro!";
                primaryMessage = getProductMessage("You''ve been working under the Free plan for {0} which allows 8 days in a month.");
                secondaryMessage = "You are now starting on your 9th day this month. Are you ready to jump to pro?";
                break;
            case PRO_CODER_ACHIEVED:
                title = "Pro Coder Achievement!";
                // MessageFormat formats the number with the locale's grouping, so 1000 appears as
                // "1,000" in an English locale.
                primaryMessage = MessageFormat
                    .format(
                        "Congratulations!!! You have officially earned your lifetime Pro Coder badge by earning {0} lifetime pro points!  Keep up the good work!",
                        1000);
                secondaryMessage = MessageFormat
                    .format(
                        "As part of your free usage, each month you can use for free, {0} days of professional features. If you need more than {1} days per month, or you want extra benefits like additional support options, jump to a paid license now! This month you have used {2} days of Pro features.",
                        8, 8, PointsTracker.getInstance().getDayCount());
                footerMessage = getProductMessage("Thanks for continuing to use {0}, we appreciate your loyalty!");
                break;
        }
    }

    @Override
    protected void createDetailsArea(Composite main) {
        createWrappedLabel(main).setText(primaryMessage);
        createWrappedLabel(main).setText(secondaryMessage);
        // Only PRO_CODER_ACHIEVED sets a footer here, so other modes show two labels.
        if (footerMessage != null) {
            createWrappedLabel(main).setText(footerMessage);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The pressed id is stored before the dialog closes, so the caller of open() can read
        // which choice was made. Unknown ids also just close the dialog.
        setReturnCode(buttonId);
        switch (buttonId) {
            case BUYNOW_IDX:
                openPurchaseOrTrial(true);
                break;
            case EXTEND_IDX:
                openPurchaseOrTrial(false);
                break;
            case 16:
                close();
                break;
            default:
                close();
        }
    }

    private void openPurchaseOrTrial(boolean purchase) {
        // Closes before any external action. The parent shell is still used afterwards as the
        // owner of the follow-up dialogs.
        close();
        if (purchase) {
            // If the link cannot be opened, a message dialog shows the purchase link instead.
            if (!PlatformUIUtil.openLink(getProductPurchaseLink())) {
                new URLMessageDialog(
                    getParentShell(),
                    ViperCore
                        .getDefault()
                        .getResourceString("LicenseValidator_dialog_buynowlink_title"),
                    ViperCore
                        .getDefault()
                        .getResourceString("LicenseValidator_dialog_subscriptionlink_message"),
                    4, getProductPurchaseLink()).open();
            }
        }
        else {
            // The Angular IDE product gets the first trial URL and every other product gets the
            // second.
            boolean openFramework = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE;
            LicenseUtil.requestTrial(getParentShell(),
                openFramework
                    ? "https://www.vendor.example/products/angular-ide/trial/"
                    : "https://www.vendor.example/products/webclipse/trial/");
        }

        // Runs after both branches, with the mode matching the chosen flow.
        new UpdateLicenseDialog(
            getParentShell(), 
            purchase 
                ? UpdateLicenseDialog.UpdateLicenseDialogMode.PURCHASE_FLOW 
                : UpdateLicenseDialog.UpdateLicenseDialogMode.EXTEND_TRIAL_FLOW).open();
    }

    protected void createBuyProLink(Composite buttons) {
        // This link calls openPurchaseOrTrial directly, without buttonPressed, so no return code
        // is set.
        createHyperlink(buttons, "Buy Pro").addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                openPurchaseOrTrial(true);
            }
        });
    }
    
    @Override
    protected void createUpdateLicenseLink(Composite buttons) {
        // Closes this dialog first, then opens the license dialog on the same parent shell.
        createHyperlink(buttons, "Enter License").addHyperlinkListener(new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                close();
                UpdateLicenseActionDelegate.openLicenseDialog(PrivavikPointsDialog.this.getParentShell());
            }
        });
    }
    
    protected void createNotNowLink(Composite buttons) {
        // Uses id 16, the same id as the Continue button, and aligns the link to the start of its
        // cell.
        createHyperlink(buttons, "Not Now", 16).setLayoutData(
            new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    }

}
