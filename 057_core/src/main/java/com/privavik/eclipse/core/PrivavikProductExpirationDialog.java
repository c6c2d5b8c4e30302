/*
 * Builds the dialog shown when a license or trial nears or passes expiry. The constructor captures
 * the license state and computes two flags once: whether time remaining is shown, and whether a
 * secure distribution server is active. setShellTitleMessage turns the days remaining into a
 * status sentence, and createDetailsArea wraps that sentence with guidance for the current mode.
 * The buttons, links and primary action all branch on the same flags (trial, activationRequired,
 * quitOnly, secureServerActive). Each button id doubles as the dialog return code, and
 * buttonPressed maps it to an action: purchase link, trial extension, queued wizard, shutdown or
 * close.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.gsdc.GSDCController;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.ui.wizard.ActivationWizard;
import com.privavik.eclipse.core.ui.wizard.LicenseEnforcementWizardDialog;
import com.privavik.eclipse.core.ui.wizard.UpdateLicenseWizard;
import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Dialog shown when the product license or free trial is about to expire or has expired.
 * Depending on the mode it offers buying/renewing, updating the license, extending the trial,
 * activating, continuing or quitting.
 */
public class PrivavikProductExpirationDialog extends PrivavikCoreLicenseDialog {
	/**
	 * Button ids. buttonPressed also stores each one with setReturnCode, and createButton,
	 * getPrimaryButtonDetails and the link listeners all pass these same values.
	 */
	public static final int BUYNOW_IDX = 10;
	public static final int UNLOCK_IDX = 12;
	public static final int EXTEND_TRIAL_IDX = 13;
	public static final int ACTIVATE_IDX = 14;
	public static final int CONT_IDX = 16;
	public static final int QUIT_IDX = 18;
	
	private String licensee;
	private Date expiryDate;
	private int statusCode;
	private boolean trial;
	private boolean activationRequired;
	/**
	 * When set, Quit replaces Continue in the buttons and links, and the details text asks for a
	 * license now rather than warning ahead of expiry.
	 */
	private boolean quitOnly;
	private boolean showTimeRemaining;

	private boolean mobiOne;
	/**
	 * Set by setIPMode. When it is non-null, it replaces the whole details text and stops
	 * setShellTitleMessage from rewriting message.
	 */
	private String overrideMessage;
	private String message;
	/**
	 * Sampled once in the constructor, so a change in server state after that is not reflected in
	 * this dialog's text or buttons.
	 */
	private boolean secureServerActive;
	
	public PrivavikProductExpirationDialog(Shell parentShell, String title,
			String message, String licensee, Date expiryDate, int statusCode,
			boolean isTrialMode, boolean quitOnly, boolean activationRequired) {
		super(parentShell, LicenseDialogMode.LICENSE_EXPIRED);
		// XOR toggles the close bit of the inherited style, so the close trim is removed only if
		// that style already includes it.
		setShellStyle(getShellStyle() ^ SWT.CLOSE);
		this.title = title;
		this.message = message;
		this.licensee = licensee;
		this.expiryDate = expiryDate;
		this.statusCode = statusCode;
		this.trial = isTrialMode;
		this.quitOnly = quitOnly;
		this.activationRequired = activationRequired;
		this.mobiOne = PlatformUtil.isMobiOne();
		// Time is hidden only for a trial in quit-only mode that still has days left. Because of
		// short-circuiting, daysRemaining (and so expiryDate) is read only when both trial and
		// quitOnly are true.
		showTimeRemaining = !isTrial() || !quitOnly || daysRemaining() <= 0;
		secureServerActive = GSDCController.getInstance().isActive();
	}

	public void setIPMode(String message) {
		this.overrideMessage = message;
	}
	
