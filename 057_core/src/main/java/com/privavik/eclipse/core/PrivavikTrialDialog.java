/*
 * Runs a multi-step trial dialog whose content and buttons depend on the LicenseDialogMode given
 * to the constructor: an intro screen, an optional or mandatory registration form, and a
 * preparation screen. Each step is a separate instance, and buttonPressed closes the current one
 * before opening the next. The overrides here supply the title and messages, links, primary
 * button, details area and validation. setShellTitleMessage fills the message fields that
 * createDetailsArea later reads. Form values reach the preparation instance through
 * setTrialDetails, which must run before open so that createContents can pass them to
 * ProductRegistrar and delayComplete can pass the email on.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.activation.ProductRegistrar;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PrivavikTrialDialog
  extends PrivavikProductExpirationDialog2
  implements IDialogFieldListener
{
  /**
   * Assigned only in NEW_TRIAL mode with myEclipseMode set; otherwise it stays null and
   * createDetailsArea leaves out the extra hint label.
   */
  private String customerLicenseHint;
  /**
   * The three form fields are created only in the two registration modes, and validate and
   * buttonPressed read them only in those modes.
   */
  private ComboDialogField sourceCombo;
  private ComboDialogField technologyCombo;
  private SimpleStringDialogField emailField;
  /**
   * Set by setTrialDetails on a NEW_TRIAL_PREPARE instance; other instances keep the default null
   * or false values.
   */
  private String email;
  private String technology;
  private String source;
  /**
   * True when the preparation step came from the optional registration mode and false when it came
   * from the mandatory one; createLinks adds a Cancel link only when it is true.
   */
  private boolean registrationRequired;
  /**
   * Index 0 of each option list is a placeholder, and validate rejects a combo whose selection
   * index is still 0. myEclipseMode decides which technology list is shown.
   */
  private static final String[] technologyOptionsDefault = { "(choose technology)", "Java EE", "Maven", "Spring", 
    "Persistence", "Mobile", "Web Services", "Other" };
  private static final String[] technologyOptionsAlt = { "(choose technology)", "Java EE", "Web Services", "JavaScript", "Node", "Mobile", "Maven", "Other" };
  private static final String[] sourceOptions = { "(choose source)", "Friend", "Google", "Blog", "Twitter", "Team Standard", "Other" };
  
  public PrivavikTrialDialog(Shell parentShell, PrivavikCoreLicenseDialog.LicenseDialogMode mode)
  {
    super(parentShell, mode);
  }
  
  protected void setShellTitleMessage()
  {
    // footerMessage is filled only for NEW_TRIAL. Modes not listed set none of these fields here.
    // The registration and preparation modes fill the {0} slot with the product text through
    // getProductMessage.
    switch (this.mode)
    {
    case NEW_TRIAL: 
      this.title = "Ready to kick the tires?";
      if (this.myEclipseMode)
      {
        this.primaryMessage = "Are you ready to start your 30-day trial of MyEclipse?";
        this.secondaryMessage = "Here at Acme Software we're very proud of our software and we know you'll find it a great fit for your development. With over 16,000 companies and 70% of the Fortune 500 using MyEclipse, you've come to the right place.";
        this.footerMessage = "If you have any questions, go to Help > Forums for assistance!";
        this.customerLicenseHint = "Already one of our proud customers? Click below to enter your license.";
      }
      else
      {
        this.primaryMessage = "Welcome to Webclipse! Click Join below to join our Early Adopter Program and get a free 1 year license to the extras of paid Webclipse membership.";
        this.secondaryMessage = "Have an adopter license or already one of our paid premium customers? Click below to enter your license.";
        this.footerMessage = "Alternatively, click Try Anonymously to start using Webclipse for free -- we'll be rolling out our unlimited free licenses and paid plans for upgrades in the next few weeks.";
      }
      break;
    case NEW_TRIAL_REGISTRATION: 
      this.title = "Awesome, let's get going!";
      this.primaryMessage = getProductMessage("We just need three quick things from you to register and start your 30 day trial. You can use {0} for up to 7 days without registering.");
      this.secondaryMessage = getProductMessage("By giving us your email, we''ll send you the {0} Quick Reference guide! We'll follow that with periodic updates. You can unsubscribe at any time.");
      break;
    case NEW_TRIAL_REGISTRATION_MANDATORY: 
      this.title = "Registration is now mandatory";
      this.primaryMessage = "We just need three quick things from you to register and continue your trial.";
      this.secondaryMessage = getProductMessage("By giving us your email, we''ll send you the {0} Quick Reference guide! We'll follow that with periodic updates. You can unsubscribe at any time.");
      break;
    case NEW_TRIAL_PREPARE: 
      this.title = "Preparing your trial...";
      this.primaryMessage = getProductMessage("We''re getting everything up and going for you! Just give us a moment, and then you''ll see why {0}", "MyEclipse is the preferred full-spectrum IDE.", "Webclipse is the preferred add-on for Eclipse", "Angular IDE is the preferred add-on for Eclipse");
      this.secondaryMessage = getProductMessage("While you wait, did you know you can find out more at {0}?", "ide-product.example", "vendor.example/products/webclipse", "vendor.example/products/angular-ide");
    }
  }
  
  /**
   * Call this before open on a preparation instance, because createContents hands these values to
   * ProductRegistrar as soon as the contents are built.
   */
  private void setTrialDetails(String email, String technology, String source, boolean registrationRequired)
  {
    this.email = email;
    this.technology = technology;
    this.source = source;
    this.registrationRequired = registrationRequired;
  }
  
  protected void createLinks(Composite linkPanel)
  {
    // Each added widget is counted so that the link panel's grid gets one more column than there
    // are widgets. For example, the preparation step with registrationRequired adds Cancel, a
    // spacer and Learn More (3 items, 4 columns); without it, 2 items give 3 columns. Some of the
    // integers passed to createHyperlink match ids handled in buttonPressed, such as 20 for Back
    // and 24 for Try Anonymously.
    int columnCount = 0;
    if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL)
    {
      if (this.myEclipseMode)
      {
        createSpacer(linkPanel);
        columnCount++;
        createUpdateLicenseLink(linkPanel);
        columnCount++;
        createHyperlink(linkPanel, "Buy Now", Integer.valueOf(10));
        columnCount++;
      }
      else
      {
        createUpdateLicenseLink(linkPanel);
        columnCount++;
        createSpacer(linkPanel);
        columnCount++;
        createHyperlink(linkPanel, "Try Anonymously", Integer.valueOf(24));
        columnCount++;
      }
    }
    else if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION)
    {
      createHyperlink(linkPanel, "Back", Integer.valueOf(20));
      columnCount++;
      createSpacer(linkPanel);
      columnCount++;
      createHyperlink(linkPanel, "Register Later", Integer.valueOf(22));
      columnCount++;
    }
    else if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY)
    {
      createQuitLink(linkPanel);
      columnCount++;
      createSpacer(linkPanel);
      columnCount++;
      createUpdateLicenseLink(linkPanel);
      columnCount++;
    }
    else
    {
      // Only the optional-registration path gets Cancel; the mandatory path shows just the spacer
      // and Learn More.
      if (this.registrationRequired)
      {
        createContinueLink(linkPanel, "Cancel");
        columnCount++;
      }
      createSpacer(linkPanel);
      columnCount++;
      createHyperlink(linkPanel, "Learn More", getLearnMoreURL());
      columnCount++;
    }
    ((GridLayout)linkPanel.getLayout()).numColumns = (columnCount + 1);
  }
  
  protected Object[] getPrimaryButtonDetails()
  {
    // Returns a label and id pair. The checks run in order, so NEW_TRIAL without myEclipseMode
    // gets Join (26) before the general Start Trial (24) case can match. Modes not covered return
    // null.
    if ((!this.myEclipseMode) && (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL)) {
      return new Object[] { "Join", Integer.valueOf(26) };
    }
    if ((this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL) || (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION) || (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY)) {
      return new Object[] { "Start Trial", Integer.valueOf(24) };
    }
    if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_PREPARE) {
      // The preparation step gets id 0, and validate returns false for this mode in every case.
      return new Object[] { "Working...", Integer.valueOf(0) };
    }
    return null;
  }
  
  protected boolean canHandleShellCloseEvent()
  {
    return false;
  }
  
  protected void createDetailsArea(Composite detailsArea)
  {
    // There are three layouts by mode: intro text with the optional hint, a two-column form for
    // registration, or a running progress indicator for preparation. Any mode not matched above
    // falls into the progress branch.
    if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL)
    {
      createWrappedLabel(detailsArea).setText(this.primaryMessage);
      createWrappedLabel(detailsArea).setText(this.secondaryMessage);
      createWrappedLabel(detailsArea).setText(this.footerMessage);
      if (this.customerLicenseHint != null)
      {
        Label msg3Label = createWrappedLabel(detailsArea);
        msg3Label.setText(this.customerLicenseHint);
        addVerticalSpacing(msg3Label);
      }
    }
    else if ((this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION) || (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY))
    {
      createWrappedLabel(detailsArea).setText(this.primaryMessage);
      Composite dataArea = createGridLayoutComposite(detailsArea, 2);
      dataArea.setLayoutData(new GridData(768));
      ((GridLayout)dataArea.getLayout()).verticalSpacing = 20;
      this.emailField = createEmailDF(dataArea, -1);
      this.technologyCombo = createCombo(dataArea, "Top technology:", this.myEclipseMode ? technologyOptionsDefault : technologyOptionsAlt);
      // Both combos register this dialog as their listener, so each selection change reaches this
      // dialog's dialogFieldChanged.
      this.technologyCombo.setDialogFieldListener(this);
      this.sourceCombo = createCombo(dataArea, "How you found us:", sourceOptions);
      this.sourceCombo.setDialogFieldListener(this);
      createWrappedLabel(detailsArea).setText(this.secondaryMessage);
    }
    else
    {
      createWrappedLabel(detailsArea).setText(this.primaryMessage);
      ProgressIndicator progressIndicator = new ProgressIndicator(detailsArea, 0);
      // The animation starts at once, since this step shows no measured progress.
      progressIndicator.beginAnimatedTask();
      progressIndicator.setLayoutData(new GridData(768));
      createWrappedLabel(detailsArea).setText(this.secondaryMessage);
    }
  }
  
  protected Control createContents(Composite parent)
  {
    Control contents = super.createContents(parent);
    // Handles a field change with no specific field once the widgets exist, so the initial state
    // reflects the empty form before any user edit.
    dialogFieldChanged(null);
    if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_PREPARE)
    {
      // Registration is sent once, when the preparation window's contents are built. A delay of 9
      // seconds plus a rounded random amount up to 6 is then scheduled: Math.random() of 0.5 gives
      // 9 + 3 = 12 seconds, and the full range is 9 to 15.
      ProductRegistrar.doTrialRegistration(this.email, this.technology, this.source);
      int seconds = 9 + (int)Math.round(Math.random() * 6.0D);
      new PrivavikCoreLicenseDialog.DelayJob(seconds).schedule();
    }
    return contents;
  }
  
  protected void delayComplete()
  {
    // After the superclass's handling, the thanks page opens with the trial-registration action
    // and the email set through setTrialDetails.
    super.delayComplete();
    
    LicenseUtil.openThanksPage(LicenseUtil.ThanksAction.TRIALREG, this.email);
  }
  
  protected boolean validate(DialogField field)
  {
    // The registration modes need an email that PlatformUtil.isValidEmail accepts after trimming,
    // and both combos moved off their placeholder at index 0. The preparation step always reports
    // false, and every other mode reports true.
    boolean enableOK = true;
    if ((this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION) || (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY)) {
      enableOK = (PlatformUtil.isValidEmail(this.emailField.getText().trim())) && (this.technologyCombo.getSelectionIndex() != 0) && (this.sourceCombo.getSelectionIndex() != 0);
    } else if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_PREPARE) {
      enableOK = false;
    }
    return enableOK;
  }
  
  protected void buttonPressed(int buttonId)
  {
    // Each handled case closes this window and may open the next step, then breaks out of the
    // switch, so super.buttonPressed still runs for every id, including unhandled ones.
    switch (buttonId)
    {
    case 26: 
      PlatformUIUtil.openLink("https://www.vendor.example/go/webclipse-early-adopter");
      close();
      break;
    case 20: 
      close();
      openTrialDialog(PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL);
      break;
    // The product is shut down with the given reason before this window closes.
    case 18: 
      ViperCore.getDefault().shutdownProduct(true, getParentShell(), "Trial Registration Required");
      
      close();
      break;
    case 24: 
      // Id 24 is shared by Start Trial and Try Anonymously, and outside myEclipseMode it only
      // closes. In myEclipseMode the intro step moves to optional registration. The registration
      // steps build a preparation dialog, copy the trimmed email and the combo texts into it
      // before open, and set registrationRequired only when coming from the optional mode.
      close();
      if (this.myEclipseMode) {
        if (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL)
        {
          openTrialDialog(PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION);
        }
        else if ((this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION) || (this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION_MANDATORY))
        {
          PrivavikTrialDialog dialog = new PrivavikTrialDialog(PlatformUIUtil.getActiveShell(), PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_PREPARE);
          dialog.setTrialDetails(this.emailField.getText().trim(), this.technologyCombo.getText(), this.sourceCombo.getText(), this.mode == PrivavikCoreLicenseDialog.LicenseDialogMode.NEW_TRIAL_REGISTRATION);
          
          dialog.open();
        }
      }
      break;
    }
    super.buttonPressed(buttonId);
  }
  
  /**
   * Returns true exactly when the licensed check on ViperCore's default instance returns false.
   */
  protected boolean isLicenseOK()
  {
    return !ViperCore.getDefault().isWebclipseLicensed();
  }
  
  /**
   * Builds a fresh instance on the active shell rather than on this dialog's parent; callers close
   * this instance first.
   */
  private void openTrialDialog(PrivavikCoreLicenseDialog.LicenseDialogMode mode)
  {
    new PrivavikTrialDialog(PlatformUIUtil.getActiveShell(), mode).open();
  }
}
