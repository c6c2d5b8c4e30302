/*
 * Modal dialog that collects an invite URL and a user name. Both text fields share one modify
 * listener, validateInput, which runs the caller's URL validator first and the non-blank name
 * check second. The first message found is shown below the fields, and the OK button is enabled
 * only when there is no message. Values are copied out in buttonPressed, before the widgets are
 * disposed, so callers read them through getUrlValue and getUserNameValue after open returns.
 */
package com.privavik.eclipse.codetogether.idetoide.ui.actions;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JoinSessionDialog extends Dialog {

	private String title;
	private String urlValue = "";
	private String userNameValue = "";
	/**
	 * urlValidator may be null and is then skipped; nameValidator is always set by the
	 * constructor.
	 */
	private IInputValidator urlValidator, nameValidator;
	private Button okButton;
	private Text urlText, userNameText;
	private Text errorMessageText;

	public JoinSessionDialog(Shell parentShell, String dialogTitle, String initialUrlValue, String initialUserNameValue,
			IInputValidator urlValidator) {
		super(parentShell);
		this.title = dialogTitle;
		// Null initial values become empty and are trimmed, so createButtonsForButtonBar always
		// has a string to place in the fields.
		this.urlValue = Strings.nullToEmpty(initialUrlValue).trim();
		this.userNameValue = Strings.nullToEmpty(initialUserNameValue).trim();
		this.urlValidator = urlValidator;
		this.nameValidator = new IInputValidator() {
			@Override
			public String isValid(String newText) {
				return validateName(newText);
			}
		};
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Text is read here because the widgets are gone once super.buttonPressed closes the
		// dialog; cancel sets both values to null, and getUserNameValue calls trim on that value.
		if (buttonId == IDialogConstants.OK_ID) {
			urlValue = urlText.getText();
			userNameValue = userNameText.getText();
		} else {
			urlValue = null;
			userNameValue = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// JFace builds the dialog area before the button bar, so urlText and userNameText already
		// exist here. Setting their text only after the OK button is created lets any modify event
		// it raises validate against a real button.
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		urlText.setFocus();
		if (userNameValue != null) {
			userNameText.setText(userNameValue);
		}
		if (urlValue != null) {
			urlText.setText(urlValue);
			// Selecting the prefilled URL, for example one taken from the clipboard, lets typing
			// replace it at once.
			urlText.selectAll();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Add text widgets
		GridLayout gridLayout = (GridLayout) composite.getLayout();
		// Two columns give each label its field on the same row; the message label and the error
		// text span both.
		gridLayout.numColumns = 2;

		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText("Join a remote CodeTogether session with end-to-end source encryption.");
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		data.horizontalSpan = 2;
		messageLabel.setLayoutData(data);
		messageLabel.setFont(parent.getFont());

		Label urlLabel = new Label(composite, SWT.WRAP);
		urlLabel.setText("Invite URL:");
		urlLabel.setFont(parent.getFont());

		urlText = new Text(composite, getInputTextStyle());
		GridDataFactory.fillDefaults().hint(200, SWT.DEFAULT).applyTo(urlText);
		// Each edit revalidates both fields, not just the one that changed, so the shown message
		// always reflects the whole form.
		urlText.addModifyListener(e -> validateInput());

		Label nameLabel = new Label(composite, SWT.WRAP);
		nameLabel.setText("Your Name:");
		nameLabel.setFont(parent.getFont());

		userNameText = new Text(composite, getInputTextStyle());
		userNameText.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		userNameText.addModifyListener(e -> validateInput());

		errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 2;
		errorMessageText.setLayoutData(gd);
		errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Hides the empty error line at creation; no OK button exists yet, so only the text
		// control is updated.
		setErrorMessage(null);

		applyDialogFont(composite);

		return composite;
	}

	protected Button getOkButton() {
		return okButton;
	}

	protected Text getUrlText() {
		return urlText;
	}

	protected Text getUserNameText() {
		return userNameText;
	}

	protected IInputValidator getUrlValidator() {
		return urlValidator;
	}

	public String getUrlValue() {
		return urlValue;
	}

	public String getUserNameValue() {
		// Trimmed on read, while the URL is returned exactly as typed.
		return userNameValue.trim();
	}

	protected void validateInput() {
		String errorMessage = null;
		if (urlValidator != null) {
			// URL errors take precedence; the name is only checked when the URL passes, so one
			// message is shown at a time.
			errorMessage = urlValidator.isValid(urlText.getText());
		}
		if (errorMessage == null) {
			errorMessage = nameValidator.isValid(userNameText.getText());
		}
		setErrorMessage(errorMessage);
	}

	protected String validateName(String newName) {
		// Null, empty or whitespace-only names are rejected; for example "  " trims to length 0
		// and gives "Name is invalid".
		if (Strings.nullToEmpty(newName).trim().length() == 0) {
			return "Name is invalid";
		}

		return null;
	}

	/**
	 * Does nothing until the dialog area exists or after it is disposed.
	 */
	public void setErrorMessage(String errorMessage) {
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// An empty-string message counts as no error for display, yet errorMessage == null is
			// false, so "" hides the text and still disables OK.
			boolean hasError = Strings.isNullOrEmpty(errorMessage) == false;
			errorMessageText.setText(hasError ? errorMessage.trim() : ""); //$NON-NLS-1$

			// Disable the error message text control if there is no error, or
			// no error text (empty or whitespace only). Hide it also to avoid
			// color change.
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			// Access the ok button by id, in case clients have overridden button creation.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}

	protected int getInputTextStyle() {
		return SWT.SINGLE | SWT.BORDER;
	}
}
