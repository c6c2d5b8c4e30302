/*
 * Stops the launch configuration view's create, delete, duplicate, export and prototype actions
 * when the selection holds a configuration, or a configuration type, of the remote run type, and
 * shows an information dialog instead. hook() looks up each action by its identifier and reads the
 * action's current confirmation requestor through a reflective field. It then installs a wrapper
 * that checks the selection first and passes control to that earlier requestor only when nothing
 * matches. The field is resolved once, in the static initializer.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.AbstractLaunchConfigurationAction;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class LaunchConfigurationsDialogSupport {

	/**
	 * Chains in front of an action's earlier requestor, and keeps the action so it can read the
	 * selection each time confirmation is asked for.
	 */
	private static final class ConfirmationRequestorWrapper implements AbstractLaunchConfigurationAction.IConfirmationRequestor {
		
		private final AbstractLaunchConfigurationAction lcAction;
		private final AbstractLaunchConfigurationAction.IConfirmationRequestor confirmationRequestor;
		
		public ConfirmationRequestorWrapper(AbstractLaunchConfigurationAction lcAction, AbstractLaunchConfigurationAction.IConfirmationRequestor confirmationRequestor) {
			this.lcAction = lcAction;
			this.confirmationRequestor = confirmationRequestor;
		}

		/**
		 * Returns false at the first matching item, so later items and the earlier requestor are
		 * never consulted. An item whose type lookup throws is treated as not matching; for
		 * example, a configuration whose type cannot be resolved lets the action proceed.
		 */
		public boolean getConfirmation() {
			IStructuredSelection selection = lcAction.getStructuredSelection();
			if (!selection.isEmpty()) {
				for (Iterator<?> items = selection.iterator(); items.hasNext(); ) {
					Object o = items.next();
					
					String launchConfigTypeId = null;
					try {
						if (o instanceof ILaunchConfiguration) {
							launchConfigTypeId = ((ILaunchConfiguration)o).getType().getIdentifier();
						} else if (o instanceof ILaunchConfigurationType) {
							launchConfigTypeId = ((ILaunchConfigurationType)o).getIdentifier();
						}
					} catch (Exception e) {
					}
					
					if (launchConfigTypeId != null && REMOTE_RUN_CONFIG_TYPE_ID.equals(launchConfigTypeId)) {
						showMessage();
						return false;
					}
				}
			}
			
			// With no earlier requestor, for example when the reflective field was not found, the
			// action is confirmed by default.
			if (confirmationRequestor != null) {
				return confirmationRequestor.getConfirmation();
			}
			
			return true;
		}
	}

	private static final String REMOTE_RUN_CONFIG_TYPE_ID = "com.privavik.eclipse.codetogether.idetoide.runConfiguration";
	
	private static final String actionIdPrefix = DebugUIPlugin.getUniqueIdentifier();
	/**
	 * Action identifiers are the debug UI plugin's identifier with a suffix appended, and they are
	 * matched against LaunchConfigurationView.getAction().
	 */
	private static final String[] actionIds = new String[] { actionIdPrefix+".ID_DELETE_ACTION",
															 actionIdPrefix+".ID_CREATE_ACTION",
															 actionIdPrefix+".ID_DUPLICATE_ACTION",
															 actionIdPrefix+".ID_EXPORT_ACTION",
															 actionIdPrefix+".ID_CREATE_PROTOTYPE_ACTION",
															 actionIdPrefix+".ID_LINK_PROTOTYPE_ACTION",
															 actionIdPrefix+".ID_RESET_WITH_PROTOTYPE_VALUES_ACTION",
															 actionIdPrefix+".ID_UNLINK_PROTOTYPE_ACTION",
														   };
	
	/**
	 * Stays null if the field lookup or setAccessible fails, which makes
	 * getConfirmationRequestor() return null.
	 */
	private static Field confirmationRequestorField;
	
	static {
		try {
			confirmationRequestorField = AbstractLaunchConfigurationAction.class.getDeclaredField("fConfirmationRequestor");
			confirmationRequestorField.setAccessible(true);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Actions that are absent, or that are not AbstractLaunchConfigurationAction, are skipped
	 * silently. A second call would wrap the existing wrapper again.
	 */
	public static void hook(LaunchConfigurationView lcv) {
		for (String actionId : actionIds) {
			IAction action = lcv.getAction(actionId);
			if (action != null && (action instanceof AbstractLaunchConfigurationAction)) {
				AbstractLaunchConfigurationAction lcAction = (AbstractLaunchConfigurationAction)action;
				lcAction.setConfirmationRequestor(new ConfirmationRequestorWrapper(lcAction, getConfirmationRequestor(lcAction)));
			}
		}
	}
	
	/**
	 * Returns null when the field is unavailable, when its value is null or of another type, or
	 * when reading it throws.
	 */
	private static AbstractLaunchConfigurationAction.IConfirmationRequestor getConfirmationRequestor(AbstractLaunchConfigurationAction lcAction) {
		try {
			if (confirmationRequestorField == null) {
				return null;
			}
			Object requestor = confirmationRequestorField.get(lcAction);
			if (requestor == null || !(requestor instanceof AbstractLaunchConfigurationAction.IConfirmationRequestor)) {
				return null;
			}
			AbstractLaunchConfigurationAction.IConfirmationRequestor confirmationRequestor = 
				(AbstractLaunchConfigurationAction.IConfirmationRequestor)requestor;
			return confirmationRequestor;
		} catch (Exception e) {
			return null;
		}
	}
	
	private static void showMessage() {
		MessageDialog.openInformation(
				PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				"Code Together",
				"Operation is not supported for given launch configuration type.");
	}
	
}
