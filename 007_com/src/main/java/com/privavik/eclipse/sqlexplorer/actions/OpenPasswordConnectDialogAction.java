package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.model.SQLExplorerUtil;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.lang.reflect.InvocationTargetException;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a session for a profile: asks for the password when the profile does not keep one,
 * logs in with a progress dialog, and adds the session to the session tree.
 */
public class OpenPasswordConnectDialogAction extends Action {

	private final Shell _shell;

	private final IConnectionProfile _profile;

	private final DriverModel _driverModel;

	private final IPreferenceStore _store;

	private final SQLDriverManager _driverMgr;

	public OpenPasswordConnectDialogAction(Shell shell, IConnectionProfile profile, DriverModel driverModel,
			IPreferenceStore store, SQLDriverManager driverMgr) {
		_shell = shell;
		_profile = profile;
		_driverModel = driverModel;
		_store = store;
		_driverMgr = driverMgr;
	}

	public void run() {
		ISQLDriver driver = _driverModel.getDriver(_profile.getDriverIdentifier());
		if (driver == null || !SQLExplorerUtil.isDriverConfigured(driver)) {
			MessageDialog.openError(_shell, Messages.OpenPasswordConnectDialogAction_invalid_driver_dialog_title,
					Messages.OpenPasswordConnectDialogAction_invalid_driver_dialog_message);
			return;
		}
		String user = _profile.getUserName();
		String password = _profile.getPassword();
		boolean autoCommit = _store.getBoolean("autocommit"); //$NON-NLS-1$
		boolean commitOnClose = _store.getBoolean("commitonclose"); //$NON-NLS-1$
		if (_profile.isPromptForPassword()) {
			OpenConnectionDialog dialog = new OpenConnectionDialog(_shell, _profile, _driverModel, _store);
			if (dialog.open() != Window.OK) {
				return;
			}
			user = dialog.getUser();
			password = dialog.getPassword();
			autoCommit = dialog.getAutoCommit();
			commitOnClose = dialog.getCommitOnClose();
		}
		LoginProgress login = new LoginProgress(_driverMgr, driver, _profile, user, password);
		try {
			SQLExplorerUtil.login(login, driver, new ProgressMonitorDialog(_shell));
			SQLConnection connection = login.getConnection();
			SQLExplorerPlugin.getDefault().getSessionTreeModel().createSessionTreeNode(connection, _profile, null,
					password);
			connection.setAutoCommit(autoCommit);
			if (!autoCommit) {
				connection.setCommitOnClose(commitOnClose);
			}
		} catch (InterruptedException e) {
			// cancelled by the user
		} catch (InvocationTargetException e) {
			showError(e.getCause());
		} catch (Exception e) {
			showError(e);
		}
	}

	private void showError(Throwable e) {
		SQLExplorerPlugin.error(Messages.OpenPasswordConnectDialogAction_error_login_database, e);
		MessageDialog.openError(_shell, Messages.OpenPasswordConnectDialogAction_error_dialog_title,
				Messages.format(Messages.OpenPasswordConnectDialogAction_error_dialog_message, String.valueOf(e.getMessage())));
	}
}
