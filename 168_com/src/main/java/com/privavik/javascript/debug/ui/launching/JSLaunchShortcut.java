package com.privavik.javascript.debug.ui.launching;

import com.privavik.eclipse.core.PrivavikCoreRTException;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;
import com.privavik.javascript.debug.launching.JSLaunchConfigurationDelegate;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Launch shortcut that debugs a workspace file by reusing the saved configuration whose "url"
 * matches the file's launch URL, or by creating a new one.
 */
public class JSLaunchShortcut implements ILaunchShortcut {
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
	 */
	public void launch(ISelection selection, String mode) {
		// don't launch if not on supported platform
		if (!JSDebugPlugin.checkPlatform(true)) {
			return;
		}
		// An empty selection launches nothing. A selection that is not structured is also ignored,
		// because only the structured branch below launches.
		if (selection.isEmpty()) {
			return;
		}
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// only the first selected element is launched
			IFile file = getFile(structuredSelection);
			launch(file, mode);
		}
	}
	
	/**
	 * Shared by the selection and editor entry points, so every check here applies to both. The
	 * platform check is repeated here because the editor path reaches this method directly.
	 */
	private void launch(final IFile file, final String mode) {
		try {
			// A false result or a PrivavikCoreRTException ends the launch with no message.
			if (!vU.AP__111164asdfae2342fa(true)) {
				return;
			}
		} catch (PrivavikCoreRTException ex) {
			return;
		}
		// don't launch if not on supported platform
		if (!JSDebugPlugin.checkPlatform(true)) {
			return;
		}
		// do not launch if we're already running
		if(JSDebugPlugin.getDefault().isDebuggingJavaScript()) {
			// Only one debug session may run at a time. The warning is queued on the display
			// thread with asyncExec. With no active shell, the launch is still refused but no
			// warning is shown.
			final Shell activeShell = UIUtil.getActiveShell();
			if (activeShell != null) {
				Display display = activeShell.getDisplay();
				display.asyncExec(new Runnable() {
				
					public void run() {
						JSDebugPlugin.showBrowserWarning(Messages.JSLaunchShortcut_onlyOneDebugSessionDialog_title, 
								Messages.JSLaunchShortcut_onlyOneDebugSessionDialog_message, 
								Messages.JSLaunchShortcut_onlyOneDebugSessionDialog_description,
								"topic=/com.privavik.myeclipse.doc/html/quickstarts/javascript/index.html"); //$NON-NLS-1$
					}
				});
			}
			return;
		}
		// The file is null when neither the selection nor the editor input adapts to IFile.
		if (file == null) {
			return;
		}
		ILaunchConfiguration configuration;
		try {
			configuration = getLaunchConfiguration(file);
		} catch (CoreException e) {
			JSDebugPlugin.log("Could not use launch shortcut for " + file.getLocation(), e); //$NON-NLS-1$
			return;
		}
		// no configuration was chosen from several matches
		if (configuration == null) {
			return;
		}
		// Any file that is not .htm or .html opens the configuration dialog with a warning status
		// instead of launching. This branch never calls launch itself.
		if (shouldWarnAboutExtension(file)) {
			IStatus status = new Status(IStatus.WARNING, JSDebugPlugin.getDefault().getBundle().getSymbolicName(), 
					IStatus.OK, Messages.JSLaunchShortcut_nonHTMLFile_message, null); 
			int retCode = DebugUITools.openLaunchConfigurationDialog(UIUtil.getActiveShell(), configuration, 
										IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP, status);
			// save the config if the user didn't cancel the dialog
			if (retCode == 0) {
				saveConfigIfNeeded(configuration);
			}
		} else {
			saveConfigIfNeeded(configuration);
			// a saved working copy is looked up again to launch the stored configuration
			if (configuration.isWorkingCopy()) {
				try {
					// After doSave, the lookup matches the stored configuration by its "url"
					// attribute, so the stored configuration is launched rather than the working
					// copy.
					configuration = getLaunchConfiguration(file);
				} catch (CoreException e) {
					JSDebugPlugin.log("Could not use launch shortcut for " + file.getLocation(), e); //$NON-NLS-1$
					return;
				}
			}
			DebugUITools.launch(configuration, mode);
		}
	}
	
	
	/**
	 * Saves the given {@link ILaunchConfiguration} if it is a working copy.
	 * 
	 * @param theConfig The {@link ILaunchConfiguration} to save as needed
	 */
	private void saveConfigIfNeeded(ILaunchConfiguration theConfig) {
		if (theConfig.isWorkingCopy()) {
			ILaunchConfigurationWorkingCopy copy = (ILaunchConfigurationWorkingCopy) theConfig;
			try {
				copy.doSave();
			} catch (CoreException e) {
				JSDebugPlugin.log("Could not save launch configuration.", e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Determines if the user should be warned about launching a page 
	 * that is not an HTML page
	 * @param theFile The file to check for warning validity
	 * @return Returns true if the file's extension is not htm or html 
	 */
	private boolean shouldWarnAboutExtension(IFile theFile) {
		// With no file there is no extension to check, so the caller warns.
		if (theFile == null) {
			return true;
		}
		String ext = theFile.getFileExtension();
		// The comparison ignores case and files without an extension get the warning. For example,
		// "index.HTM" gives false, while "app.js" and "Makefile" give true.
		if (ext != null && (ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("html"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Gets the launch configuration for the given file. This may be a new working copy
	 * or an existing config, but the config is not saved. 
	 * 
	 * @param file The file for which to get the launch configuration
	 * @return Returns the launch configuration for the given file
	 * @throws CoreException
	 */
	private ILaunchConfiguration getLaunchConfiguration(IFile file) throws CoreException {
		String launchURL;
		try {
			launchURL = JSLaunchConfigurationDelegate.getLaunchURL(file);
		} catch (MalformedURLException e) {
			// Wrapped as a CoreException so callers handle one exception type.
			throw new CoreException(JSDebugPlugin.createErrorStatus("The launch URL is malformed.", e)); //$NON-NLS-1$
		}
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(
				"com.privavik.javascript.debug.launchConfigurationType"); //$NON-NLS-1$
		ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations(
				type);
		List possibleConfigurations = new ArrayList();
		for (int i = 0; i < launchConfigurations.length; i++) {
			ILaunchConfiguration configuration = launchConfigurations[i];
			// Matching uses exact string equality. A configuration with no "url" attribute never
			// matches, because equals(null) is false.
			String url = configuration.getAttribute("url", (String) null); //$NON-NLS-1$
			if (launchURL.equals(url)) {
				possibleConfigurations.add(configuration);
			}
		}
		// if no matching config is found, use a new working copy
		if (possibleConfigurations.isEmpty()) {
			String configName = JSLaunchConfigurationDelegate.getDefaultLaunchConfigurationName(file);
			// A null container stores the configuration locally once it is saved. Nothing is saved
			// here, so the caller decides whether to keep it.
			ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(null, configName);
			workingCopy.setAttribute("project", JSLaunchConfigurationDelegate.getProjectString(file.getProject())); //$NON-NLS-1$
			workingCopy.setAttribute("url", launchURL); //$NON-NLS-1$
			return workingCopy;
		}
		// if there is only one config, use it
		if (possibleConfigurations.size() == 1) {
			return (ILaunchConfiguration) possibleConfigurations.get(0);
		}
		return chooseConfig(possibleConfigurations);
	}
	
	/**
	 * Allows the user to choose a config file when there are multiple matches.
	 * @param configs List<{@link ILaunchConfiguration}> The configs to choose from
	 * @return Returns the launch config that the user selected, or <code>null</code> if they selected
	 * none
	 */
	private ILaunchConfiguration chooseConfig(List configs) {
		if (configs.isEmpty()) {
			return null;
		}
		// The label provider is disposed after the blocking dialog closes, whether the user picks
		// OK or cancel.
		ILabelProvider labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(Display.getDefault().getActiveShell(), labelProvider);
		dialog.setElements(configs.toArray(new ILaunchConfiguration[configs.size()]));
		dialog.setTitle(Messages.JSLaunchShortcut_launchConfigurationSelectionDialog_title);	
		dialog.setMessage(Messages.JSLaunchShortcut_launchConfigurationSelectionDialog_message);
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();
		if (result == Window.OK) {
			return (ILaunchConfiguration) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Gets the IFile associated with the first element in the selection, if there exists one.
	 * 
	 * @param structuredSelection The selection to search.
	 * @return Returns the file associated with the selection, or <code>null</code>.
	 */
	private IFile getFile(IStructuredSelection structuredSelection) {
		IFile file = null;
		Object firstElement = structuredSelection.getFirstElement();
		if (file instanceof IFile) {
		}
		// The file comes only from the adapter, and a first element that is not adaptable yields
		// null.
		if (file == null && firstElement instanceof IAdaptable) {
			file = ((IAdaptable) firstElement).getAdapter(IFile.class);
		}
		return file;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
	 */
	public void launch(IEditorPart editor, String mode) {
		IEditorInput editorInput = editor.getEditorInput();
		launch(editorInput.getAdapter(IFile.class), mode);
	}
}
