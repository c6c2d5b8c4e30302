/*
 * Builds the main launch tab section for running a standalone Node.js script: a three-column SWT
 * form with a read-only script path and browse button, a Node.js install selector and three
 * checkboxes. initializeFrom fills the widgets from the configuration's first mapped resource and
 * three boolean attributes, and performApply writes them back, mapping the script as the
 * configuration's resource. The script path text is the shared state: getScriptFile resolves it to
 * a workspace file, which in turn picks the Node.js project handed to the install selector.
 * Validation is delegated to NodeJSLaunchUtils and checks the stored configuration.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.wip.core.nodejs.NodeJSLaunchUtils;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.modernweb.common.ui.nodejs.NodejsLaunchConfigSelectionController;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NodeJSStandaloneMainTabContributor extends
		AbstractJSAppMainTabContributor {

	private Button showConnectionConsole;
	private Button enableSourceMaps;
	private Button enableIsAliveProbe;
	private Text scriptPath;
	/**
	 * Install selector whose project is reset from the script file after each browse and on each
	 * initialization.
	 */
	private NodejsLaunchConfigSelectionController nodeJsInstall;
	
	private static final String EMPTY_STRING = "";//$NON-NLS-1$
	
	/**
	 * Width hint in pixels for the browse button.
	 */
	private final int BUTTON_WIDTH = 80;

	@Override
	protected void internalCreateContents(Composite parent) {
		((GridLayout) parent.getLayout()).numColumns = 3;

		scriptPath = createTextWithButtonField(parent,
				Messages.JSLaunchMaintab_Scriptpath_Label,
				Messages.JSLaunchMaintab_Scriptpath_Browsebutton_Label);
		// Read-only, so the path comes only from the browse dialog or the stored configuration;
		// setText still fires the modify listener that createTextWithButtonField adds.
		scriptPath.setEditable(false);

		// Receives the same updateDialogListener as the other widgets, so install changes refresh
		// the dialog the same way.
		nodeJsInstall = new NodejsLaunchConfigSelectionController(parent, false, updateDialogListener);

		enableSourceMaps = new Button(parent, SWT.CHECK);
		enableSourceMaps.addSelectionListener(updateDialogListener);
		enableSourceMaps.setText("Enable support for source maps"); //$NON-NLS-1$
		enableSourceMaps.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));

		enableIsAliveProbe = new Button(parent, SWT.CHECK);
		enableIsAliveProbe.addSelectionListener(updateDialogListener);
		enableIsAliveProbe.setText("Automatically terminate unresponsive node.js processes"); //$NON-NLS-1$
		enableIsAliveProbe.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		// Info row: a two-column wrapper across the whole grid holds the system information icon
		// beside the wrapped text explaining the probe checkbox.
		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		wrapper.setLayout(new GridLayout(2, false));
		Label img = new Label(wrapper, SWT.NONE);
		img.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		Label l = new Label(wrapper, SWT.WRAP);
		l.setText("In node.js 0.11.15 and higher, processes being debugged never end. Our probe can automatically terminate such processes, if node.js side of the debugger becomes unresponsive, which usually means that process should normally finish. You can disable this behaviour, but if you do so, to end your debugging session, you will have to manually terminate the process in the Console/Debug view or select Run > Terminate."); //$NON-NLS-1$
		l.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// Added without layout data, so it takes a single grid cell.
		showConnectionConsole = new Button(parent, SWT.CHECK);
		showConnectionConsole.addSelectionListener(updateDialogListener);
		showConnectionConsole.setText("Show connection console"); //$NON-NLS-1$
	}

	/**
	 * Adds one row of label, growing text field and fixed-width button across the three columns
	 * and returns the text field. The button acts only when its text equals the script-path browse
	 * label.
	 */
	private Text createTextWithButtonField(Composite parent, String caption,
			String buttonText) {

		Label l = new Label(parent, SWT.NONE);
		l.setText(caption);

		Text r = new Text(parent, SWT.BORDER);
		r.addModifyListener(updateDialogListener);
		r.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button button = new Button(parent, SWT.NONE);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.END;
		data.widthHint = BUTTON_WIDTH;
		button.setLayoutData(data);
		button.setText(buttonText);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button selectedButton = (Button) event.widget;
				String buttonText = selectedButton.getText();

				// Dispatches on the clicked button's text; only the script browse label opens the
				// file dialog.
				if (buttonText
						.equals(Messages.JSLaunchMaintab_Scriptpath_Browsebutton_Label)) {

					JSFilteredElementTreeSelectionDialog dialog = new JSFilteredElementTreeSelectionDialog(
							Display.getDefault().getActiveShell());
					dialog.open();
					// A result that is not an IFile, null included, leaves the path as it was, but
					// the selector's project is still reset from the current path.
					Object result = dialog.getFirstResult();
					if (result instanceof IFile) {
						IFile file = (IFile)dialog
								.getFirstResult();
						scriptPath.setText(file.getFullPath().toString());
					}
					nodeJsInstall.setProject(getProject());
				}
			}
		});

		return r;
	}
	
	/**
	 * Maps the script's enclosing project through NodejsProjectManager; null when the path is
	 * empty or does not name an existing workspace file.
	 */
	protected INodejsProject getProject() {
		IFile f = getScriptFile();
		if (f != null) {
			return NodejsProjectManager.adapt(f.getProject());
		}
		return null;
	}
	
	@Override
	protected void internalInitializeFrom(ILaunchConfiguration configuration)
			throws CoreException {

		// The path must be set first because getProject reads it from the text field, so the
		// selector is initialized with the matching project.
		scriptPath
				.setText(getScriptPathFromMappedResource(configuration));

		nodeJsInstall.setProject(getProject());
		nodeJsInstall.initializeFrom(configuration);

		// When an attribute is absent, source maps and the probe default to on and the connection
		// console to off.
		enableSourceMaps.setSelection(configuration.getAttribute(
				"source-maps-enabled", true)); //$NON-NLS-1$

		enableIsAliveProbe.setSelection(configuration.getAttribute(
				"is-alive-probe-enabled", true)); //$NON-NLS-1$
				
		showConnectionConsole.setSelection(configuration.getAttribute("show-connection-console", //$NON-NLS-1$
				false));
	}
	
	private String getScriptPathFromMappedResource(
			ILaunchConfiguration configuration) throws CoreException {
		// Only the first mapped resource counts, and only if it is a file; otherwise the field
		// gets the empty string.
		IResource[] resources = configuration.getMappedResources();
		if (resources != null && resources.length > 0
				&& resources[0] instanceof IFile) {
			return resources[0].getFullPath().toString();
		}
		return EMPTY_STRING;
	}

	@Override
	protected void internalPerformApply(
			ILaunchConfigurationWorkingCopy configuration) {
		nodeJsInstall.performApply(configuration);

		// Goes through getScriptFile, so a path that no longer resolves to an existing file clears
		// the mapping instead of being stored.
		setMappedResources(configuration);

		configuration.setAttribute("source-maps-enabled", enableSourceMaps.getSelection()); //$NON-NLS-1$
		configuration.setAttribute("is-alive-probe-enabled", enableIsAliveProbe.getSelection()); //$NON-NLS-1$
		configuration.setAttribute("show-connection-console", showConnectionConsole.getSelection()); //$NON-NLS-1$
	}

	@Override
	public String validate(ILaunchConfiguration launchConfig) {
		try {
			// A CoreException's message becomes the error text shown; null means the configuration
			// is valid.
			NodeJSLaunchUtils.validateNodeJSStandaloneLaunchConfig(launchConfig);
		} catch (CoreException ex) {
			return ex.getMessage();
		}

		return null;
	}

	private IFile getScriptFile() {
		// Treats the text as a full workspace path, such as /proj/app.js, and resolves it from the
		// workspace root; folders, projects and missing members give null.
		if (!scriptPath.getText().isEmpty()) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot()
					.findMember(new Path(scriptPath.getText()));
			if (resource != null && resource.getType() == IResource.FILE
					&& resource.exists()) {
				return (IFile) resource;
			}
		}
		return null;
	}

	private void setMappedResources(
			ILaunchConfigurationWorkingCopy configuration) {
		IFile script = getScriptFile();
		if (script != null) {
			configuration.setMappedResources(new IResource[] { script });
		} else {
			// Null clears any mapping left from an earlier apply.
			configuration.setMappedResources(null);
		}
	}

}
