/*
 * A modal login dialog with a logo, a header and a message, user and password fields, a link to
 * create an account, and Login and Later buttons. open runs its own event loop until the shell is
 * disposed. Login is enabled only while both fields are non-empty. Pressing it first opens the
 * terms dialog and passes a callback. Only when the terms were agreed does the callback call
 * IconDefSecurityService.doLogin, set the success flag from the HTTP status, close the dialog on
 * status 200 and otherwise show an error. After open returns, callers read the name, password and
 * flag through the getters.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import java.net.HttpURLConnection;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.theming.icon.designer.IconsDesignerPlugin;
import com.privavik.eclipse.theming.icon.designer.services.IconDefSecurityService;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Authentication dialog
 */
public class DesignerAuthDialog extends Dialog {
	/**
	 * Created in createContents. okPressed reads them again just before logging in.
	 */
	private Text theUserTextField;
	private Text thePasswordTextField;
	/**
	 * Both start as empty strings rather than null, so checkOkButtonEnablement can call length()
	 * before the user types. Calling the setters before open presets the text shown in the fields.
	 */
	private String theUserName = "";
	private String theUserPassword = "";

	private static final String USER_LABEL = "User:";
	private static final String PASSWORD_LABEL = "Password:";
	private static final String CONTRIBUTE_LABEL = "Make the Darkest Dark theme even better!";
	private static final String AUTH_MESSAGE_LABEL = "We are continually moderating and releasing over-the-air icon updates.\nAny icon suggestions you share will be moderated, tweaked if needed,\nand released if they look good! We appreciate the assist.";
	private static final String LOGIN_LABEL = "Log in to your Vendorsoft.example account";
	private static final String CREATE_ACCOUNT_LINK = "<a>Create new account</a>";
	private static final String CREATE_ACCOUNT_URL = "https://www.vendorsoft.example/register/";

	/**
	 * Stays false until a login attempt returns HTTP 200, or until the setter changes it.
	 */
	private boolean theSuccessfulLoginFlag;
	/**
	 * Assigned in createContents. checkOkButtonEnablement depends on it, so enablement is checked
	 * only once the button exists.
	 */
	private Button okButton;
	
	/**
	 * Built once per login dialog on the same parent shell and reused for every Login press, so it
	 * keeps its agreed flag between presses.
	 */
	private DesignerTermsDialog termsDialog;


	/**
	 * The dialog is application-modal. open builds its own shell, with only the APPLICATION_MODAL
	 * style, as a child of the parent.
	 */
	public DesignerAuthDialog(Shell parentShell) {
		super(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL
				| SWT.CLOSE);
		termsDialog = new DesignerTermsDialog( parentShell );
	}

	/**
	 * Opens the dialog
	 */
	public void open() {
		Display display = getParent().getDisplay();
		Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setText(getText());
		createContents(shell);
		// The shell is packed to its preferred size before centering, so the bounds read next are
		// the final size.
		shell.pack();

		// Center it on the parent shell
		Rectangle bounds = getParent().getBounds(), rect = shell.getBounds();
		// Centers on the parent. For example, a parent at x=100 with width 800 and a dialog 400
		// wide gives 100 + 200 = 300. A dialog wider than its parent gets a smaller x than the
		// parent's.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
		shell.open();
		// Gives the new modal shell keyboard focus at once.
		shell.forceFocus();

		// A nested event loop makes open block until the shell is disposed, as the Later button
		// and a successful login both do.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

	/**
	 * Creates the contents of the dialog
	 * 
	 * @param parent
	 *            Shell
	 */
	private void createContents(final Shell parent) {

		// The display supplies the hand cursor and the link color for the account link.
		final Display display = parent.getDisplay();
		GridLayout grid = new GridLayout();

		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		parent.setLayout(grid);
		// This is the first AdaptStyle call here, so it may trigger creation of the shared fonts
		// and colors.
		AdaptStyle.setBackground(parent);

		// Two-column layout that holds only the logo label, which spans the width through
		// grabExcessHorizontalSpace.
		final Composite imageComp = new Composite(parent, SWT.NONE);
		imageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		imageComp.setLayout(new GridLayout(2, false));

		AdaptStyle.setBackground(imageComp);

		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;

		// Create the label that shows the logo
		Label iconLabel = new Label(imageComp, SWT.CENTER);
		iconLabel.setLayoutData(data);
		AdaptStyle.setBackground(iconLabel);

		// The logo image is loaded through the plugin's getImage by its path inside the bundle.
		iconLabel.setImage(IconsDesignerPlugin.getDefault().getImage(
				"/icons/privavik-logo.png"));

		Composite authMessageComposite = new Composite(parent, SWT.NONE);
		authMessageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));

