/*
 * Opens a database connection under a progress monitor so that a slow login can be cancelled. By
 * default run starts a worker thread (Login) that asks the driver manager for the connection,
 * while the calling thread checks for cancellation every 250 ms. The result is read with
 * getConnection after run returns. Login and the cancel path share _connection and the cancelled
 * flag under the Login object's lock, so a connection that arrives after cancellation is closed
 * rather than kept. With setUseThread(false) the connection is made directly and cannot be
 * cancelled.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;
import net.sourceforge.dorlaria.fw.sql.SQLConnection;
import net.sourceforge.dorlaria.fw.sql.SQLDriverManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.osgi.framework.Bundle;

public class LoginProgress implements IRunnableWithProgress {
	private SQLDriverManager _driverManager;
	private ISQLDriver _driver;
	private IConnectionProfile _profile;
	private String _username;
	private String _password;
	private SQLConnection _connection;

	/**
	 * Holds the worker's outcome: exception is set when getConnection throws, and cancelled is set
	 * by run when the user cancels.
	 */
	class Login implements Runnable {
		public Exception exception;
		public boolean cancelled;

		public void run() {
			try {
				SQLConnection connection = _driverManager.getConnection(_driver, _profile,
						_username, _password);
				boolean discard;
				// Reading cancelled and storing the connection under the same lock as the cancel
				// path gives each new connection exactly one owner: either run takes and closes
				// it, or the worker closes it itself.
				synchronized (this) {
					discard = cancelled;
					if (!discard) {
						_connection = connection;
					}
				}
				if (discard && connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				exception = e;
			}
		}
	};

	private boolean useThread = true;
	/**
	 * Counts calls to run. The Derby retry happens only while the count is at most 1, so the
	 * recursive retry raises it to 2 and a second failure is thrown.
	 */
	private int tries = 0;

	public LoginProgress(SQLDriverManager driverManager, ISQLDriver driver,
			IConnectionProfile profile, String username, String password) {
		_driverManager = driverManager;
		_driver = driver;
		_profile = profile;
		_username = username;
		_password = password;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		String task = Messages.LoginProgress_task_name;
		monitor.setTaskName(task);
		monitor.beginTask(task, IProgressMonitor.UNKNOWN);
		monitor.subTask(task);
		tries++;
		if (useThread) {
			Login login = new Login();
			Thread loginThread = new Thread(login, "LoginThread");
			loginThread.start();
			do {
				// The sleep comes before the alive check, so even an instant login waits at least
				// 250 ms.
				Thread.sleep(250);
				if (monitor.isCanceled()) {
					SQLConnection stale;
					synchronized (login) {
						login.cancelled = true;
						// Takes any connection the worker already stored so it can be closed
						// outside the lock; getConnection then returns null.
						stale = _connection;
						_connection = null;
					}
					if (stale != null) {
						try {
							stale.close();
						} catch (Exception e) {
							SQLExplorerPlugin.error("Unable to close connection", e);
						}
					}
					// The worker thread is not stopped; if it finishes later, it sees cancelled
					// and closes its own connection.
					throw new InterruptedException();
				}
			} while (loginThread.isAlive());

			if (login.exception != null) {
				// The retry applies only when the profile name equals this exact string and this
				// is the first attempt; if starting the server reports success, run starts over
				// with the same monitor.
				if (tries <= 1 && "MyEclipse Derby".equals(_profile.getName())) { //$NON-NLS-1$
					if (startDerbyIfNecessary(_profile, monitor)) {
						run(monitor);
						return;
					}
				}
				throw new InvocationTargetException(login.exception);
			}
		} else {
			try {
				_connection = _driverManager.getConnection(_driver, _profile,
						_username, _password);
			} catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}
		monitor.done();
	}

	public SQLConnection getConnection() {
		return _connection;
	}

	public void setUseThread(boolean useThread) {
		this.useThread = useThread;
	}

	private boolean startDerbyIfNecessary(IConnectionProfile profile,
			IProgressMonitor monitor) {
		// Loading the server class by reflection keeps the Derby bundle optional: when the bundle
		// is absent, this is logged at info level and counts as not started.
		Bundle bundle = PlatformUtil.getBundle("com.privavik.eclipse.derby");
		if (bundle == null) {
			SQLExplorerPlugin.getDefault().getLog().log(new Status(
					IStatus.INFO, "com.privavik.eclipse.sqlexplorer",
					"Derby module not installed. Cannot auto-start."));
			return false;
		}

		Boolean started = Boolean.FALSE;
		try {
			Class derbyServerClass = bundle
					.loadClass("com.privavik.eclipse.derby.DerbyServer");
			Method startDerbyMethod = derbyServerClass.getMethod(
					"startDerbyIfNecessary", new Class[] { IConnectionProfile.class,
							IProgressMonitor.class });
			// A null receiver invokes startDerbyIfNecessary as a static method; any reflective
			// error is logged and leaves started false.
			started = (Boolean) startDerbyMethod.invoke(null, new Object[] {
					profile, monitor });
		} catch (Exception ex) {
			SQLExplorerPlugin.error("Unable to start Derby", ex);
		}

		return started;
	}
}