	@Override
	protected void setShellTitleMessage() {
		this.shellTitle = ViperCore.getDefault().getResourceString("Privavik_License_Manager_Title");
		
		// An override message set through setIPMode leaves message untouched, because
		// createDetailsArea then shows the override instead.
		if ( overrideMessage == null ) {
			if ( showTimeRemaining ) {
				if (isTrial())  {
					message = "Your free trial ";
					message += describeExpiry(daysRemaining());
				} else if ( activationRequired ) {
					// A remaining value below 1 covers both today and the past, so it uses the
					// expiry wording. Otherwise it counts down, for example 1 gives "1 day" and 5
					// gives "5 days".
					int remaining = (int) daysRemaining();
					if ( remaining < 1 ) {
						message = "Your unactivated use of " + productName() + 
								 describeDaysLeft(remaining);
					} else {
						message = "You have " + remaining + (remaining > 1 ? " days" : " day" ) + 
								" remaining to activate " + productName();
					}
				} else {
					message = "Your license ";
					message += describeExpiry(daysRemaining());									
				}
			} else {
				if ( isTrial() ) {
					message = "Your free product trial has expired.";
				} else if ( activationRequired ) {
					message = "You must activate " + productName();
				} else {
					message = "Your license has expired.";
				}
			}
		}
	}
	
	private String productName() {
		// The trailing space is relied on by every concatenation below, such as productName() +
		// "please choose".
		return mobiOne ? "MobiOne Studio " : "MyEclipse ";
	}
	
	public static String getProductPurchaseLink() {
		String purchaseLink = "";
		if (! PlatformUtil.isMobiOne() ){
			String subId = LicenseUtil.getCurrentLicensee();
			String subCode = LicenseUtil.getCurrentLicenseCode();
			
			String params;
			// Without both a licensee and a license code, the generic purchase link is used and
			// only the system UID is sent. With both, the renew link is used and all three values
			// are sent.
			if (PlatformUtil.isNullOrEmpty(subId) || PlatformUtil.isNullOrEmpty(subCode) ) {
				params = "systemUID=" + LicenseUtil.getSystemUID();
				// no license details available for renewal
				purchaseLink = ViperCore.getDefault().getResourceString("web.link.purchase");
			} else {
				params = "subId=" + subId + "&subCode=" + subCode + "&systemUID=" + LicenseUtil.getSystemUID();
				// provide link for renewal
				purchaseLink = ViperCore.getDefault().getResourceString("web.link.renew");
			}
			String base64encodeParams;
			try {
				// The parameters are Base64-encoded as UTF-8 bytes; the catch falls back to the
				// platform default charset.
				base64encodeParams = Base64.encodeToString(params.getBytes("UTF-8"), false);
			} catch (UnsupportedEncodingException e) {
				base64encodeParams = Base64.encodeToString(params.getBytes(), false);
			}
			// The encoded parameters are appended straight onto the resource URL with no separator
			// added.
			purchaseLink += base64encodeParams;
		}else {
			 purchaseLink = ViperCore.getDefault().getResourceString("mobione.web.link.purchase");
		}
		return purchaseLink;
	}

