/*
 * Shows a non-blocking notification popup that asks for an email address and offers three actions:
 * skip, remind later and finish registration. The constructor records the initial email and
 * optional warning. createPopupContents builds a caption, an email field, an optional red warning
 * and a thank-you line. Each edit of the field, and one final call after the widgets exist, runs
 * updateEmailState. That method trims the text, stores it as the email and enables or disables the
 * hyperlink at index 2 depending on whether the trimmed text passes the email check.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.pulse.client.trans.ui.ITransDialogBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransComposite;
import com.privavik.pulse.client.trans.ui.TransLabel;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TransRegisterDialog extends TransNotificationPopup {

	/**
	 * Labels of the popup actions; the constructor passes them to the superclass in the order
	 * NEVER, LATER, LOGIN.
	 */
	public static final String EXIT = "Exit";
	public static final String LOGIN = "Finish Registration";
	public static final String LATER = "Remind Me Later";
	public static final String NEVER = "Skip";

	/**
	 * Holds the constructor value until the popup contents are built; after that it holds the
	 * trimmed field text, rewritten on every modification.
	 */
	private String email;

	/**
	 * Shown in red under the email field only when it is non-null and non-empty; otherwise no
	 * warning label is created.
	 */
	private final String warningMessage;

	private TransLabel warningLabel;

	private Text emailText;

	/**
	 * The allowSkip argument is not read here; the skip action is always part of the action array.
	 */
	public TransRegisterDialog(ITransDialogBrandingProvider provider,
			Shell parentShell, String dialogMessage, String messageName,
			String email, boolean allowSkip, String warning) {
		super(provider, parentShell, dialogMessage, messageName, 0, new String[]{
				NEVER, LATER, LOGIN});
		this.email = email;
		this.warningMessage = warning;

		this.setSplitLastAction(true);
		setBlockOnOpen(false);
	}

	/**
	 * Lays out a two-column grid: the caption and the text field share a row, and the warning and
	 * thank-you labels span both columns.
	 */
	public void createPopupContents(TransComposite client) {
		createImageAndMessage(client);

		TransLabel emailCaption = new TransLabel(this, client);
		emailCaption.setText("Email: ");
		emailCaption.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		emailText = new Text(client, SWT.BORDER);
		// A null email becomes an empty field, so updateEmailState never sees null text.
		emailText.setText(email == null ? "" : email);
		emailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		emailText.setData("style",
				"background-color: white; color: black;");
		emailText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateEmailState();
			}
		});

		if (warningMessage != null && warningMessage.length() != 0) {
			warningLabel = new TransLabel(this, client);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
			gridData.verticalIndent = 5;
			warningLabel.setLayoutData(gridData);
			warningLabel.setForeground(red);
			warningLabel.setText(warningMessage);
		}

		TransLabel label = new TransLabel(this, client);
		// Chooses one of two thank-you texts based on a platform check.
		if (!PlatformUtil.isWebclipse())
			label
					.setText("We thank you for being one of 16,000 companies that choose MyEclipse as their development IDE.");
		else
			label
					.setText("We thank you for being one of 16,000 companies that choose Acme software.");
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		createLinks(client);

		// Runs once after the widgets are built so the link state matches the prefilled text; for
		// example, a null email gives "" and the link starts disabled.
		updateEmailState();
	}

	private void updateEmailState() {
		email = emailText.getText().trim();
		boolean valid = PlatformUtil.isValidEmail(email);
		// The hyperlink at index 2 stays disabled while the entry is invalid, including when it is
		// empty.
		getHyperlink(2).setEnabled(valid);
	}

	public String getEmail() {
		return email;
	}

}
