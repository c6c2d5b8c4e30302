/*
 * Installs a private Git Bash on demand and returns the path of its bin directory. installGitBash
 * runs an InstallerJob that passes a BashInstaller through EnvironmentCustomizations and waits for
 * it. It then checks the job status, the bash location and a git.exe beside it. Any failure is
 * logged and reported as the string "error".
 */
package com.privavik.eclipse.code.ui.terminal.plus.internal;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.terminal.IGitBashInstaller;
import com.privavik.eclipse.code.terminal.plus.contributors.EnvironmentCustomizations;
import com.privavik.eclipse.code.ui.terminal.plus.internal.contributor.BashInstaller;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class StandaloneGitBashInstaller implements IGitBashInstaller
{

	/**
	 * Records the installer and the outcome so that the waiting caller can inspect them after join
	 * returns.
	 */
	private static class InstallerJob extends Job
	{

		private BashInstaller installer;
		/**
		 * Stays OK unless initialization throws a CoreException.
		 */
		private IStatus status = Status.OK_STATUS;

		public InstallerJob()
		{
			super( "Initializing Git Bash" ); //$NON-NLS-1$
		}

		protected IStatus run( IProgressMonitor monitor )
		{
			EnvironmentCustomizations wrapper = new EnvironmentCustomizations();

			installer = new BashInstaller( null );

			wrapper.addInitializationWork( installer );

			try
			{
				wrapper.performInitialization( monitor );
			}
			catch( CoreException e )
			{
				status = new Status( IStatus.ERROR, "com.privavik.eclipse.code.ui.terminal.plus", "Error initializing git bash", e );
				TerminalPlusPlugin.getDefault().log( status );
				return status;
			}

			return Status.OK_STATUS;
		}

		public BashInstaller getBashInstaller()
		{
			return installer;
		}

		public IStatus getStatus()
		{
			return status;
		}

	}

	@Override
	public String installGitBash()
	{
		InstallerJob installerJob = new InstallerJob();
		installerJob.schedule();

		try
		{
			// Blocks the calling thread until the job finishes; an interruption counts as a
			// failure.
			installerJob.join();
		}
		catch( InterruptedException ie )
		{
			TerminalPlusPlugin.getDefault().log( ie );
			showErrorNotification();
			return "error"; //$NON-NLS-1$
		}

		// A failed status, or an installer that was never created, both end with the same log
		// entry and notification.
		if( !installerJob.getStatus().isOK() || installerJob.getBashInstaller() == null )
		{
			TerminalPlusPlugin.getDefault().log( new Status( IStatus.ERROR, "com.privavik.eclipse.code.ui.terminal.plus", "Error initializing git bash" ) );
			showErrorNotification();
			return "error"; //$NON-NLS-1$
		}

		File bashLocation = installerJob.getBashInstaller().getBashLocation();

		if( bashLocation == null || !bashLocation.exists() )
		{
			TerminalPlusPlugin.getDefault().log( new Status( IStatus.ERROR, "com.privavik.eclipse.code.ui.terminal.plus", "Bash install location does not exist" ) );
			showErrorNotification();
			return "error"; //$NON-NLS-1$
		}

		// git.exe must sit in the same directory as the bash executable, and that directory is
		// what gets returned. A missing git.exe is logged but, unlike the earlier failures, shows
		// no notification.
		File binDirectory = bashLocation.getParentFile();
		File gitExe = new File( binDirectory, "git.exe" ); //$NON-NLS-1$

		if( !gitExe.exists() )
		{
			TerminalPlusPlugin.getDefault().log( new Status( IStatus.ERROR, "com.privavik.eclipse.code.ui.terminal.plus", "Git exe does not exist" ) );
			return "error"; //$NON-NLS-1$
		}

		return EngineService.getPath( binDirectory );
	}

	private void showErrorNotification()
	{
		NotificationManager.getInstance().show( 3, null, "Error initiaizing Git Bash", new IMessageCommand[0] );
	}

}
