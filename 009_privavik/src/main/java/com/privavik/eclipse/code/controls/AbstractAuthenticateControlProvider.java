/*
 * Builds a combined login and registration form with user name, email and password fields, each
 * showing a status icon and tip, plus an optional coupon panel and an error row for a previous
 * result. Every field edit calls revalidate, which checks the fields for the current mode; in
 * registration mode it reads cached availability answers and hands any values not yet cached to a
 * background job. That job posts them to a web endpoint, stores the answers in the shared maps and
 * revalidates on the display thread. Submitting shows a processing view, runs signup or
 * authentication asynchronously, and processResult then picks the next view on the display thread.
 */
package com.privavik.eclipse.code.controls;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.code.ViperCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.code.common.portability.wizard.SimpleStringDialogFieldWithInfo;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.controls.login.ProcessingControlProvider;
import com.privavik.eclipse.code.core.coupon.Coupon;
import com.privavik.eclipse.code.core.coupon.OfferCouponService;
import com.privavik.eclipse.code.personal.PersonalAuthentication;
import com.privavik.eclipse.code.personal.PersonalSignup;
import com.privavik.eclipse.code.personal.PhoningHomeJob;
import com.privavik.eclipse.code.ui.ContentAction;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses supply the intro text and build the provider shown again after a failed attempt; mode
 * is protected so they can read the current mode.
 */
