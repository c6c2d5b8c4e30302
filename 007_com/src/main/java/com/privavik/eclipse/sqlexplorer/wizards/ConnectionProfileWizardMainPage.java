/*
 * Builds the first wizard page, where the user names a profile and picks a driver, JDBC URL, user
 * name, password and startup option. The constructor copies the given profile into a new working
 * profile, so edits do not reach the original until the wizard writes them back. The original is
 * kept only to exclude its own name from the duplicate-name check. Widget changes call validate,
 * which checks driver, URL and name in order; when all pass, it copies the fields into the working
 * profile, and updateStatus then sets page completeness. The driver combo lists only configured
 * drivers, each stored under its combo index as a string key.
 */
package com.privavik.eclipse.sqlexplorer.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;
import com.privavik.eclipse.sqlexplorer.utils.IdentifierFactory;

import net.sourceforge.dorlaria.fw.persist.ValidationException;
import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("restriction")
public class ConnectionProfileWizardMainPage extends WizardPage {
	/**
	 * Width hint used for the text fields and the driver combo.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	private final DriverModel _driverModel;
	private final IConnectionProfile _profile;
	/**
	 * Used only so containsProfileName does not count the profile being edited as a clash with
	 * itself.
	 */
	private final IConnectionProfile _originalProfile;
	private final ConnectionProfileModel _profileModel;
	private Text _nameField;
	private Text _urlField;
	private Text _usernameField;
	private Text _passwordField;
	private Combo _driverCombo;

	private Button _activateButton;
	private Button _savePasswordButton;

	/**
	 * Recorded by setVisible; status messages reach the status line only while this is true.
	 */
	private boolean _pageVisible;

	/**
	 * Built lazily on the first validate, from the page message current at that moment.
	 */
	private StatusInfo okStatus;

	private Link link;

	private Composite nameGroup;

	/**
	 * Last state shown by the link. It starts false, so the first updateLink(true) in
	 * createControl actually sets the text.
	 */
	private boolean driverValid;

	private Label openOnEclipseStartup;

