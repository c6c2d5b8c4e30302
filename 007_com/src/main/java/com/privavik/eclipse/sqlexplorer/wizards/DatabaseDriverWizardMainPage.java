package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.IdentifierFactory;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;

import net.sourceforge.dorlaria.fw.persist.ValidationException;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * The first page of the database driver wizard: a connection profile together with the JDBC
 * driver it uses (class name and jar files, which may start from an existing driver as a
 * template), the URL and the user. A driver with the same class and jars is reused; otherwise a
 * new one is registered when the profile is taken.
 */
public class DatabaseDriverWizardMainPage extends WizardPage {

	private final IConnectionProfile _profile;

	private final ConnectionProfileModel _profileModel;

	private final DriverModel _driverModel;

	private final int _type;

	private Text _name;

	private Combo _template;

	private Text _className;

	private List _jars;

	private Text _url;

	private Text _user;

	private Text _password;

	public DatabaseDriverWizardMainPage(IConnectionProfile profile, ConnectionProfileModel profileModel, int type) {
		super(Messages.DatabaseDriverWizardMainPage_New_Database_Connection_Driver);
		_profile = profile;
		_profileModel = profileModel;
		_type = type;
		_driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		ModifyListener validate = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		_name = text(composite, Messages.DatabaseDriverWizardMainPage_Driver_name, validate);
		label(composite, Messages.DatabaseDriverWizardMainPage_Driver_template);
		_template = new Combo(composite, SWT.READ_ONLY);
		_template.setLayoutData(span(2));
		for (int i = 0; i < _driverModel.size(); i++) {
			_template.add(_driverModel.getElement(i).getName());
		}
		_template.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ISQLDriver template = _driverModel.getElement(_template.getSelectionIndex());
				_className.setText(template.getDriverClassName());
				_url.setText(template.getUrl());
				_jars.setItems(template.getJarFileNames());
			}
		});
		_className = text(composite, Messages.DatabaseDriverWizardMainPage_Driver_classname, validate);
		label(composite, Messages.DatabaseDriverWizardMainPage_Driver_JARs);
		_jars = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 60;
		_jars.setLayoutData(gd);
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText(Messages.DatabaseDriverWizardMainPage_Add_JARs);
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
				if (dialog.open() != null) {
					String[] names = dialog.getFileNames();
					for (int i = 0; i < names.length; i++) {
						_jars.add(new File(dialog.getFilterPath(), names[i]).getAbsolutePath());
					}
					validate();
				}
			}
		});
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(Messages.DatabaseDriverWizardMainPage_Remove);
		remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_jars.remove(_jars.getSelectionIndices());
				validate();
			}
		});
		_url = text(composite, Messages.DatabaseDriverWizardMainPage_URL, validate);
		_user = text(composite, Messages.ConnectionProfileWizardMainPage_label_user_name, null);
		_password = text(composite, Messages.ConnectionProfileWizardMainPage_label_password, null);
		_password.setEchoChar('*');
		Button test = new Button(composite, SWT.PUSH);
		test.setText(Messages.DatabaseDriverWizardMainPage_test_button_label);
		test.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				testConnection();
			}
		});

		if (_type != DatabaseDriverWizard.NEW_PROFILE) {
			_name.setText(_profile.getName());
			_url.setText(_profile.getUrl());
			_user.setText(_profile.getUserName());
			_password.setText(_profile.getPassword() == null ? "" : _profile.getPassword()); //$NON-NLS-1$
			ISQLDriver driver = _driverModel.getDriver(_profile.getDriverIdentifier());
			if (driver != null) {
				_className.setText(driver.getDriverClassName());
				_jars.setItems(driver.getJarFileNames());
			}
		}
		setControl(composite);
		validate();
	}

	private static void label(Composite parent, String text) {
		new Label(parent, SWT.NONE).setText(text);
	}

	private static GridData span(int columns) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = columns;
		return gd;
	}

	private static Text text(Composite parent, String label, ModifyListener listener) {
		label(parent, label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(span(2));
		if (listener != null) {
			text.addModifyListener(listener);
		}
		return text;
	}

	private void validate() {
		String message = null;
		String name = _name.getText().trim();
		if (name.length() == 0) {
			message = Messages.DatabaseDriverWizardMainPage_No_profile_name_specified;
		} else if (_profileModel.containsProfileName(name, _type == DatabaseDriverWizard.EDIT_PROFILE ? _profile : null)) {
			message = Messages.DatabaseDriverWizardMainPage_A_profile_with_that_name_already_exists;
		} else if (_className.getText().trim().length() == 0) {
			message = Messages.DatabaseDriverWizardMainPage_Driver_class_not_found;
		} else if (_url.getText().trim().length() == 0) {
			message = Messages.DatabaseDriverWizardMainPage_No_JDBC_url_specified;
		} else {
			String[] jars = _jars.getItems();
			for (int i = 0; i < jars.length; i++) {
				if (!new File(jars[i]).exists()) {
					message = Messages.DatabaseDriverWizardMainPage_One_or_more_libraries_specified_below_do_not_exist;
				}
			}
		}
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/** Connects with the page's values and tells whether it worked. */
	private void testConnection() {
		IConnectionProfile profile = getProfile();
		try {
			ISQLDriver driver = _driverModel.getDriver(profile.getDriverIdentifier());
			SQLConnection connection = SQLExplorerPlugin.getDefault().getSQLDriverManager().getConnection(driver,
					profile, profile.getUserName(), _password.getText());
			connection.close();
			MessageDialog.openInformation(getShell(), Messages.DatabaseDriverWizardMainPage_message_dialog_title,
					Messages.DatabaseDriverWizardMainPage_message_dialog_message);
		} catch (SQLException e) {
			MessageDialog.openError(getShell(), Messages.DatabaseDriverWizardMainPage_message_dialog_title, e.getMessage());
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.DatabaseDriverWizardMainPage_message_dialog_title,
					String.valueOf(e.getMessage()));
		}
	}

	/**
	 * The profile with the page's values, and the driver it uses: an existing driver with the same
	 * class and jars, else a new one named after the profile.
	 */
	public IConnectionProfile getProfile() {
		if (_name == null || _name.isDisposed()) {
			return _profile;
		}
		try {
			String className = _className.getText().trim();
			String[] jars = _jars.getItems();
			ISQLDriver driver = getReusableDriver(_driverModel, className, jars);
			if (driver == null && className.length() > 0) {
				driver = SQLExplorerPlugin.getDefault().getDataCache()
						.createDriver(IdentifierFactory.getInstance().createIdentifier());
				driver.setName(_name.getText().trim());
				driver.setDriverClassName(className);
				driver.setJarFileNames(jars);
				driver.setUrl(_url.getText().trim());
				_driverModel.addDriver(driver);
				_driverModel.commitChangesToCache();
			}
			if (driver != null) {
				_profile.setDriverIdentifier(driver.getIdentifier());
			}
			_profile.setName(_name.getText().trim());
			_profile.setUrl(_url.getText().trim());
			_profile.setUserName(_user.getText().trim());
			_profile.setPassword(_password.getText());
			_profile.setPromptForPassword(_password.getText().length() == 0);
		} catch (ValidationException e) {
			setErrorMessage(Messages.DatabaseDriverWizardMainPage_Invalid_data_set_on_connection_profile);
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.DatabaseDriverWizardMainPage_Driver_class_not_found, e);
		}
		return _profile;
	}

	/**
	 * The registered driver with this class name and the same jar files (in any order), or null.
	 */
	public static ISQLDriver getReusableDriver(DriverModel model, String className, String[] jarFileNames) {
		HashSet jars = new HashSet(Arrays.asList(jarFileNames == null ? new String[0] : jarFileNames));
		for (int i = 0; i < model.size(); i++) {
			ISQLDriver driver = model.getElement(i);
			if (className != null && className.equals(driver.getDriverClassName())
					&& jars.equals(new HashSet(Arrays.asList(driver.getJarFileNames())))) {
				return driver;
			}
		}
		return null;
	}
}