public abstract class AbstractAuthenticateControlProvider
    extends AbstractControlProvider
    implements IDialogFieldListener {

  private Pattern emailPattern = Pattern
      .compile( "\\b[\\w.%-]+@[-.\\w]+\\.[A-Za-z]{2,4}\\b" );

  private SimpleStringDialogFieldWithInfo userNameField;
  private SimpleStringDialogFieldWithInfo emailField;
  private SimpleStringDialogFieldWithInfo passwordField;
  private Composite optionsComposite;
  protected LoginMode mode;
  private IStatus status;
  private String userName;
  private String password;

  private String email;
  private Button actionButton;
  private Link toggleLink;
  private Image greenCheckIcon;
  private Image checkingIcon;
  private Image errorIcon;
  private Image warningIcon;
  private Image questionIcon;
  private Image cautionIcon;

  /**
   * Cached server answers keyed by the exact typed text, true meaning available; an absent key
   * means not checked yet, which makes validateForRegistration show the checking icon and request
   * a check. Both maps are filled by the uniqueness job and read by revalidate.
   */
  private Map<String, Boolean> userNameAvailable = new HashMap<>();
  private Map<String, Boolean> emailAvailable = new HashMap<>();

  /**
   * Result of the last validation; the action button's isEnabled reads it, and Return in a text
   * field only submits while the button is enabled.
   */
  protected boolean isValid;
  /**
   * One job instance is reused for every check; checkUniquenessOf cancels and reschedules it as
   * the typed values change.
   */
  private CheckUniquenessJob uniquenessJob = new CheckUniquenessJob();
  private Image grayCheckIcon;
  /**
   * Widgets that show the previous status; the mode toggle disposes them so the old error
   * disappears.
   */
  private Control[] errorControls;

  /**
   * Fields start empty; the status, if non-null, is shown as an error row by createBody.
   */
  public AbstractAuthenticateControlProvider( LoginMode mode,
      IStatus status ) {
    this.mode = mode;
    this.status = status;
  }

  /**
   * These values prefill the text fields in createBody, e.g. to restore what the user typed after
   * a failed attempt.
   */
  public AbstractAuthenticateControlProvider( LoginMode mode,
      IStatus status,
      String username,
      String password,
      String email ) {
    this.mode = mode;
    this.status = status;
    this.userName = username;
    this.password = password;
    this.email = email;
  }
  
  /**
   * Each text control is wrapped by setup so Return submits the form, and the tab order follows
   * the visual order ending on the action button.
   */
  @Override
  protected void populateTabOrder( List<Control> tabbingOrderControl ) {
    tabbingOrderControl.add( setup( userNameField.getTextControl( null ) ) );
    tabbingOrderControl.add( setup( emailField.getTextControl( null ) ) );
    tabbingOrderControl.add( setup( passwordField.getTextControl( null ) ) );
    tabbingOrderControl.add( actionButton );
  }

  /**
   * Return only triggers authentication when the action button is enabled, so an invalid form
   * cannot be submitted from the keyboard.
   */
  public Text setup( Text text ) {
    text.addTraverseListener( new TraverseListener() {
      @Override
      public void keyTraversed( TraverseEvent e ) {
        if( e.detail == SWT.TRAVERSE_RETURN && actionButton.isEnabled() ) {
          performAuthentication();
        }
      }
    } );
    return text;
  }

  /**
   * Any edit to any of the three fields re-runs validation for the current mode.
   */
  @Override
  public void dialogFieldChanged( DialogField field ) {
    revalidate();
  }

  /**
   * The email field is excluded from layout rather than disposed, so its text survives switching
   * modes; the relayout of the composite and container reclaims or restores its space. Nothing
   * happens before the options composite exists or after it is disposed.
   */
  private void setEmailVisible( boolean visible ) {
    if( optionsComposite != null && !optionsComposite.isDisposed() ) {
      emailField.setExcluded( !visible );
      if( optionsComposite != null ) {
        optionsComposite.layout( true, true );
        controlContainer.relayout();
      }
    }
  }

  protected abstract String getIntroText();
  
  @Override  
  protected void createBody( Composite parent ) {

    // In a view the form is narrower: width hints are set, spacer labels are dropped and the
    // delivery-log and license-key links are not created.
    boolean inView = controlContainer
        .getContainerMode() == ContainerMode.IN_VIEW;

    // field status icons
    questionIcon = WebIcon
        .lookupByID( "fontawesome:question-circle-o", false )
        .createImage( IconColor.green, 16 );
    greenCheckIcon = WebIcon
        .lookupByID( "fontawesome:check", false )
        .createImage( IconColor.green, 16 );
    grayCheckIcon = WebIcon
        .lookupByID( "fontawesome:check", false )
        .createImage( IconColor.gray, 16 );
    checkingIcon = WebIcon
        .lookupByID( "ionicons:android-more-horizontal", false )
        .createImage( IconColor.gray, 16 );
    errorIcon = WebIcon
        .lookupByID( "fontawesome:exclamation-circle", false )
        .createImage( IconColor.red, 16 );
    // The red question glyph marks an incomplete email, a short password and wrong credentials.
    warningIcon = WebIcon
        .lookupByID( "fontawesome:question-circle-o", false )
        .createImage( IconColor.red, 16 );
    cautionIcon = WebIcon
        .lookupByID( "fontawesome:question-circle-o", false )
        .createImage( IconColor.orange, 16 );

    // May be replaced below when a coupon panel is shown.
    String introText = getIntroText();
    
    Coupon coupon = null;
    // The coupon is only fetched when the runtime class name contains that substring; the UI
    // thread waits at most five seconds, and a timeout or any other failure leaves coupon null so
    // no panel appears.
    if ( this.getClass().getName().contains( "LoginForTrialControlProvider" )) {
      try {
        coupon = OfferCouponService.getInstance().getCoupon( "anonymousTrialExpired" ).get( 5,
            TimeUnit.SECONDS );
      } catch( Exception e1 ) {
      }
    }
    
    // Two-column bordered panel: title and description on the left, with the Redeem button on the
    // right spanning both rows. The "skip.css.background" flags keep styling from overriding the
    // backgrounds set here.
    if (coupon != null) {
      Composite couponComposite = new Composite( parent, SWT.BORDER );
      couponComposite.setData( "skip.css.background", "true" );
      GridLayoutFactory.fillDefaults().margins( 10, 10 ).numColumns( 2 ).spacing( 0, 5 ).applyTo( couponComposite );
      GridDataFactory.fillDefaults().grab( true, false ).applyTo( couponComposite );
      // Dark Eclipse theme gives black; otherwise the dark dev style gives a near-black RGB
      // colour, and anything else gives white.
      if ( !PlatformUIUtil.isEclipseDarkTheme()) {
        if ( PlatformUIUtil.isDevStyleDark() ) {
          couponComposite.setBackground( new Color(Display.getDefault(), 0x01, 0x02, 0x01));
        } else {
          couponComposite.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE ));
        }
      } else {
        couponComposite.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_BLACK ));
      }
      
      Label l = createHeader( couponComposite, coupon.getTitle() );
      l.setData( "skip.css.background", "true" );
      l.setBackground( couponComposite.getBackground() );
      GridDataFactory.fillDefaults().grab( true, false ).applyTo( l );
      
      final String url = coupon.getUrl();
      FlatButton button = createFlatButton( couponComposite, new ContentAction( "Redeem", null ) {      
        @Override
        public void execute() {
          PlatformUIUtil.openLink( url );
        }
      } );
      button.setData( "skip.css.background", "true" );
      button.setIgnoreCSSForeGround( true );
      button.setBackground( couponComposite.getBackground() );
      FontData fontData = getDialogFont().getFontData()[0];
      // Dialog font at 80% height in bold; the int cast truncates, so a 9-point font becomes 7
      // points and a 10-point font becomes 8.
      button.setFont( new Font( getDialogFont().getDevice(), fontData.getName(), (int)(fontData.getHeight()*0.8), fontData.getStyle() | SWT.BOLD ) );
      if ( PlatformUIUtil.isDevStyleDark() ) {
        button.setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_BLACK ));
      } else {
        if (PlatformUIUtil.isEclipseDarkTheme() || PlatformUIUtil.isDarkThemeUsed() ) {
          button.setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE ));          
        } else {   
          button.setForeground( Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE ));
        }
      }
      GridDataFactory.fillDefaults().span( 1,2 ).grab( false, false ).align( SWT.END, SWT.CENTER ).applyTo( button );

      Label l2 = LicensingUIUtil.createWrappedLabel( couponComposite, coupon.getDescription() );
      l2.setData( "skip.css.background", "true" );
      l2.setBackground( couponComposite.getBackground() );
      GridDataFactory.fillDefaults().align( SWT.LEFT, SWT.CENTER ).applyTo( l2 );
      // Under a coupon the intro becomes a fixed registration offer instead of the subclass text.
      introText = "Or register now to keep using CodeMix for another 21 days for free."; 
    }
    
    Label introLabel = LicensingUIUtil.createWrappedLabel( parent, introText );
    introLabel.setFont( getDialogFont() );
    // A fixed width hint makes the wrapped label wrap inside the narrow view instead of widening
    // it.
    if( inView ) {
      ( (GridData) introLabel.getLayoutData() ).widthHint = 250;
    }


    // This link only appears outside a view and when no coupon panel took the space.
    if (!inView && coupon == null) {
      doCreateLink( parent, new ContentAction(
          "What's changed? Check out the CodeMix <a>Delivery Log</a>.", null ) {
        @Override
        public void execute() {
          PlatformUIUtil.openLink(
              "https://www.vendor.example/products/codemix/deliverylog/" );
        }
      } );
    }

    // Four-column grid; each text control below spans two columns, and the error, button and link
    // rows are sized to fill four.
    optionsComposite = ControlContainerLayoutFactory.createOptionsComposite( parent, 4 );
    GridData layoutData = new GridData( GridData.FILL_HORIZONTAL );
    optionsComposite.setLayoutData( layoutData );
    GridLayout layout = (GridLayout) optionsComposite.getLayout();
    layout.horizontalSpacing = 6;

    userNameField = LicensingUIUtil.createStringDFWithInfo( "User Name: ", optionsComposite,
        -1 );
    // The prefilled text is set without update and before the listener is attached, so no
    // validation runs while the other fields are still missing.
    if( userName != null ) {
      userNameField.setTextWithoutUpdate( userName );
    }
    userNameField.setDialogFieldListener( this );
    GridData layoutData2 = (GridData) userNameField.getTextControl( null ).getLayoutData();
    layoutData2.horizontalSpan = 2;
    // A small width hint in a view keeps the text controls from forcing the form wider.
    if( inView ) {
      layoutData2.widthHint = 40;
    }

    emailField = LicensingUIUtil.createStringDFWithInfo( "Your Email: ", optionsComposite,
        -1 );
    if( email != null ) {
      emailField.setTextWithoutUpdate( email );
    }
    emailField.setDialogFieldListener( this );
    layoutData2 = (GridData) emailField.getTextControl( null ).getLayoutData();
    layoutData2.horizontalSpan = 2;
    if( inView ) {
      layoutData2.widthHint = 40;
    }

    passwordField = LicensingUIUtil.createPasswordDFWithInfo( "Password: ", optionsComposite,
        -1 );
    if( password != null ) {
      passwordField.setTextWithoutUpdate( password );
    }
    passwordField.setDialogFieldListener( this );
    // Called once the email field exists, so login mode starts with it hidden.
    setEmailVisible( mode == LoginMode.REGISTRATION );
    layoutData2 = (GridData) passwordField.getTextControl( null ).getLayoutData();
    layoutData2.horizontalSpan = 2;
    if( inView ) {
      layoutData2.widthHint = 40;
    }

    // An error row for the previous result: outside a view a blank spacer label fills the first
    // column. errorControls records the row's widgets so the mode toggle can remove them.
    boolean forgotPasswordVisible = false;
    if( status != null ) {
      Label l = null;
      if( !inView ) {
        l = new Label( optionsComposite, SWT.NONE );
        l.setText( " " );
      }

      String msg = status.getMessage();
      // Exact message match only: "Incorrect password" or "No account found" in login mode gives
      // the reset-password link, while any other message, such as a network failure, is shown as
      // plain red text.
      if( mode == LoginMode.LOGIN
          && ( "No account found".equals( msg ) || "Incorrect password".equals( msg ) ) ) {
        String text = "User name or password is not correct. <a>Forgot password?</a>";
        if( inView ) {
          text = "Wrong user name or password. <a>Forgot?</a>";
        }
        forgotPasswordVisible = true;
        Link forgotPasswordLink = doCreateLink( optionsComposite,
            new ContentAction( text, null ) {
              @Override
              public void execute() {
                PlatformUIUtil.openLink(
                    "https://www.vendor.example/my-account/lost-password/",
                    false );
              }
            } );
        forgotPasswordLink.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_RED ) );
        forgotPasswordLink.setLinkForeground( Display.getDefault().getSystemColor( SWT.COLOR_DARK_GRAY ) );
        // Span 4 in a view, where there is no spacer; otherwise spacer plus 3 columns fills the
        // row.
        forgotPasswordLink.setLayoutData( GridDataFactory.fillDefaults().align( SWT.CENTER,
            SWT.CENTER ).span( inView ? 4 : 3, 1 ).create() );
        if( inView ) {
          errorControls = new Control[] { forgotPasswordLink };
        } else {
          errorControls = new Control[] { l, forgotPasswordLink };
        }
      } else {
        Label errorLabel = LicensingUIUtil.createWrappedLabel( optionsComposite,
            status.getMessage(), false );
        errorLabel.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_RED ) );
        errorLabel.setLayoutData( GridDataFactory.fillDefaults().span( 3, 1 ).create() );
        errorLabel.setFont( getDialogFont() );
        if( inView ) {
          errorControls = new Control[] { errorLabel };
        } else {
          errorControls = new Control[] { l, errorLabel };
        }
      }
    }

    // Runs before the action button exists, which the validators allow by checking it for null.
    // The wrong-credentials override below then replaces the icons and forces isValid false, so
    // the button starts disabled until the next edit revalidates.
    revalidate();

    if (forgotPasswordVisible)  {
      userNameField.setInfo( warningIcon, "User name or password is not correct" );
      passwordField.setInfo( warningIcon, "User name or password is not correct" );
      isValid = false;
    }
    
    if( !inView ) {
      // empty row
      new Label( optionsComposite, SWT.NONE ).setText( " " );
    }
    
    // The label follows the mode, and enabled state comes from isValid; the width hint is widened
    // by 10 for "Register" or 16 for "Login".
    actionButton = doCreateButton( optionsComposite, new ContentAction(
        mode == LoginMode.REGISTRATION ? "Register" : "Login", null ) {
      @Override
      public boolean isEnabled() {
        return isValid;
      }

      @Override
      public void execute() {
        performAuthentication();
      }
    } );
    GridData gd = (org.eclipse.swt.layout.GridData) actionButton.getLayoutData();
    gd.widthHint += mode == LoginMode.REGISTRATION ? 10 : 16;

    toggleLink = doCreateLink( optionsComposite, new ContentAction(
        mode == LoginMode.REGISTRATION ? "Already have an account?" : "Register a new account", null ) {

      @Override
      public void execute() {
        // Flipping the mode updates both labels and revalidates for the new mode, which cancels or
        // schedules uniqueness checks. It then disposes the old error row before setEmailVisible
        // relays out, so the freed space is reclaimed in the same layout pass.
        mode = mode == LoginMode.REGISTRATION ? LoginMode.LOGIN : LoginMode.REGISTRATION;
        toggleLink.setText(
            mode == LoginMode.REGISTRATION ? "<a>Already have an account?</a>"
                : "<a>Register a new account</a>" );
        actionButton.setText( mode == LoginMode.REGISTRATION ? "Register" : "Login" );

        revalidate();

        if( errorControls != null ) {
          for( Control control : errorControls ) {
            control.dispose();
          }
          errorControls = null;
        }

        setEmailVisible( mode == LoginMode.REGISTRATION );
      }

    } );
    // Spans 2 columns in a view and 1 otherwise, next to the action button.
    toggleLink.setLayoutData( GridDataFactory.swtDefaults().span( inView ? 2 : 1, 1 ).create() );
    // Outside an editor with the dev style in use, the link copies the parent background instead
    // of using styled colours.
    if (controlContainer.getContainerMode() != ContainerMode.IN_EDITOR && PlatformUIUtil.isDevStyleInUse()) {
      toggleLink.setData( "skip.css.background", "true" );
      toggleLink.setBackground( parent.getBackground() );
    }

    if( !inView ) {
      // Replaces the whole form with the license-key entry view.
      doCreateLink( parent, new ContentAction( "Have a license key? <a>Enter it now</a>", null ) {
        @Override
        public void execute() {
          controlContainer.showContent( new ExpirationControlProvider( null ) );

        }
      } ).setFont( getDialogFont() );
    }

    // Gray, wrapped footer explaining how the account and email are used.
    Label noticeLabel = LicensingUIUtil.createWrappedLabel( parent,
        "Your user account and associated email is used as part of ongoing customer service activities as well as trial and purchased license enforcement.",
        false );
    noticeLabel.setForeground( Display.getDefault().getSystemColor( SWT.COLOR_GRAY ) );
    noticeLabel.setFont( getDialogFont() );
  }

  /**
   * Synchronized on the provider. It returns early when the composite is disposed, because a
   * revalidate posted by the uniqueness job can arrive after the form has closed.
   */
  private synchronized void revalidate() {
    if( optionsComposite.isDisposed() ) {
      return;
    }
    if( mode == LoginMode.REGISTRATION ) {
      validateForRegistration();
    } else {
      validateForLogin();
    }
  }

  /**
   * Each field gets an icon and tip, and user name and email only count as valid once the cache
   * says they are available. A non-empty value not yet in the cache is passed to the job; e.g.
   * typing "bob" the first time shows the checking icon and schedules a check, and after the reply
   * true the job's revalidate shows the green check.
   */
  protected void validateForRegistration() {
    boolean userNameValid = false;

    String userNameToCheck = null;
    String userName = userNameField.getText();
    if( userName.length() == 0 ) {
      userNameField.setInfo( questionIcon, "A simple name or alias like 'bobcoder'" );
    } else if( userNameAvailable.containsKey( userName ) ) {
      if( userNameAvailable.get( userName ) ) {
        userNameField.setInfo( greenCheckIcon, "User name is available" );
        userNameValid = true;
      } else {
        userNameField.setInfo( errorIcon, "User name is already in use" );
      }
    } else {
      userNameField.setInfo( checkingIcon, "Checking user name availability" );
      userNameToCheck = userName;
    }

    boolean emailValid = false;

    String emailToCheck = null;
    String email = emailField.getText();
    if( email.length() == 0 ) {
      emailField.setInfo( questionIcon, "A good email for license related commmunications" );
    } else if( !emailPattern.matcher( email ).matches() ) {
      emailField.setInfo( warningIcon, "Email does not appear to be complete" );
    } else if( emailAvailable.containsKey( email ) ) {
      if( emailAvailable.get( email ) ) {
        emailField.setInfo( greenCheckIcon, "Email looks good" );
        emailValid = true;
      } else {
        emailField.setInfo( errorIcon, "Email is already registered" );
      }
    } else {
      emailField.setInfo( checkingIcon, "Checking email registration" );
      emailToCheck = email;
    }

    boolean passwordValid = false;
    String password = passwordField.getText();
    // At least four characters are required: "abc" gets the warning icon and stays invalid, while
    // "abcd" passes.
    if( password.length() == 0 ) {
      passwordField.setInfo( questionIcon, "A password with at least 4 characters" );
    } else if( password.length() < 4 ) {
      passwordField.setInfo( warningIcon, "A password with at least 4 characters" );
    } else {
      passwordField.setInfo( greenCheckIcon, "Password looks good" );
      passwordValid = true;
    }

    // A null is passed for each field already decided; when both are null the pending check is
    // cancelled.
    uniquenessJob.checkUniquenessOf( userNameToCheck, emailToCheck );

    // Registration needs all three fields valid.
    isValid = userNameValid && emailValid && passwordValid;
    if( actionButton != null ) {
      actionButton.setEnabled( isValid );
    }
  }

  /**
   * Login never checks availability, so any pending check is cancelled first. Fields only need to
   * be non-empty; a password under four characters shows a warning but still counts as valid, so
   * "abc" enables Login.
   */
  protected void validateForLogin() {
    uniquenessJob.checkUniquenessOf( null, null );
    
    boolean userNameValid = false;
    String userName = userNameField.getText();
    if( userName.length() == 0 ) {
      userNameField.setInfo( questionIcon, "A simple name or alias like 'bobcoder'" );
    } else {
      userNameField.setInfo( grayCheckIcon, null );
      userNameValid = true;
    }

    boolean passwordValid = false;
    String password = passwordField.getText();
    if( password.length() == 0 ) {
      passwordField.setInfo( questionIcon, "A password normally with at least 4 characters" );
    } else if( password.length() < 4 ) {
      passwordField.setInfo( warningIcon, "A password normally with at least 4 characters" );
      passwordValid = true;
    } else {
      passwordField.setInfo( grayCheckIcon, null );
      passwordValid = true;
    }

    isValid = userNameValid && passwordValid;
    if( actionButton != null ) {
      actionButton.setEnabled( isValid );
    }
  }

  /**
   * After the superclass builds the content, the email visibility is applied again for the current
   * mode so the layout matches.
   */
  @Override
  public Control createControl( Composite parent ) {
    Control result = super.createControl( parent );
    setEmailVisible( mode == LoginMode.REGISTRATION );
    return result;
  }
  
  /**
   * Trimmed checks, so text of only spaces counts as empty; email is only required in registration
   * mode.
   */
  protected boolean isAuthenticateEnabled() {
    if( mode == LoginMode.REGISTRATION ) {
      if( emailField.getText().trim().length() == 0 ) {
        return false;
      }
    }
    if( userNameField.getText().trim().length() == 0 ) {
      return false;
    }
    if( passwordField.getText().trim().length() == 0 ) {
      return false;
    }
    return true;
  }

  /**
   * The untrimmed texts are kept so the form can be refilled after a failure, while the request
   * itself uses trimmed values. The processing view replaces the form at once, and processResult
   * runs on a pool thread when the request completes.
   */
  protected void performAuthentication() {
    String userName = userNameField.getText();
    String password = passwordField.getText();
    String email = emailField.getText();
    if( mode == LoginMode.REGISTRATION ) {
      CompletableFuture<IStatus> task = CompletableFuture.supplyAsync( () -> {
        return PersonalSignup
            .from( userNameField.getText().trim(),
                passwordField.getText().trim(),
                emailField.getText().trim() )
            .getStatus();
      } );
      controlContainer
          .showContent( new ProcessingControlProvider( "Signing up, please wait..." ) );
      task.thenAcceptAsync(
          ( IStatus status ) -> processResult( userName, password, email, status ) );
    } else {
      CompletableFuture<IStatus> task = CompletableFuture.supplyAsync( () -> {
        return PersonalAuthentication
            .getStatusOf(
                userNameField.getText().trim(),
                passwordField.getText().trim() );
      } );
      controlContainer
          .showContent( new ProcessingControlProvider( "Logging in, please wait..." ) );
      task.thenAcceptAsync(
          ( IStatus status ) -> processResult( userName, password, email, status ) );
    }
  }

  /**
   * On success the login is tracked and the phone-home call runs on this non-UI thread before
   * switching to the display thread. There, a provider from the service wins; otherwise a valid
   * license gives the success view, a message containing "license expired" gives the buy view
   * without status, "activation error" gives the license-not-found view, and anything else gives
   * the buy view with the status. A failed login or signup rebuilds the form with the status and
   * the entered values.
   */
  protected void processResult( String userName, String password, String email, IStatus status ) {
    final IStatus phoningHomeResult;
    if( status.isOK() ) {
      controlContainer.trackAction( IControlContainer.UnlockAction.LoggedIn );
      phoningHomeResult = PhoningHomeJob.getDefault().doPhoningHome();      
    } else {
      phoningHomeResult = null;
    }

    Display.getDefault().asyncExec( () -> {
      if( phoningHomeResult != null ) {
        IControlProvider resultProvider = ExpirationProviderService
            .getPhoneHomeResultProvider( phoningHomeResult );
        if( resultProvider == null ) {
          if( LicenseChecker.hasValidLicense( false ) ) {
            resultProvider = new SuccessfullyLicensedControlProvider();
          } else {
            if( phoningHomeResult.getMessage().toLowerCase().contains( "license expired" ) ) {
              resultProvider = new BuyContentProvider( null );
            } else if( phoningHomeResult.getMessage().toLowerCase().contains( "activation error" ) )
              {
                resultProvider = new LicenseNotFoundContentProvider( phoningHomeResult );
              } else {
              resultProvider = new BuyContentProvider( phoningHomeResult );
            }
          }
        }
        // Personal access is tracked only when phone-home succeeded, whichever view is then shown.
        if( phoningHomeResult.isOK() ) {
            controlContainer.trackAction( IControlContainer.UnlockAction.PersonalAccess );
        }

        controlContainer.showContent( resultProvider );
        return;
      }
      controlContainer.showContent( createAuthenticationProvider( mode, status, userName,
          password, email ) );
    } );
  }

  /**
   * Receives the current mode, which the toggle may have changed since construction.
   */
  protected abstract IControlProvider createAuthenticationProvider( LoginMode mode, IStatus status, String userName,
      String password, String email );

  public enum LoginMode {
    REGISTRATION, LOGIN
  }

  /**
   * System job, so it is hidden from the progress UI. The pending values are guarded by the job's
   * monitor; checkUniquenessOf replaces them and schedules with a 500 ms delay, so a burst of
   * typing ends in a single request for the latest text.
   */
  public class CheckUniquenessJob extends Job {
    private String pendingUserName = null;
    private String pendingEmail = null;
    
    public CheckUniquenessJob() {
      super( "Checking uniqueness" );
      setSystem( true );
    }
    
    @Override
    protected IStatus run( IProgressMonitor monitor ) {
      String userName;
      String email;
      // The pending values are copied under the lock so a concurrent reschedule cannot change them
      // during the request.
      synchronized( this ) {
        userName = pendingUserName;
        email = pendingEmail;
      }
      if (userName == null && email == null) {
        return Status.OK_STATUS;
      }
      
      // Both default to true: if the request or JSON parsing fails, the catch only logs, and the
      // values are cached as available.
      boolean emailUnique = true;
      boolean userNameUnique = true;
      
      try {
        String contents = buildFormBody( userName, email );
        URL url = new URL("https://www.vendor.example/wp-json/codemix/username-email-available");
        IProxyData proxyData = ViperCore.getDefault().getProxyData();
        HttpURLConnection connection = ViperCore.getDefault().createURLConnection( url, proxyData );
        // 15-second connect and read timeouts; redirects are not followed, so a redirect response
        // is read as the body.
        int timeout = 15000;
        connection.setConnectTimeout( timeout );
        connection.setReadTimeout( timeout );
        connection.setDoOutput( true );
        connection.setInstanceFollowRedirects( false );
        connection.setRequestMethod( "POST" );
        connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty( "charset", "utf-8");
        connection.setRequestProperty( "Content-Length", Integer.toString( contents.length() ));
        connection.setUseCaches( false );
        OutputStream outputStream = connection.getOutputStream();
        outputStream.write( contents.getBytes( "UTF-8" ) );
        outputStream.flush();
        
        ObjectMapper mapper = new ObjectMapper();
        // The reply is read as a JSON object, and only the keys for values actually sent are
        // consulted.
        ObjectNode tree = (ObjectNode) mapper.readTree( new InputStreamReader( connection.getInputStream(), "UTF-8" ) );
        if (email != null) {
          emailUnique = tree.get( "email.unique" ).asBoolean();
        }
        if (userName != null) {
          userNameUnique = tree.get( "username.unique" ).asBoolean();
        }
      } catch (Exception e) {
        ViperCore.getDefault().log( "Unable to check uniqueness of user name", e );
      }
        
      // Cached answers are never removed, so a value checked once is not sent again while this
      // form exists.
      synchronized( this ) {
        if (email != null) {
          emailAvailable.put( email, emailUnique );
        }
        if (userName != null) {
          userNameAvailable.put( userName, userNameUnique );
        }
      }
      
      // Icons must be updated on the display thread; revalidate itself returns if the form has
      // been disposed meanwhile.
      Display.getDefault().asyncExec( () -> revalidate() );
      
      return Status.OK_STATUS;
    }

    private String buildFormBody( String userName, String email ) throws IOException {
      StringBuilder result = new StringBuilder();
      if( userName != null ) {
        result.append( "username=" );
        result.append( URLEncoder.encode( userName, "UTF-8" ) );
      }
      if( email != null ) {
        if( result.length() > 0 ) {
          result.append( "&" );
        }
        result.append( "email=" );
        result.append( URLEncoder.encode( email, "UTF-8" ) );
      }
      return result.toString();
    }

    /**
     * Both null cancels the job and clears the pending values. Otherwise it reschedules only when
     * the pair differs from the pending one; e.g. pending ("bob", null) followed by ("bobb", null)
     * cancels and schedules again, while a repeated ("bob", null) leaves the scheduled run alone.
     */
    protected synchronized void checkUniquenessOf( String userName, String email ) {
      if (userName == null && email == null) {
        cancel();
        pendingEmail = null;
        pendingUserName = null;
        return;
      }
      if( !valuesMatch( userName, pendingUserName )
          || !valuesMatch( email, pendingEmail ) ) {
        //abort previous check
        cancel();
        pendingUserName = userName;
        pendingEmail = email;
        schedule( 500 );
      }
    }

    /**
     * Null-safe equality: two nulls match, and a null against a non-null value never matches in
     * either order.
     */
    private boolean valuesMatch( String text1, String text2 ) {
      if (text1 == null && text2 == null) {
        return true;
      }
      if (text1 == null) {
        return false;
      }
      return text1.equals( text2 );
    }
  }
}