		authMessageComposite.setLayout(new GridLayout());
		AdaptStyle.setBackground(authMessageComposite);

		Label welcomeLabel = new Label(authMessageComposite, SWT.CENTER);
		welcomeLabel.setText(CONTRIBUTE_LABEL);
		AdaptStyle.setBackground(welcomeLabel);
		// Bold header font at 1.5 times the dialog font height, with gray text.
		AdaptStyle.setHeaderFont(welcomeLabel, parent);

		data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		// The span of 2 sits inside a single-column GridLayout.
		data.horizontalSpan = 2;
		welcomeLabel.setLayoutData(data);

		Label getStartedLabel = new Label(authMessageComposite, SWT.CENTER);
		getStartedLabel.setText(AUTH_MESSAGE_LABEL);
		AdaptStyle.setBackground(getStartedLabel);

		data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.horizontalSpan = 2;
		getStartedLabel.setLayoutData(data);

		Label aMessageLabel = new Label(parent, SWT.NONE);
		aMessageLabel.setText(LOGIN_LABEL);
		// Centered on its own row of the dialog's one-column grid.
		aMessageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
				false));

		// Composite to hold the user and password fields
		Composite midleContainer = new Composite(parent, SWT.NONE);
		// Two columns hold label and field pairs: the user row first, then the password row.
		GridLayout aGridLayout = new GridLayout(2, false);

		midleContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		midleContainer.setLayout(aGridLayout);

		Label aUserLabel = new Label(midleContainer, SWT.NONE);
		aUserLabel.setText(USER_LABEL);

		theUserTextField = new Text(midleContainer, SWT.BORDER);
		theUserTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// Shows any name preset through setTheUserName before the dialog opened.
		theUserTextField.setText(theUserName);
		// Keeps theUserName in step with every edit and re-evaluates whether Login can be pressed.
		theUserTextField.addModifyListener(new ModifyListener() {

			/**
			 * Change username value on key press.
			 */
			@Override
			public void modifyText(ModifyEvent e) {
				Text textWidget = (Text) e.getSource();
				theUserName = textWidget.getText();

				checkOkButtonEnablement();
			}

		});

		Label aPasswordLabel = new Label(midleContainer, SWT.NONE);
		GridData aGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false,
				1, 1);

		// Shifts the password label one pixel right of its cell's left edge.
		aGridData.horizontalIndent = 1;
		aPasswordLabel.setLayoutData(aGridData);
		aPasswordLabel.setText(PASSWORD_LABEL);

		// SWT.PASSWORD masks the typed characters. The field's text is still read in full through
		// getText.
		thePasswordTextField = new Text(midleContainer, SWT.PASSWORD
				| SWT.BORDER);
		thePasswordTextField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		thePasswordTextField.setText(theUserPassword);
		// Mirrors the user field listener, for the password.
		thePasswordTextField.addModifyListener(new ModifyListener() {

			/**
			 * Changes password value on key press.
			 */
			@Override
			public void modifyText(ModifyEvent e) {
				Text aText = (Text) e.getSource();
				theUserPassword = aText.getText();

				checkOkButtonEnablement();
			}

		});

		// Create "create account" link
		Link createAccountLink = new Link(parent, SWT.WRAP);
		// Right-aligned on its own row, below the credential fields.
		createAccountLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true,
				false));
		createAccountLink.setText(CREATE_ACCOUNT_LINK);
		// The tooltip shows the account registration address that a click opens.
		createAccountLink.setToolTipText(CREATE_ACCOUNT_URL);
		createAccountLink.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
		createAccountLink.setForeground(display.getSystemColor(SWT.COLOR_LINK_FOREGROUND));

		// Add selection listener to "create account" link
		createAccountLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Hands the registration address to PlatformUIUtil.openLink when the link text is
				// clicked.
				PlatformUIUtil.openLink(CREATE_ACCOUNT_URL);
			}
		});

		Composite buttons = new Composite(parent, SWT.NULL);
		AdaptStyle.setBackground(buttons);
		data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.verticalAlignment = GridData.CENTER;
		grid = new GridLayout(2, false);
		// The wide 90-pixel gap separates Login and Later inside the centered button row.
		grid.horizontalSpacing = 90;
		grid.verticalSpacing = 10;
		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		buttons.setLayout(grid);
		buttons.setLayoutData(data);

		// Show the "Login" button
		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText("Login");
		// Makes Enter in the dialog trigger Login, but only while the button is enabled.
		parent.setDefaultButton(okButton);
		data = new GridData();
		okButton.setLayoutData(data);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Passes the dialog's own shell, so that a successful login can close it.
				okPressed(parent);
			}
		});

		// Sets the first state after the button exists: Login stays disabled unless both preset
		// values are non-empty.
		checkOkButtonEnablement();

		Button laterButton = new Button(buttons, SWT.PUSH);
		AdaptStyle.setBackground(laterButton);
		laterButton.setText("Later");
		data = new GridData();
		laterButton.setLayoutData(data);
		laterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Closes without a login attempt and leaves the success flag unchanged. This ends
				// the loop in open.
				parent.close();
			}
		});
	}

	/**
	 * Checks to enable/disable the ok button if the username, password have
	 * non-empty text.
	 */
	private void checkOkButtonEnablement() {
		// Example: name "a" with an empty password disables Login, and any non-empty pair enables
		// it.
		okButton.setEnabled(theUserName.length() > 0
				&& theUserPassword.length() > 0);
	}

	/**
	 * Handles OK button selection.
	 * 
	 * @param parent
	 *            the parent window shell
	 */
	protected void okPressed(final Shell parent) {
	  // The terms dialog blocks in its own event loop. Its buttons close it and then run this
	  // callback, so the login happens on the UI thread after the terms shell has closed.
	  termsDialog.open( new Runnable() {
      @Override
      public void run() {
        // When the terms were not agreed, nothing happens and the login dialog stays open.
        if( !termsDialog.getTheAgreedFlag() ) {
          return;
        }

        // Capture the values just to be sure
        theUserName = theUserTextField.getText();
        // Re-reads both widgets rather than relying only on the values kept by the modify
        // listeners.
        theUserPassword = thePasswordTextField.getText();

        // Attempt a login on the Icon definition service
        IconDefSecurityService aSecurityService = IconDefSecurityService.getInstance();

        String message = null;
        try {
          int aResponseCode;
          // doLogin returns an HTTP status code, and the attempt runs synchronously inside this UI
          // callback.
          aResponseCode = aSecurityService.doLogin( theUserName, theUserPassword );
          // Status 200 means success. 403 shows "Invalid Credentials", and any other code, for
          // example 500, shows the general error message.
          theSuccessfulLoginFlag = ( aResponseCode == HttpURLConnection.HTTP_OK );
          if( !theSuccessfulLoginFlag ) {
            if( aResponseCode == HttpURLConnection.HTTP_FORBIDDEN ) {
              message = "Invalid Credentials";
            } else {
              message = "An error has occured while attempting to login";
            }
          } else {
            // Close the current shell.
            parent.close();
          }
        } catch( Exception exception ) {
          // The exception is logged through the plugin. The dialog text uses the exception's
          // message, or toString() when the message is null.
          IconsDesignerPlugin.getDefault().log( exception );
          if( exception.getMessage() != null ) {
            message = "Unable to authenticate at this time ["
                      + exception.getMessage()
                      + "]; check log for details.";
          } else {
            message = "Unable to authenticate at this time ["
                      + exception.toString()
                      + "]; check log for details.";
          }
        }

        // The error dialog is parented on the constructor's parent shell. The login dialog stays
        // open so the user can retry.
        if( message != null ) {
          MessageDialog.openError( getParent(), "Login Failed", message );
        }
      }
    } );
	}

	/**
	 * Retrieves the username.
	 * 
	 * @return Returns the value of theUserName
	 */
	public String getTheUserName() {
		// Returns the last name typed or set. After open returns it still holds the final field
		// value.
		return theUserName;
	}

	/**
	 * Sets the username.
	 * 
	 * @param aUserName
	 *            The value for theUserName is set here.
	 */
	public void setTheUserName(String aUserName) {
		// Presets the name shown when the fields are built. Setting it after createContents does
		// not update the widget.
		this.theUserName = aUserName;
	}

	/**
	 * Retrieves the user's credentials.
	 * 
	 * @return Returns the value of user's credentials
	 */
	public String getTheUserPassword() {
		// Returns the last password typed or set, as plain text.
		return theUserPassword;
	}

	/**
	 * Sets the user's credentials.
	 * 
	 * @param aUserPassword
	 *            The value for theUserPassword is set here.
	 */
	public void setTheUserPassword(String aUserPassword) {
		// Presets the password shown when the fields are built.
		this.theUserPassword = aUserPassword;
	}
	
	/**
	 * @param theSuccessfulLoginFlag the theSuccessfulLoginFlag to set
	 */
	public void setTheSuccessfulLoginFlag( boolean theSuccessfulLoginFlag ) {
		// Overrides the login result that okPressed records.
		this.theSuccessfulLoginFlag = theSuccessfulLoginFlag;
	}
	
	/**
	 * @return the theSuccessfulLoginFlag
	 */
	public boolean getTheSuccessfulLoginFlag() {
		// True only after the most recent attempt, or the setter, recorded HTTP 200.
		return theSuccessfulLoginFlag;
	}
}
