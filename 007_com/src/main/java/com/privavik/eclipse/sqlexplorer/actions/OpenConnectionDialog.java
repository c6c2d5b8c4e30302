package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the user name and password to open a connection with a profile, with the
 * auto-commit and commit-on-close choices (preset from the preferences). The values stay
 * readable after the dialog closes.
 */
public class OpenConnectionDialog extends TitleAreaDialog {

	private final IConnectionProfile _profile;

	private final DriverModel _driverModel;

	private final IPreferenceStore _store;

	private Text _userText;

	private Text _passwordText;

	private Button _autoCommitButton;

	private Button _commitOnCloseButton;

	private String _user;

	private String _password;

	private boolean _autoCommit;

	private boolean _commitOnClose;

	public OpenConnectionDialog(Shell parentShell, IConnectionProfile profile, DriverModel driverModel,
			IPreferenceStore store) {
		super(parentShell);
		_profile = profile;
		_driverModel = driverModel;
		_store = store;
		_user = profile.getUserName();
		_autoCommit = store.getBoolean("autocommit"); //$NON-NLS-1$
		_commitOnClose = store.getBoolean("commitonclose"); //$NON-NLS-1$
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.OpenConnectionDialog_connection_title);
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.OpenConnectionDialog_connection_title);
		setMessage(Messages.OpenConnectionDialog_connection_message);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		ISQLDriver driver = _driverModel.getDriver(_profile.getDriverIdentifier());
		label(composite, Messages.OpenConnectionDialog_label_connection_profile, _profile.getName());
		label(composite, Messages.OpenConnectionDialog_label_driver, driver == null ? "" : driver.getName()); //$NON-NLS-1$
		label(composite, Messages.OpenConnectionDialog_label_jdbc_url, _profile.getUrl());
		new Label(composite, SWT.NONE).setText(Messages.OpenConnectionDialog_label_username);
		_userText = new Text(composite, SWT.BORDER);
		_userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_userText.setText(_user == null ? "" : _user); //$NON-NLS-1$
		new Label(composite, SWT.NONE).setText(Messages.OpenConnectionDialog_label_password);
		_passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		_passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_autoCommitButton = check(composite, Messages.OpenConnectionDialog_check_autocommit, _autoCommit);
		_commitOnCloseButton = check(composite, Messages.OpenConnectionDialog_check_commit_on_close, _commitOnClose);
		if (_user != null && _user.length() > 0) {
			_passwordText.setFocus();
		}
		return area;
	}

	private static void label(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		new Label(parent, SWT.NONE).setText(value == null ? "" : value); //$NON-NLS-1$
	}

	private static Button check(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		button.setLayoutData(gd);
		return button;
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			_user = _userText.getText().trim();
			_password = _passwordText.getText();
			_autoCommit = _autoCommitButton.getSelection();
			_commitOnClose = _commitOnCloseButton.getSelection();
		}
		super.buttonPressed(buttonId);
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}

	public boolean getAutoCommit() {
		return _autoCommit;
	}

	public boolean getCommitOnClose() {
		return _commitOnClose;
	}

}
