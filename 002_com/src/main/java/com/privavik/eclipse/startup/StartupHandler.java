/*
 * Runs the startup welcome flow for an already chosen workspace on the SWT UI thread. It builds a
 * dialog config from the launch state of the running p2 profile and this plugin's configuration
 * preferences. When there are welcome-mode pages it opens the custom dialog; otherwise it only
 * records the launch. On Windows it then checks Windows Defender for the workspace folder.
 */
package com.privavik.eclipse.startup;

import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.startup.config.LaunchState;
import com.privavik.eclipse.startup.config.StartupDialogConfig;
import com.privavik.eclipse.startup.config.WorkspaceSelectionState;
import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.CustomStartupDialog;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.util.WindowsDefenderChecker;

import java.io.File;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class StartupHandler {

	public static void handleWorkspaceSet(final Shell shell, Location instanceLoc) {
		// The steps are wrapped in a Runnable so they can run inline or be queued on the display
		// thread, because shells and dialogs must be touched from that thread.
		Runnable runnable = () -> {
		    StartupDialogConfig dialogConfig = new StartupDialogConfig(new LaunchState(P2Utils.getProfileRegistry().getProfile("_SELF_"), ConfigurationScope.INSTANCE.getNode(StartupPlugin.PLUGIN_ID), WorkspaceSelectionState.PROVIDED));
		    
		    // When the classic dialog is not wanted, the stored flag is switched on so that later
		    // launches use the new startup. It is written only while the flag is off.
		    if (!dialogConfig.showClassicDialog() && !StartupPlugin.isUseDevStartup()) {
		        StartupPlugin.setUseDevStartup(true);
		    }
			
			if (!dialogConfig.getWelcomeModePages().isEmpty()) {
				// The progress shell is hidden while the blocking dialog is open. It is shown
				// again afterwards only if it still exists and the classic dialog is wanted.
				Shell progressShell = UIHelper.getProgressShell();
				if (progressShell != null) {
					progressShell.setVisible(false);
				}

				AbstractWelcomeDialog connectServerDlg = new CustomStartupDialog(shell, dialogConfig);
				connectServerDlg.setBlockOnOpen(true);
				int result = connectServerDlg.open();
				// a result of 1 means the user asked to exit
				if (result == 1) {
					System.exit(0);
				}

				if (progressShell != null && !progressShell.isDisposed() && dialogConfig.showClassicDialog()) {
					progressShell.setVisible(true);
					progressShell.setActive();
				}					
			    
			} else {
			    //increase launch state counters and store the new state
			    dialogConfig.getLaunchState().persistUpdatedLaunchCounts();
			}

			if ("win32".equals(Platform.getOS())) {
				try {
					// The instance location URL goes through a URI to a File. Any failure here or
					// in the check is logged and does not stop startup.
					File workspaceDir = Paths.get(URIUtil.toURI(instanceLoc.getURL())).toFile();
					WindowsDefenderChecker.checkWindowsDefenderIfNeeded(workspaceDir);
				} catch (Exception ex) {
					StartupPlugin.log(ex);
				}
			}
		};

		// The runnable runs at once when already on the UI thread, and is otherwise queued with
		// asyncExec, so this method may return before the dialog appears.
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			Display.getDefault().asyncExec(runnable);
		}
	}

}