	protected void createDetailsArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(3, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		String msg = "Thank you for ";
		if ( isTrial() ) 
			msg += "evaluating " + productName();
		else
			msg += "choosing " + productName();
		
		msg += "\n\n";
		// The status sentence from setShellTitleMessage appears, indented, only when
		// showTimeRemaining is true. If setShellTitleMessage has not run, message is still the
		// constructor's value.
		msg += showTimeRemaining ? "        " + message + "\n\n" : "";
		
		// The override replaces everything built so far, including the thank-you line.
		if (overrideMessage != null )
			msg = overrideMessage;
		else if ( quitOnly ) {
			if ( !isTrial() && activationRequired ) {
				msg += "To continue use of " + productName() + "please choose " +
						"\"Activate\" to enable " + productName() + "to use your " +
						"current license. ";
				if ( !secureServerActive )
					msg += "If you have a new " + productName() + "license code choose \"Update License\" "
							+ "to enter your license details and resume use of " + productName();
			} else if ( secureServerActive ) {
				msg += "To continue use of " + productName() + "an updated license pack with a later expiration date " +
						"must be installed into the Secure Distribution Server located at:" + "\n" + 
						GSDCController.getInstance().getActivationServerURL() + 
						"\nPlease ask your administrator to contact Privavik so we can help to resolve this immediately.";
			} else {
				msg += "To continue use of " + productName() + "please choose " +
						"\"Buy\" to purchase a " + productName() + "license. "; 
				msg += "If you already have a " + productName() + "license code choose \"Unlock\" "
						+ "to enter your license details and resume use of " + productName();
			}
		} else {
			if ( !isTrial() && activationRequired ) {
				msg += "You must activate your " + productName() + "license to avoid interruption of service. Please " +
						"choose \"Activate\" to initiate this quick and easy process. ";
				if ( !secureServerActive )
					msg += "If have a new " + productName() + "license code choose \"Update License\" "
							+ "to enter your license details and resume use of " + productName();
			} else if ( secureServerActive ) {
				msg += "To continue uninterrupted use of " + productName() + "an updated license pack must be installed " +
						"into the Secure Distribution Server prior to the exipiration date. The distribution server currently " +
						"in use is located at:" + "\n" + GSDCController.getInstance().getActivationServerURL();
			} else {
				if ( isTrial() )
					msg += "To avoid interruption of service at the end of your free trial period please choose " +
							"\"Buy\" to purchase "  + productName();
				else { 
					msg += "To continue uninterrupted use of " + productName() + "please choose " +
							"\"Upgrade or Renew\" to upgrade or renew your " + productName() + "license. "; 
				}
				msg += "If you already have a " + productName() + "license code choose \"Unlock\" "
						+ "to enter your license details and resume use of " + productName();
			}
		}

		Label details = new Label(comp, SWT.WRAP);
		details.setText(msg);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A width hint gives the wrapping label a fixed width; without it, a long text would widen
		// the dialog instead of wrapping.
		gd.widthHint = 650;
		details.setLayoutData(gd);
		setLabelStyle(details);
	}
	
	private String getStatusCodeText() {
		return String.valueOf(statusCode);
	}
	
