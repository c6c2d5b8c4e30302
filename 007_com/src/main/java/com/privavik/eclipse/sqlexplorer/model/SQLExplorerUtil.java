/*
 * Static helpers for connection handling: checking whether a connection is closed, running a login
 * under a progress dialog, checking drivers, finding profiles by name, and restoring a lost
 * session connection. tryToReconnect decides from the preference or from the user whether to
 * reconnect, then calls reconnnect, which chooses the credentials and passes them to
 * perfomLoginAndRetrieval. That method logs in, puts the new connection into the session and
 * closes the old one, showing an error dialog on failure.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.actions.LoginProgress;
import com.privavik.eclipse.sqlexplorer.actions.OpenConnectionDialog;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SQLExplorerUtil {

	public static final String RECONNECT_MESSAGE=Messages.SQLExplorerUtil_reconnect_message;

	/**
	 * This method is used to check if the connection is closed
	 * 
	 * @param connection
	 * @return true if the connection is closed, false otherwise
	 */
	public static boolean isConnectionClosed(SQLConnection connection) {
		boolean isClosed = false;
		// A SQLException from the check is logged and the connection is reported as open, not
		// closed.
		try {
			if (connection.getConnection() == null
					|| connection.getConnection().isClosed()) {
				isClosed = true;
			}
		} catch (SQLException e1) {
			SQLExplorerPlugin.error(e1.getLocalizedMessage(), e1);
		}
		return isClosed;
	}

	private static void openErrorAlert(Throwable e) {
		String message=Messages.SQLExplorerUtil_error_reconnect_to_database;
		SQLExplorerPlugin.error(message,e);
		MessageDialog.openError(null, Messages.SQLExplorerUtil_error_dialog_name, Messages.format(Messages.SQLExplorerUtil_error_dialog_message, message, SQLExplorerPlugin.getMySQLMessage(e)));
	}
	
	/**
	 * Interruption, as on cancel, is rethrown without an error dialog. An
	 * InvocationTargetException from the login task is shown using its cause, any other exception
	 * is shown as is, and all of them are rethrown.
	 */
	private static void perfomLoginAndRetrieval(String password, String username, boolean autoCommit, boolean commitOnClose, DriverModel _driverModel, ISession sessionNode) throws Exception {
		try {
			IConnectionProfile profile =  sessionNode.getProfile();
			SQLDriverManager _driverManager = SQLExplorerPlugin.getDefault()
				.getSQLDriverManager();
			ISQLDriver driver = _driverModel.getDriver(profile.getDriverIdentifier());
			LoginProgress login = new LoginProgress(_driverManager, driver, profile, username, password);
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			login(login, driver, dialog);
			SQLConnection connection = login.getConnection();
			connection.setAutoCommit(autoCommit);
			// Commit-on-close only matters when auto-commit is off, so it is set only then.
			if(!autoCommit)
				connection.setCommitOnClose(commitOnClose);

			// The session gets the new connection first, and the previous one is closed
			// afterwards; any failure from that close is ignored.
			SQLConnection oldConnection = sessionNode.setSQLConnection(connection);
			try {
				oldConnection.close();
			} catch(Exception e) {
			}
		}catch(InterruptedException e){
			throw e;
		}catch(InvocationTargetException e){
			openErrorAlert(e.getCause());
			throw e;
		}catch(Exception e){
			openErrorAlert(e);
			throw e;
		}
	}
	
	/**
	 * Reconnects a session by logging in again and replacing its connection.
	 * 
	 * @param sessionNode
	 * @return <i>true</i> if connection was successfully restored, <i>false</i> if aborted by the user (via cancel)
	 * @throws Exception
	 */
	public static boolean reconnnect(ISession sessionNode, boolean manual) throws Exception {  
    vU.A__111164asdfae2342fa(true);
			
		IPreferenceStore _store = SQLExplorerPlugin.getDefault().getPreferenceStore();
		DriverModel driverModel = SQLExplorerPlugin.getDefault().getDriverModel();
		IConnectionProfile profile =  sessionNode.getProfile();
		
 		// Only a manual reconnect of a profile that prompts for a password shows the login dialog.
 		// Otherwise the cached password and the autocommit and commitonclose preferences are used.
 		if ( profile.isPromptForPassword() && manual) {
 			         	 			
 			OpenConnectionDialog dialog = new OpenConnectionDialog(null, profile, driverModel, _store);
 			// Cancelling the dialog returns false without attempting a login.
 			if (dialog.open() != Window.OK)
 				return false;
 			
 			perfomLoginAndRetrieval(dialog.getPassword(), dialog.getUser(), dialog.getAutoCommit(), dialog.getCommitOnClose(), driverModel, sessionNode);
 		}
 		else {
 			perfomLoginAndRetrieval(profile.getCachedPassword(), profile.getUserName(), _store.getBoolean("autocommit"), _store.getBoolean("commitonclose"), driverModel, sessionNode);
 		}
 		
 		return true;
	}
	
	public static boolean tryToReconnect(ISession session) {
	  return tryToReconnect( session, RECONNECT_MESSAGE );
	}

	public static boolean tryToReconnect(ISession session, String message) {
		// The parent shell is taken from the first workbench window, so at least one window must
		// exist.
		Shell shell=PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		IPreferenceStore preferenceStore = SQLExplorerPlugin.getDefault().getPreferenceStore();
		String autoReconnect=preferenceStore.getString("reconnectBrokenConnection");
		boolean value;
		// An empty value counts as prompt, and the toggle can save the user's answer under the
		// same preference key. Any value other than prompt or always means no reconnect.
		if ("prompt".equals(autoReconnect) || "".equals(autoReconnect)) {//$NON-NLS-1$ //$NON-NLS-2$
			MessageDialogWithToggle dialog=MessageDialogWithToggle.openYesNoQuestion(shell, Messages.SQLExplorerUtil_lost_connection_dialog_name, message,
				null,false, preferenceStore,"reconnectBrokenConnection");
			value=dialog.getReturnCode()==IDialogConstants.YES_ID;
		} else {
			value="always".equals(autoReconnect);//$NON-NLS-1$
		}
		if (value==true) {
			try {
				// Passes manual as false, so no password dialog appears and the cached credentials
				// are used; a failed attempt is logged and reported as false.
				return reconnnect(session, false);
			} catch (Exception e) {
				SQLExplorerPlugin.error(Messages.SQLExplorerUtil_error_cannot_restore_connection, e);
				return false;
			}
		} else {
			return false;
		}
	}
	
  public static void login(LoginProgress loginProgress,final ISQLDriver driver, ProgressMonitorDialog dialog) throws InvocationTargetException, InterruptedException {
    
    //The DB2 app driver on non-Windows platforms logs in on the UI thread instead of a forked one.
    if (!Util.isWindowsPlatform() && "COM.ibm.db2.jdbc.app.DB2Driver".equals(driver.getDriverClassName())) { //$NON-NLS-1$
      loginProgress.setUseThread(false);
      // The first argument picks whether the task runs in a forked thread; both branches allow
      // cancelling.
      dialog.run(false, true, loginProgress);
    } else {
      dialog.run(true, true, loginProgress);
    }
  }
  
	public static boolean isDriverConfigured(ISQLDriver driver) {
    
    // A driver counts as configured when its class is already loaded or at least one jar file is
    // listed.
    if(!driver.isJDBCDriverClassLoaded() && driver.getJarFileNames().length <= 0)
      return false;
    
	  return true;
	}
  
	public static boolean isDriverValid(ISQLDriver driver) {
	    return driver.isJDBCDriverClassLoaded();
	}
  
  /**
   * Return a connection profile with a given name
   * @param name the connection profile name
   * @return the connection profile resource, or <b>null</b> if not found
   */
  public static IConnectionProfile getConnectionProfile(String name) {
    ConnectionProfileModel model = SQLExplorerPlugin.getDefault().getProfileModel();
    
    // Returns the first profile whose name equals the argument; name must not be null.
    for(Object obj: model.getElements()) {
      if(name.equals(((IConnectionProfile)obj).getName()))
        return ((IConnectionProfile)obj);
    }
    
    return null;
  }
}
