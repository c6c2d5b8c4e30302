/*
 * Runs a launch of one configuration type from a selection or from the active editor. Both entry
 * points reduce their input to an IResource and call launch(IResource, String). That method
 * gathers candidates through getLaunchConfigurations, keeps those accepted by isSuitableConfig,
 * then picks one or creates one. It checks the chosen configuration with preLaunchValidate and
 * launches it in a background Job after passing it through customizeLaunchConfig. Subclasses pass
 * the type ID to the constructor, implement the matching, validation and creation hooks, and may
 * override customizeLaunchConfig.
 */
package com.privavik.eclipse.code.angular.ui.launching;

import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServersManagerImpl;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ListDialog;

@SuppressWarnings("restriction")
public abstract class AbstractLaunchShortcut implements ILaunchShortcut {

	/**
	 * Resolved once in the constructor; it scopes the configurations listed in
	 * getLaunchConfigurations and the launch group used for most-recently-used selection.
	 */
	private ILaunchConfigurationType launchConfigurationType;

	/**
	 * An ID the launch manager does not know leaves the field null, and the assert reports that
	 * only when assertions are enabled.
	 */
	public AbstractLaunchShortcut(String launchConfigId) {
		launchConfigurationType = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(launchConfigId);
		assert (launchConfigurationType != null);
	}

	public ILaunchConfigurationType getLaunchConfigurationType() {
		return launchConfigurationType;
	}

	@Override
	public void launch(ISelection selection, String mode) {
		// A selection that yields no resource ends the launch silently.
		IResource res = PlatformUIUtil.extractSelection(selection);
		if (res == null) {
			return;
		}

		launch(res, mode);
	}

	/**
	 * Called on existing configurations and on the configurations of registered servers; true
	 * makes a configuration a candidate for this resource and mode.
	 */
	protected abstract boolean isSuitableConfig(ILaunchConfiguration config,
			IResource res, String mode) throws CoreException;
	
	/**
	 * @param lc
	 * @param runMode
	 * @return error messages if any, null if everything is OK for launch
	 */
	public abstract String preLaunchValidate(ILaunchConfiguration lc, String runMode);

	/**
	 * Called only when no suitable configuration exists; a null result ends the launch without any
	 * dialog.
	 */
	protected abstract ILaunchConfiguration createLaunchConfig(IResource res,
			String mode);

	public void launch(IResource res, String mode) {
		List<ILaunchConfiguration> existingConfigs = new ArrayList<>();

		// A CoreException while listing or matching is logged and stops the scan, so only the
		// configurations matched so far are used; if none were matched, a new one is created.
		try {
			for (ILaunchConfiguration lc : getLaunchConfigurations(res, mode)) {
				if (isSuitableConfig(lc, res, mode)) {
					existingConfigs.add(lc);
				}
			}
		} catch (CoreException e1) {
			AngularUI.getDefault().log(e1);
		}

		LaunchConfigurationManager lcm = DebugUIPlugin
				.getDefault().getLaunchConfigurationManager();

		ILaunchConfiguration config = null;

		// With zero matches a config is created and with one it is used directly; with two or
		// more, the most recently used among them for this launch group and resource is tried
		// first.
		if (existingConfigs.isEmpty()) {
			config = createLaunchConfig(res, mode);
		} else if (existingConfigs.size() == 1) {
			config = existingConfigs.get(0);
		} else {
			ILaunchGroup group = lcm.getLaunchGroup(launchConfigurationType,
					mode);
			config = lcm.getMRUConfiguration(existingConfigs, group, res);
			// With no recent match the user picks from a list; cancelling or choosing nothing
			// leaves config null, so nothing launches, and only the first chosen item is used.
			if (config == null) {
				ListDialog dialog = new ListDialog(
						PlatformUIUtil.getActiveShell());
				dialog.setInput(existingConfigs);
				dialog.setContentProvider(ArrayContentProvider.getInstance());
				dialog.setLabelProvider(DebugUIPlugin.getDefaultLabelProvider());
				dialog.setMessage("Select config to launch the project with");
				dialog.open();
				Object[] result = dialog.getResult();
				if (result != null && result.length > 0) {
					config = (ILaunchConfiguration) result[0];
				}
			}
		}

		if (config != null) {
			final ILaunchConfiguration lc = config;

			// A non-null message blocks the launch: OK opens the launch configuration dialog on
			// this configuration in the debug group, Cancel just returns, and in both cases
			// nothing is launched.
			final String validationErrorMsg = preLaunchValidate(lc, mode);
			if (validationErrorMsg != null) {
				// ERROR dialog
				MessageBox dialog = new MessageBox(PlatformUIUtil.getActiveShell(), SWT.OK | SWT.CANCEL | SWT.ICON_ERROR);
				dialog.setText("Launch Error");
				dialog.setMessage(
						"Errors detected in " + lc.getName() + " launch configuration, please correct these errors before proceeding.\n\n" + validationErrorMsg);
				int result = dialog.open();
				if (result == SWT.OK)
					DebugUITools.openLaunchConfigurationDialog(
	                        PlatformUIUtil.getActiveShell(),
	                        lc,
	                        IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP,
	                        null);
				return;
			}
		    // Launching runs in a Job off the UI thread; a CoreException from the launch becomes
		    // an ERROR status of the job instead of propagating to the caller.
		    new Job("Launching JavaScript debug session...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						customizeLaunchConfig(lc).launch(mode, monitor);
					} catch (CoreException ex) {
						return new Status(IStatus.ERROR,
								"com.privavik.eclipse.code.angular.ui", ex.getMessage(), ex);
					}
					return Status.OK_STATUS;
				}
			}.schedule();
		}
	}

	/**
	 * Every server of the CLI server type whose configuration suits the resource is first saved
	 * and registered, with failures logged per server. The returned list then holds all
	 * configurations of this shortcut's type, unfiltered, which is why launch still applies
	 * isSuitableConfig.
	 */
	protected List<ILaunchConfiguration> getLaunchConfigurations(
			IResource res, String runMode)
			throws CoreException {
		List<ILaunchConfiguration> configurations = new ArrayList<ILaunchConfiguration>();

		INodejsProjectServerType serverType = NodejsProjectServersManager
				.findServerType("com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch");
		if (serverType != null) {
			INodejsProjectServer[] servers = NodejsProjectServersManager
					.getServers(serverType);
			if (servers != null) {
				for (INodejsProjectServer next : servers) {
					if (isSuitableConfig(next.getLaunchConfiguration(), res,
							runMode)) {
						try {
							NodejsProjectServersManagerImpl.getInstance()
									.saveAndRegister((NodejsProjectServer) next);
						} catch (CoreException e) {
							AngularUI.getDefault().log(e);
						}
					}
				}
			}
		}

		configurations.addAll(Arrays.asList(DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunchConfigurations(launchConfigurationType)));
		return configurations;
	}

	/**
	 * Hook run inside the launch Job just before launching; the default returns the configuration
	 * unchanged.
	 */
	protected ILaunchConfiguration customizeLaunchConfig(
			ILaunchConfiguration config) {
		return config;
	}

	@Override
	public void launch(IEditorPart editor, String mode) {
		// An editor without input, or whose input does not adapt to a resource, launches nothing.
		if (editor.getEditorInput() == null)
			return;

		IResource res = editor.getEditorInput().getAdapter(IResource.class);
		if (res != null) {
			launch(res, mode);
		}
	}
}
