package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * The second page of the profile wizards: which schemas the Database view shows for the profile
 * (all, the user's default schema, or the ones chosen here). Choosing schemas reads them from the
 * database, over a connection that the page opens and closeConnection closes.
 */
public class ConnectionProfileWizardSchemaPage extends WizardPage {

	private final IConnectionProfile _profile;

	private SQLConnection _connection;

	private Button _all;

	private Button _default;

	private Button _selected;

	private List _schemaList;

	private Button _add;

	private Button _remove;

	public ConnectionProfileWizardSchemaPage(IConnectionProfile profile) {
		super(Messages.ConnectionProfileWizardSchemaPage_page_name);
		_profile = profile;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		_all = radio(composite, Messages.ConnectionProfileWizardSchemaPage_radio_display_all_schema);
		_default = radio(composite, Messages.ConnectionProfileWizardSchemaPage_radio_default_schema_only);
		_selected = radio(composite, Messages.ConnectionProfileWizardSchemaPage_radio_display_selected_schemas);
		_schemaList = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		_schemaList.setLayoutData(gd);
		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		_add = new Button(buttons, SWT.PUSH);
		_add.setText(Messages.ConnectionProfileWizardSchemaPage_button_add);
		_add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSchemas();
			}
		});
		_remove = new Button(buttons, SWT.PUSH);
		_remove.setText(Messages.ConnectionProfileWizardSchemaPage_button_remove);
		_remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_schemaList.remove(_schemaList.getSelectionIndices());
				update();
			}
		});

		String[] schemas = _profile.getSchema();
		_schemaList.setItems(schemas == null ? new String[0] : schemas);
		int policy = _profile.getSchemaDisplayPolicy();
		_all.setSelection(policy == IConnectionProfile.SCHEMA_ALL);
		_default.setSelection(policy == IConnectionProfile.SCHEMA_DEFAULT);
		_selected.setSelection(policy == IConnectionProfile.SCHEMA_SELECTED);
		update();
		setControl(composite);
	}

	private Button radio(Composite parent, String text) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				update();
			}
		});
		return button;
	}

	/** Writes the choice into the profile and enables the list for "selected schemas". */
	private void update() {
		boolean selected = _selected.getSelection();
		_schemaList.setEnabled(selected);
		_add.setEnabled(selected);
		_remove.setEnabled(selected);
		_profile.setSchemaDisplayPolicy(selected ? IConnectionProfile.SCHEMA_SELECTED
				: _default.getSelection() ? IConnectionProfile.SCHEMA_DEFAULT : IConnectionProfile.SCHEMA_ALL);
		_profile.setSchema(_schemaList.getItems());
		setPageComplete(!selected || _schemaList.getItemCount() > 0);
	}

	/** Reads the database's schemas and adds those the user picks. */
	private void addSchemas() {
		try {
			SQLConnection connection = getConnection();
			if (connection == null) {
				return;
			}
			java.util.List names = new ArrayList();
			ResultSet rs = connection.getConnection().getMetaData().getSchemas();
			try {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			} finally {
				rs.close();
			}
			names.removeAll(Arrays.asList(_schemaList.getItems()));
			ListSelectionDialog dialog = new ListSelectionDialog(getShell(), names,
					new ArrayContentProvider(), new LabelProvider(),
					Messages.ConnectionProfileWizardSchemaPage_dialog_select_schema_message);
			if (dialog.open() == Window.OK) {
				Object[] chosen = dialog.getResult();
				for (int i = 0; i < chosen.length; i++) {
					_schemaList.add((String) chosen[i]);
				}
				update();
			}
		} catch (SQLException e) {
			SQLExplorerPlugin.error(Messages.ConnectionProfileWizardSchemaPage_error_unable_to_retrieve_database_metadata, e);
			MessageDialog.openError(getShell(), Messages.ConnectionProfileWizardSchemaPage_dialog_error_title,
					Messages.format(Messages.ConnectionProfileWizardSchemaPage_dialog_error_message, e.getMessage()));
		}
	}

	/** Opens (once) a connection with the profile as the first page left it. */
	private SQLConnection getConnection() {
		if (_connection != null) {
			return _connection;
		}
		if (!MessageDialog.openQuestion(getShell(), Messages.ConnectionProfileWizardSchemaPage_dialog_open_database_title,
				Messages.ConnectionProfileWizardSchemaPage_dialog_open_database_message)) {
			return null;
		}
		String password = _profile.getPassword();
		if (password == null || password.length() == 0) {
			InputDialog input = new InputDialog(getShell(), Messages.ConnectionProfileWizardSchemaPage_dialog_password_title,
					Messages.ConnectionProfileWizardSchemaPage_dialog_password_message, "", null) { //$NON-NLS-1$
				protected int getInputTextStyle() {
					return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
				}
			};
			if (input.open() != Window.OK) {
				return null;
			}
			password = input.getValue();
		}
		try {
			ISQLDriver driver = SQLExplorerPlugin.getDefault().getDriverModel().getDriver(_profile.getDriverIdentifier());
			_connection = SQLExplorerPlugin.getDefault().getSQLDriverManager().getConnection(driver, _profile,
					_profile.getUserName(), password);
		} catch (Exception e) {
			SQLExplorerPlugin.error(Messages.ConnectionProfileWizardSchemaPage_error_login_to_database, e);
			MessageDialog.openError(getShell(), Messages.ConnectionProfileWizardSchemaPage_dialog_error_title,
					Messages.format(Messages.ConnectionProfileWizardSchemaPage_dialog_error_message, e.getMessage()));
		}
		return _connection;
	}

	/** Closes the connection that the page opened to read schemas, if any. */
	public void closeConnection() {
		if (_connection != null) {
			try {
				_connection.close();
			} catch (SQLException e) {
				SQLExplorerPlugin.error(Messages.ConnectionProfileWizardSchemaPage_error_login_to_database, e);
			}
			_connection = null;
		}
	}
}