	private String formatExpirationDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
		return sdf.format(expiryDate);
	}

	/**
	 * Rounds up to whole days. Expiry 36 hours ahead gives 1.5, which rounds to 2. Expiry 12 hours
	 * ago gives -0.5, which rounds to 0 ("expires today"). Expiry 30 hours ago gives -1.25, which
	 * rounds to -1 ("expired yesterday").
	 */
	private long daysRemaining() {
		long now = System.currentTimeMillis();
		double millisecondsInDay = 86400000;  //60 seconds * 60 minutes * 24 hours * 1000 = 86.4 million
		return (long)Math.ceil((float)(expiryDate.getTime() - now) / (float)millisecondsInDay);
	}
	
	private String describeExpiry(long daysRemaining) {
	    String expiryMsg = "";
        // Maps the signed day count to a phrase. For example, -3 gives "expired 3 days ago.", 0
        // gives "expires today." and 4 gives "expires in 4 days.".
        if(daysRemaining < -1){
            expiryMsg += "expired " + Math.abs(daysRemaining) + " days ago.";
        }else if ( daysRemaining == -1 ) {
            expiryMsg += "expired yesterday.";
        }else if ( daysRemaining == 0 ) {
            expiryMsg += "expires today.";
        }else if ( daysRemaining == 1 ) {
            expiryMsg += "expires tomorrow.";
        }else if ( daysRemaining > 1 ){
            expiryMsg += "expires in " + daysRemaining + " days.";
        }
	    
		return expiryMsg;
	}
	
	 /**
	  * Same mapping as describeExpiry. It completes the activation sentence begun in
	  * setShellTitleMessage.
	  */
	 private String describeDaysLeft(long daysRemaining) {
         String expiryMsg = "";
         if(daysRemaining < -1){
             expiryMsg += "expired " + Math.abs(daysRemaining) + " days ago.";
         }else if ( daysRemaining == -1 ) {
             expiryMsg += "expired yesterday.";
         }else if ( daysRemaining == 0 ) {
             expiryMsg += "expires today.";
         }else if ( daysRemaining == 1 ) {
             expiryMsg += "expires tomorrow.";
         }else if ( daysRemaining > 1 ){
             expiryMsg += "expires in " + daysRemaining + " days.";
         }
         
         return expiryMsg;
     }
	 
	 private String getLicenseeName() {
		 // Trial users get a localized placeholder name instead of the licensee string.
		 return isTrial() ? lookupString("ExpirationDialog_trial_user") : licensee;
	 }

	@Override
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	
	@Override
	protected void createLinks(Composite navArea) {
		// With a secure server active, no links are added at all, and the primary button alone
		// carries the action.
		if ( !secureServerActive ) {
			if ( activationRequired )
				createUpdateLicenseLink(navArea);
			else {
				if (isTrial()) {
					Hyperlink extendLink = new Hyperlink(navArea, SWT.NONE);
					extendLink.setText("Extend Trial");
					extendLink.addHyperlinkListener(new LinkOrButtonListener(EXTEND_TRIAL_IDX));
					setLinkStyle(extendLink);			
					// The empty space fills the cell after the link, so the next link starts in a
					// new cell of the nav area grid.
					DialogField.createEmptySpace(navArea);
				}
				createUpdateLicenseLink(navArea);
				DialogField.createEmptySpace(navArea);
			}
		
			if ( quitOnly ) {
				Hyperlink buyLink = new Hyperlink(navArea, SWT.NONE);
				buyLink.setText("Quit");
				buyLink.addHyperlinkListener(new LinkOrButtonListener(QUIT_IDX));
				setLinkStyle(buyLink);
			} else {
				createContinueLink(navArea);
			}
		}
	}
	
	@Override
	protected Object[] getPrimaryButtonDetails() {
		// Returns a label and button id pair. Activation takes priority. Without a secure server
		// the pair is buy or renew; with one, only Quit or Continue remain.
		if ( activationRequired ) {
			return new Object[] { "Activate", ACTIVATE_IDX };
		} else {
			if ( !secureServerActive ) {
				String btnLabel = isTrial() ? lookupString("PrivavikProduct_ExpirationDialog_buy_now") : lookupString("ExpirationDialog_upgrade_renew");
				return new Object[] { btnLabel, BUYNOW_IDX };
			} else {
				if ( quitOnly )
					return new Object[] { "Quit", QUIT_IDX };
				else 
					return new Object[] { "Continue", CONT_IDX };
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The activation path shows Activate first, adds Update License only when no secure server
		// is active, then ends with Quit or Continue.
		if ( activationRequired ) {
			createButton(parent, ACTIVATE_IDX, "Activate", false);
			if ( !secureServerActive )
				createButton(parent, UNLOCK_IDX, "Update License", false);
			
			if ( quitOnly ) 
				createButton(parent, QUIT_IDX, lookupString("PrivavikProduct_ExpirationDialog_quit"), false);
			else
				createButton(parent, CONT_IDX, lookupString("PrivavikProduct_ExpirationDialog_continue"), false);
		} else {
			String btnLabel = isTrial() ? lookupString("PrivavikProduct_ExpirationDialog_buy_now") : lookupString("ExpirationDialog_upgrade_renew");
			// Purchase, unlock and trial-extension buttons appear only without a secure server, so
			// with one active only Quit or Continue is offered.
			if ( !secureServerActive ) {
				createButton(parent, BUYNOW_IDX, btnLabel, false);
				createButton(parent, UNLOCK_IDX, lookupString("PrivavikProduct_ExpirationDialog_enter_code"), false);
				if (isTrial())
					createButton(parent, EXTEND_TRIAL_IDX, lookupString("ExpirationDialog_extend_trial"), false);
			}
			if ( quitOnly ) 
				createButton(parent, QUIT_IDX, lookupString("PrivavikProduct_ExpirationDialog_quit"), false);
			else
				createButton(parent, CONT_IDX, isTrial() ? lookupString("PrivavikProduct_ExpirationDialog_continue_trial") : lookupString("PrivavikProduct_ExpirationDialog_continue"), false);
		}
	}
	

	private boolean isTrial() {
		return trial;
	}
	
	protected void createSeparator(Composite parent, int columns) {
		new Separator(SWT.HORIZONTAL | SWT.SEPARATOR)
				.doFillIntoGrid(parent, columns, 3);
	}

	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	protected void buttonPressed(int buttonId) {
		// The pressed id is recorded as the return code first, so a caller can read it even for
		// Buy Now and Extend Trial, which leave the dialog open.
		setReturnCode(buttonId);
		
		switch (buttonId) {		
		case EXTEND_TRIAL_IDX:
			LicenseUtil.requestTrial(getParentShell(), ViperCore.getDefault()
					.getResourceString("web.extend.trial.link"));
			break;
		case UNLOCK_IDX:
			// The wizard is queued on the display and this dialog closes right after. The wizard
			// therefore opens on the parent shell once this dialog is gone.
			PlatformUIUtil.postOnDisplayQueue(new Runnable() {
				@Override
				public void run() {
					UpdateLicenseWizard wiz = new UpdateLicenseWizard();
					LicenseEnforcementWizardDialog wizDlg = new LicenseEnforcementWizardDialog(getParentShell(), wiz);
					wizDlg.open();
					// If the license is still invalid after the wizard, validation runs again with
					// the first flag set.
					if ( !isLicenseOK() ) 
						ViperCore.getDefault().isLicenseValid(true, false);
				}
			});
			close();
			break;
		case ACTIVATE_IDX:
			PlatformUIUtil.postOnDisplayQueue(new Runnable() {
				@Override
				public void run() {
					Shell shell = getParentShell();
					ActivationWizard wiz = new ActivationWizard();
					LicenseEnforcementWizardDialog wizDlg = new LicenseEnforcementWizardDialog(shell, wiz, 1);
                    // The activation wizard dialog gets a fixed page size of 400 by 250 before
                    // opening.
                    wizDlg.setPageSize(400, 250);
					wizDlg.open();	
					// Same follow-up as the unlock path, but it checks validity directly rather
					// than through isLicenseOK.
					if ( !ViperCore.getDefault().isLicenseValid(false, false) ) 
						ViperCore.getDefault().isLicenseValid(true, false);
				}
			});
			close();
			break;
		case CONT_IDX:
			close();
			break;
		case QUIT_IDX:
			// The shutdown reason is chosen in order: trial ended, then activation required, then
			// license required.
			ViperCore.getDefault().shutdownProductIfNeeded(true, getParentShell(), 
					isTrial() ? "Free trial period has ended" : (
							activationRequired ? "Activation required to continue" : 
									productName() + "license required to continue"));
			close();
			break;
		case BUYNOW_IDX:
			// If the browser link cannot be opened, a warning dialog shows the purchase link
			// instead. The link is built a second time for that dialog.
			if ( !PlatformUIUtil.openLink(getProductPurchaseLink())) {
				 new URLMessageDialog(getParentShell(),ViperCore.getDefault().getResourceString(
				 "LicenseValidator_dialog_buynowlink_title"), ViperCore
				 .getDefault().getResourceString(
				 "LicenseValidator_dialog_subscriptionlink_message"),
				 MessageDialog.WARNING,
				 getProductPurchaseLink()).open();
			}

			break;
		// Any other id simply closes the dialog.
		default:
			close();
		}
	}
	
	protected String lookupString(String key) {
		return ViperCore.getDefault().getResourceString(key);
	}
	
	@Override
	protected boolean isLicenseOK() {
		// Checks validity with both flags false, the same call the activation path uses before
		// revalidating.
		return ViperCore.getDefault().isLicenseValid(false, false);
	}
}