	public ConnectionProfileWizardMainPage(IConnectionProfile profile, ConnectionProfileModel profileModel) {
		super(Messages.ConnectionProfileWizardMainPage_page_name);
		IdentifierFactory factory = IdentifierFactory.getInstance();
		// Fresh profile with a new identifier; assignFrom fills it from the given one. A
		// ValidationException is ignored, leaving whatever was copied before it.
		_profile = profileModel.createProfile(factory.createIdentifier());
		try {
			_profile.assignFrom(profile);
		} catch (ValidationException e) {
			// ignore
		}
		_originalProfile = profile;
		_profileModel = profileModel;
		_driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		int numColumns = 2;
		nameGroup = new Composite(composite, SWT.None);
		layout = new GridLayout();
		layout.numColumns = numColumns;
		layout.marginWidth = 10;

		nameGroup.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		nameGroup.setLayoutData(data);

		Label nameLabel = new Label(nameGroup, SWT.WRAP);
		nameLabel.setText(Messages.ConnectionProfileWizardMainPage_label_profile_name);
		_nameField = new Text(nameGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_nameField.setLayoutData(data);

		Label driverLabel = new Label(nameGroup, SWT.WRAP);
		driverLabel.setText(Messages.ConnectionProfileWizardMainPage_label_driver);
		_driverCombo = new Combo(nameGroup, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_driverCombo.setLayoutData(data);
		_driverCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Fires on programmatic select or setText as well as on user picks. It replaces
				// the URL field with the driver's default URL, which callers that want to keep a
				// URL must restore afterwards.
				int selIndex = _driverCombo.getSelectionIndex();
				if (selIndex >= 0) {
					ISQLDriver driver = (ISQLDriver) _driverCombo.getData(Integer.toString(selIndex));
					if (driver != null) {
						_urlField.setText(driver.getUrl());
						validate();
					}
				}
			}
		});
		_driverCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// User picks also reset the URL to the chosen driver's default.
			public void widgetSelected(SelectionEvent e) {
				int selIndex = _driverCombo.getSelectionIndex();
				ISQLDriver driver = (ISQLDriver) _driverCombo.getData(Integer.toString(selIndex));
				_urlField.setText(driver.getUrl());
				validate();
			}
		});

		DialogField.createEmptySpace(nameGroup);
		link = new Link(nameGroup, SWT.None);
		// Since driverValid starts false, passing true sets the configure-driver text here.
		updateLink(true);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				StringBuffer driverNameBuffer = new StringBuffer();
				// Opens the drivers preference page with the buffer as page data. After OK, a
				// non-empty buffer is taken as the name of a driver to select.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
						getShell(), 
						"com.privavik.eclipse.sqlexplorer.preferences.DriversPreferencePage", //$NON-NLS-1$
						new String[] { Messages.ConnectionProfileWizardMainPage_Drivers }, 
						driverNameBuffer);
				if (dialog.open() == Window.OK)
				{
					// remember old values
					String oldDriver = _driverCombo.getText();
					String oldURL = _urlField.getText();
					
					String driverName = driverNameBuffer.toString();
					if (!Util.isNullOrEmpty(driverName)) {
						// The combo is rebuilt because drivers may have been configured in the
						// preferences. False avoids a default selection before the wanted driver
						// is chosen.
						updateDriverCombo(false);
						findAndSelectDriver(driverName);
					} else {
						updateDriverCombo(false);
						findAndSelectDriver(oldDriver);
						if (oldURL != null) {
							// Selecting the old driver fired the modify listener, which overwrote
							// the URL with the driver default; this puts the user's URL back.
							_urlField.setText(oldURL);
						}					
					}
					validate();
				}
			}
		});

		Label urlLabel = new Label(nameGroup, SWT.WRAP);
		urlLabel.setText(Messages.ConnectionProfileWizardMainPage_label_url);
		_urlField = new Text(nameGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_urlField.setLayoutData(data);

		Label userNameLabel = new Label(nameGroup, SWT.WRAP);
		userNameLabel.setText(Messages.ConnectionProfileWizardMainPage_label_user_name);
		_usernameField = new Text(nameGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_usernameField.setLayoutData(data);

		Label passwordLabel = new Label(nameGroup, SWT.WRAP);
		passwordLabel.setText(Messages.ConnectionProfileWizardMainPage_label_password);
		_passwordField = new Text(nameGroup, SWT.BORDER);
		// Masks typed characters with '*'.
		_passwordField.setEchoChar('*');
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_passwordField.setLayoutData(data);

		Label savePasswordLabel = new Label(nameGroup, SWT.WRAP);
		savePasswordLabel.setText(Messages.ConnectionProfileWizardMainPage_label_save_password);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		savePasswordLabel.setLayoutData(data);
		_savePasswordButton = new Button(nameGroup, SWT.CHECK);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		_savePasswordButton.setLayoutData(data);
		_savePasswordButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				boolean savePassword = _savePasswordButton.getSelection();
				// Unchecking save-password disables the open-on-startup option. updateProfile
				// stores activate only while that button is enabled.
				updateActivate(savePassword);
				validate();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		openOnEclipseStartup = new Label(nameGroup, SWT.WRAP);
		openOnEclipseStartup.setText(Messages.ConnectionProfileWizardMainPage_label_open_on_startup);
		_activateButton = new Button(nameGroup, SWT.CHECK);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		_activateButton.setLayoutData(data);
		_activateButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				validate();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		createPasswordWarning(nameGroup, Messages.ConnectionProfileWizardMainPage_label_warning);
		
		// The text-field modify listeners are attached after this call, so filling them here
		// triggers no validation per field. loadData validates once at its end.
		loadData();

		_usernameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		_nameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		_passwordField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		_urlField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		setControl(composite);
	}

	private void loadData() {
		updateDriverCombo(true);
		if (_profile != null) {
			_nameField.setText(_profile.getName());
			_usernameField.setText(_profile.getUserName());
			// A null stored password is shown as an empty field.
			_passwordField.setText(_profile.getPassword() != null ? _profile.getPassword() : "");

			_activateButton.setSelection(_profile.getActivate());
			// A saved password is the inverse of prompting for one.
			boolean savePassword = !_profile.isPromptForPassword();
			_savePasswordButton.setSelection(savePassword);
			updateActivate(savePassword);
			
			// If the profile's driver is unknown or unconfigured, the first combo entry is
			// selected instead.
			ISQLDriver driver = _driverModel.getDriver(_profile.getDriverIdentifier());
			if (driver != null) {				
				String url = _profile.getUrl();
				_driverCombo.setText(driver.getName());
				// Setting the combo text fired the modify listener, which wrote the driver's
				// default URL. This line puts back the profile's own URL, so the order must stay.
				_urlField.setText(url);
			} else if (_driverCombo.getItemCount() > 0) {
				_driverCombo.select(0);
			}
		}
		validate();
	}

	private void updateActivate(boolean savePassword) {
		_activateButton.setEnabled(savePassword);
		openOnEclipseStartup.setEnabled(savePassword);
	}

	protected void validate() {
		IStatus status = getOKStatus();
		// Checks run in order and the first failure wins. For example, an empty combo reports "no
		// driver" even when the name is also blank.
		if (_driverCombo.getSelectionIndex() < 0) {
			status = new StatusInfo(IStatus.ERROR, Messages.ConnectionProfileWizardMainPage_error_no_driver_chosen);
		} else if (!isDriverValid()) {
			status = new StatusInfo(IStatus.ERROR, Messages.ConnectionProfileWizardMainPage_error_invalid_driver);
		} else if (_urlField.getText().trim().length() == 0) {
			status = new StatusInfo(IStatus.ERROR, Messages.ConnectionProfileWizardMainPage_error_no_jdbc_url_specified);
		} else if (_nameField.getText().trim().length() == 0) {
			status = new StatusInfo(IStatus.ERROR, Messages.ConnectionProfileWizardMainPage_error_no_profile_name_specified);
		} else if (_profileModel.containsProfileName(_nameField.getText().trim(), _originalProfile)) {
			status = new StatusInfo(IStatus.ERROR, Messages.ConnectionProfileWizardMainPage_error_name_already_exists);
		} else {
			// Fields are copied into the working profile only when every check passes, so the
			// profile only ever holds a validated state. The status then stays the shared OK
			// status.
			updateProfile();
		}
		updateStatus(status);
	}

	private boolean isDriverValid() {
		// An index of -1 gives the key "-1", which is never stored, so the driver is null and
		// counted invalid.
		ISQLDriver driver = (ISQLDriver) _driverCombo.getData(Integer.toString(_driverCombo.getSelectionIndex()));
		boolean valid = driver != null ? SQLExplorerUtil.isDriverValid(driver) : false;
		// As a side effect, the link switches between configure and repair text.
		updateLink(valid);
		return valid;
	}

	private void updateLink(boolean driverOK) {
		// Returns early when the state is unchanged, so typing does not relayout the group on
		// every keystroke.
		if (driverValid == driverOK)
			return;
		driverValid = driverOK;
		if (driverOK) {
			link.setText(Messages.ConnectionProfileWizardMainPage_link_configure_driver);			
			// Relayout is needed because the two link texts can differ in length.
			nameGroup.layout();
		}
		else
		{			
			link.setText(Messages.ConnectionProfileWizardMainPage_link_repair_driver);
			nameGroup.layout();
		}
	}

	protected void updateStatus(IStatus status) {
		// Any error-severity status marks the page incomplete, which in turn makes the wizard's
		// canFinish false.
		boolean pageComplete = !status.matches(IStatus.ERROR);
		setPageComplete(pageComplete);
		if (_pageVisible) {
			StatusUtil.applyToStatusLine(this, status);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		_pageVisible = visible;
	}

	public void updateProfile() {
		try {
			int index = _driverCombo.getSelectionIndex();
			ISQLDriver driver = (ISQLDriver) _driverCombo.getData(Integer.toString(index));
			// validate calls this only after a driver is selected and valid, so a driver is found
			// under the index key on that path.
			_profile.setDriverIdentifier(driver.getIdentifier());
			_profile.setName(_nameField.getText().trim());
			_profile.setUrl(_urlField.getText().trim());
			_profile.setUserName(_usernameField.getText().trim());
			boolean savePassword = _savePasswordButton.getSelection();
			// The password is kept only when saving is checked; otherwise it is cleared to null
			// and prompting is switched on.
			if (savePassword)
				_profile.setPassword(_passwordField.getText());
			else
				_profile.setPassword(null);
			// A box left checked while disabled still yields false.
			_profile.setActivate(_activateButton.getSelection() && _activateButton.isEnabled());
			_profile.setPromptForPassword(!savePassword);
		} catch (ValidationException e) {
			SQLExplorerPlugin
					.error(Messages.ConnectionProfileWizardMainPage_error_invalid_data_set_on_connection_profile, e);
		}
	}

	private void updateDriverCombo(boolean select) {
		_driverCombo.removeAll();
		int driverCount = _driverModel.size();		
		// i walks every driver while j counts only added ones, so j matches the combo index. For
		// example, if driver 0 is unconfigured and driver 1 is configured, driver 1 is stored
		// under key "0".
		for (int i = 0, j = 0; i < driverCount; i++) {
			ISQLDriver driver = _driverModel.getElement(i);
			// skip drivers that are not configured
			if( !SQLExplorerUtil.isDriverConfigured(driver)) continue;

			_driverCombo.add(driver.toString());
			_driverCombo.setData(Integer.toString(j++), driver);
		}
		// Callers passing false choose the selection themselves.
		if (select && (_driverCombo.getItemCount() > 0))
			_driverCombo.select(0);
	}

	private void findAndSelectDriver(String driverName) {
		if (Util.isNullOrEmpty(driverName)) return;
		
		String[] items = _driverCombo.getItems();
		// Matches exact item text, which is the driver's toString. With no match, the selection is
		// left as it was.
		for( int i=0; i<items.length; i++)
			if (driverName.equals(items[i])) {
				_driverCombo.select(i);
				break;
			}
	}
	
	public IConnectionProfile getProfile() {
		return _profile;
	}

	public IStatus getOKStatus() {
		// Created once, so later changes to the page message are not reflected in it.
		if (okStatus == null)
			okStatus = new StatusInfo(IStatus.OK, getMessage());
		return okStatus;
	}

	/**
	 * Static so other pages can reuse it. The warning box spans both columns of the parent grid.
	 */
	public static void createPasswordWarning(Composite nameGroup, String message)
	{
		Composite warnComposite = new Composite(nameGroup, SWT.None);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		warnComposite.setLayoutData(gd);
		warnComposite.setLayout(gl);
		// Two blank spacer rows, each spanning both columns, sit above the icon and text.
		DialogField.createEmptySpace(warnComposite, 2);
		DialogField.createEmptySpace(warnComposite, 2);
		
		Label warningLabel = new Label(warnComposite, SWT.None);
		warningLabel.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK));
		warningLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		Label warningText = new Label(warnComposite, SWT.WRAP);
		warningText.setText(message);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The width hint makes the wrapping label break lines at that width instead of widening
		// the page.
		data.widthHint = 350;
		warningText.setLayoutData(data);
	}
}
