/*
 * Modal input dialog that collects an alias and a local port number. Typing in either field runs
 * validateInput, which parses the port and rejects short names, out-of-range numbers and ports
 * reported as active. It passes the result to setErrorMessage, which shows or hides the message
 * and enables OK only when there is no error. On OK, buttonPressed stores the trimmed alias, and
 * callers then read getPortAlias and getPort.
 */
package com.privavik.eclipse.codetogether.ports;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SharePortDialog extends Dialog {
	/**
	 * Largest TCP/UDP port number; it is also quoted in the range error message.
	 */
	private final int MAX_PORT_NUMBER = 65535;
	/**
	 * Starts as an empty string so the preset in createButtonsForButtonBar has text; any button
	 * other than OK sets it to null, so getPortAlias returns null after Cancel.
	 */
	private String name = "";
	/**
	 * Stays -1 until validateInput first parses the port field; after that it holds the last
	 * number that parsed.
	 */
	private int port = -1;
	private Label errorMessageText;
	/**
	 * Kept so that a message set before the widgets exist is shown when createDialogArea calls
	 * setErrorMessage.
	 */
	private String errorMessage;
	private Text nameText;
	private Text portText;

	/**
	 * Dialog for choosing an alias and a local server port to share.
	 * 
	 * @param parentShell
	 *            the parent shell
	 */
	public SharePortDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The name is captured here, before super closes the dialog and its text widget is
		// disposed.
		if (buttonId == IDialogConstants.OK_ID) {
			name = nameText.getText().trim();
		} else {
			name = null;
		}
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Add Local Server");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);

		// do this here because setting the text will set enablement on the
		// ok button
		nameText.setFocus();
		// Because name is "" on first open, this branch runs then; selecting the preset text lets
		// typing replace it.
		if (name != null) {
			nameText.setText(name);
			nameText.selectAll();
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base dialog area uses a GridLayout; two columns put each label beside its field,
		// while widgets with span 2 take a full row.
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;

		Label lbl = new Label(composite, SWT.WRAP);
		lbl.setText("Choose an alias and the local server to share.");
		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint = convertHorizontalDLUsToPixels(200);
		data.horizontalSpan = 2;
		lbl.setLayoutData(data);
		lbl.setFont(parent.getFont());

		lbl = new Label(composite, SWT.WRAP);
		lbl.setText("Server name:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		lbl.setLayoutData(data);
		lbl.setFont(parent.getFont());

		nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.addModifyListener(e -> validateInput());
		nameText.setText(name);

		lbl = new Label(composite, SWT.WRAP);
		lbl.setText("Server port:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
		lbl.setLayoutData(data);
		lbl.setFont(parent.getFont());

		portText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		portText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		portText.addModifyListener(e -> validateInput());
		portText.setText("");

		// The error label spans both columns below the fields; the call at 113 applies any message
		// stored before the dialog was built.
		errorMessageText = new Label(composite, SWT.WRAP);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		errorMessageText.setLayoutData(data);
		errorMessageText.setBackground(errorMessageText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		setErrorMessage(errorMessage);

		applyDialogFont(composite);
		return composite;
	}

	/**
	 * Returns the string typed into this input dialog.
	 * 
	 * @return the input string
	 */
	public String getPortAlias() {
		return name;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Validates the input.
	 * <p>
	 * Checks the server name length and that the port is a free, valid port
	 * number; any error message is displayed in the dialog's message line. This
	 * hook method is called whenever the text changes in the input fields.
	 * </p>
	 */
	protected void validateInput() {
		// A modify event on nameText during createDialogArea would arrive before portText exists;
		// returning early avoids a null dereference.
		if (nameText == null || portText == null)
			return;

		// Each later check overwrites the message, so only the last failing one shows: name "ab"
		// with port "abc" shows "Port is not a number", while name "ab" with a free port 8080
		// shows the name error.
		String errorMessage = null;

		if (nameText.getText().length() < 3)
			errorMessage = "Server name must be at least 3 characters";

		String port = portText.getText().trim();
		try {
			// An empty or non-numeric field throws NumberFormatException here and ends in the
			// catch below.
			int number = Integer.parseInt(port);

			if (number <= 0 || number > MAX_PORT_NUMBER)
				errorMessage = "Invalid port number (1-" + MAX_PORT_NUMBER + ")";

			// Compares the typed number with each port the process service reports as active; this
			// lookup runs on every modification of either field.
			boolean active = ProcessServiceFactory.getInstance().getProcessService().getActivePorts().stream()
					.filter(next -> next.getPort() == number).findAny().orElse(null) != null;

			if (active)
				errorMessage = "This port is already active";

			this.port = number;

		} catch (Exception e) {
			errorMessage = "Port is not a number";
		}

		setErrorMessage(errorMessage);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			// A null message still sets two blank lines of text, although the label is hidden just
			// below.
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage);
			// A whitespace-only message counts as no error for visibility, but OK below is enabled
			// only for a null message.
			boolean hasError = errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			// Access the ok button by id
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(errorMessage == null);
			}
		}
	}
}
