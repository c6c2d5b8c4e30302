/*
 * Builds the main page of the launch dialog and keeps its widgets in step with a launch
 * configuration. initializeFrom copies the mapped project and string attributes into the widgets
 * while the refreshing flag is set. That flag stops the listeners fired by these programmatic
 * writes from updating the dialog. performApply writes the widgets back under the same attribute
 * keys. Each user edit reaches contentChanged through the shared Listener or the radio handlers.
 * isValid passes the configuration to AngularCLILaunchingUtils.validate and shows any exception
 * message as the error.
 */
package com.privavik.eclipse.code.angular.ui.server;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angular.project.AngularProjectManager;
import com.privavik.eclipse.code.angular.project.IAngularProject;
import com.privavik.eclipse.code.angular.project.internal.AngularCLIProject;
import com.privavik.eclipse.code.angular.server.AngularCLILaunchingUtils;
import com.privavik.eclipse.code.angular.server.AngularCLIProjectServerLaunchConfigDelegate.ServerType;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AngularCLIProjectServerMainTab extends AbstractLaunchConfigurationTab {
	/**
	 * Always the first entry in the application list, and the fallback when no
	 * ng-serve-application attribute is stored.
	 */
	private static final String DEFAULT_APPLICATION = "Default";

	private ComboViewer projectSel;
	
	private Button serverTypeNodejs;
	private Button serverTypeJEE;
	private Label jeeServerLabel;
	private ComboViewer jeeServerSel;
 
	private Label portLabel;
	private Text portText;
	
	private Button liveReloadCB;
	
	private Label customArgsLabel;
	private Text customArgsText;

	/**
	 * True while initializeFrom fills the widgets, so contentChanged ignores the events those
	 * writes raise.
	 */
	private boolean refreshing = false;
	
	/**
	 * One listener shared by the text fields, checkboxes and combo viewers; each event only calls
	 * contentChanged.
	 */
	private Listener listener = new Listener();

	private ComboViewer applicationSel;
	
	private Label applicationLabel;

	private Button pickFreePort;
	
	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(comp);

		Label l = new Label(comp, SWT.NONE);
		l.setText("Project:");
		
		// Lists AngularProjectManager.getProjects(), each shown by name through
		// ProjectsLabelProvider.
		projectSel = createComboViewer(comp, new ProjectsLabelProvider(), AngularProjectManager.getProjects(), 1);
		projectSel.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (!((StructuredSelection) event.getSelection()).isEmpty()) {
					// The cast expects every listed project to be an AngularCLIProject; an empty
					// selection leaves the application list unchanged.
					AngularCLIProject project = (AngularCLIProject) ((StructuredSelection) event.getSelection()).getFirstElement();
					applicationSel.setInput(loadApplicationsFromProject(project.getProject()));
					// A project change reloads the application names and resets the choice to
					// Default, so a name from the previous project is not carried over.
					applicationSel.setSelection(new StructuredSelection(DEFAULT_APPLICATION));
					updateControlsVisibility();
					contentChanged();
				}
			}
			// Returns Default followed by the name of each entry under "projects" in the Angular
			// CLI config file whose value is an object. For example, {"projects":{"web":{},"x":1}}
			// gives [Default, web]. A missing file gives only Default.
			private ArrayList<String> loadApplicationsFromProject(IProject project) {
				File angularCLIFile = AngularProjectUtil.getAngularCLIConfigFile(
						project.getLocation().toString());

				ArrayList<String> validPaths = new ArrayList<String>();
				validPaths.add(DEFAULT_APPLICATION);

				if (angularCLIFile.exists()) {
					try (FileReader fr = new FileReader(angularCLIFile)) {

						// A read failure, a parse error or a root that is not an object lands in
						// the catch below, which logs it and returns the list as built so far.
						JsonObject packageConfig = (JsonObject) Json.parse(fr);
						JsonValue projectsMap = packageConfig.get("projects");
						
						if (projectsMap instanceof JsonObject) {
							JsonObject projects = (JsonObject) projectsMap;
							projects.forEach(child -> {
								if (child.getValue() instanceof JsonObject) {
									validPaths.add(child.getName());
								}
							});
						}
					} catch (Exception e) {
						AngularUI.getDefault().log(e);
					}
				}
				return validPaths;
			}
		});
		
		applicationLabel = new Label(comp, SWT.NONE);
		applicationLabel.setText("Application:");
		// No label provider is passed, so the viewer's default provider shows each name through
		// toString; its input is set by the project listener.
		applicationSel = createComboViewer(comp, null, null, 1);
		
		createServerTypeSelector(comp);
        
		jeeServerLabel = new Label(comp, SWT.NONE);
		jeeServerLabel.setText("Default server:");
		jeeServerSel = createComboViewer(comp, null, null, 1);
        
		l = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.heightHint = 15;
		l.setLayoutData(gd);
        
		portLabel = new Label(comp, SWT.NONE);
		portLabel.setText("Port:");
		portText = new Text(comp, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		portText.addModifyListener(listener);
		
		// The empty label fills the first grid column, so the checkbox lines up under the port
		// field.
		new Label(comp, SWT.NONE);
		pickFreePort = new Button(comp, SWT.CHECK);
		pickFreePort.setText("automatically pick another port if this one is in use");
		pickFreePort.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		pickFreePort.addSelectionListener(listener);		
		
		liveReloadCB = new Button(comp, SWT.CHECK);
		liveReloadCB.setText("Enable Live Reload");
		liveReloadCB.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		liveReloadCB.addSelectionListener(listener);

		customArgsLabel = new Label(comp, SWT.NONE);
		customArgsLabel.setText("Custom 'ng serve' command arguments:");
		customArgsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		
		customArgsText = new Text(comp, SWT.BORDER | SWT.MULTI);
		customArgsText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		customArgsText.addModifyListener(listener);
	}

	private void createServerTypeSelector(Composite parent) {
		Label l = new Label(parent, SWT.NONE);
		l.setText("Server type:");
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		c.setLayout(new GridLayout(2, true));
		
		serverTypeNodejs = new Button(c, SWT.RADIO);
		serverTypeNodejs.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		serverTypeNodejs.setText("ng serve");
		serverTypeNodejs.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControlsVisibility();
				contentChanged();
			}
		});
		
		serverTypeJEE = new Button(c, SWT.RADIO);
		serverTypeJEE.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		serverTypeJEE.setText("JavaEE");
		serverTypeJEE.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControlsVisibility();
				contentChanged();
			}
		});
		
		// The JavaEE radio is hidden, so a user can only choose ng serve; a stored JEE type still
		// selects it in initializeFrom.
		serverTypeJEE.setVisible(false);
	}

	/**
	 * Makes a combo spanning cols grid columns, with a 150-pixel width hint and an array content
	 * provider. A null label provider or null input leaves the viewer's default in place. Every
	 * combo made here reports selection changes through the shared listener.
	 */
	private ComboViewer createComboViewer(Composite parent, ILabelProvider labelProvider, Object input, int cols) {
		ComboViewer result = new ComboViewer(parent);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, cols, 1);
		gd.widthHint = 150;
		result.getCombo().setLayoutData(gd);
		result.setContentProvider(ArrayContentProvider.getInstance());
		
		if (labelProvider != null)
			result.setLabelProvider(labelProvider);
		if (input != null)
			result.setInput(input);
		
		result.addSelectionChangedListener(listener);
		return result;
	}
	
	/**
	 * The JEE controls show only for JavaEE, and the port and custom-argument controls only for ng
	 * serve. With no type selected, both groups are hidden. The free-port and live-reload
	 * checkboxes stay visible in every case.
	 */
	private void updateControlsVisibility() {
		ServerType type = getServerType();
		setVisible(jeeServerLabel, type == ServerType.JEE);
		setVisible(jeeServerSel.getControl(), type == ServerType.JEE);
		setVisible(portLabel, type == ServerType.NODEJS);
		setVisible(portText, type == ServerType.NODEJS);
		setVisible(customArgsLabel, type == ServerType.NODEJS);
		setVisible(customArgsText, type == ServerType.NODEJS);
	}

	private void setVisible(final Control c, boolean visible) {
		// Setting exclude as well as visibility makes GridLayout drop the control's cell, so a
		// hidden row leaves no gap.
		c.setVisible(visible);
		((GridData) c.getLayoutData()).exclude = !visible;
	}

	private String getMode() {
		return getLaunchConfigurationDialog().getMode();
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// New configurations start as ng serve; every other value comes from the attribute
		// defaults in initializeFrom.
		configuration.setAttribute("server-type", ServerType.NODEJS.name());
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// refreshing stays true for the whole fill and is cleared in finally, even after a
		// CoreException, so later user edits still update the dialog.
		refreshing = true;
		try {
			IResource[] resources = configuration.getMappedResources();
			IAngularProject project = null;
			// Only the first mapped resource is used; if its project adapts to null, the project
			// selection is cleared.
			if (resources != null && resources.length > 0)
				project = AngularProjectManager.adapt(resources[0].getProject());
			
			projectSel.setSelection(project != null? new StructuredSelection(project) : new StructuredSelection());
			
			ServerType serverType = null;
			// A missing attribute reads as NODEJS. An unknown stored name makes valueOf throw,
			// which leaves the type null and neither radio selected.
			try {
				serverType = ServerType.valueOf(configuration.getAttribute("server-type", ServerType.NODEJS.name()));
			} catch (Exception e) {
			}
			
			serverTypeJEE.setSelection(serverType == ServerType.JEE);
			serverTypeNodejs.setSelection(serverType == ServerType.NODEJS);

			// This must come after the project selection: setting the project fires its listener,
			// which refills the list and resets it to Default, and this line then restores the
			// stored name.
			applicationSel.setSelection(new StructuredSelection(configuration.getAttribute("ng-serve-application", DEFAULT_APPLICATION)));
			
			updateControlsVisibility();
			
			// Missing attributes fall back to port 4200, free-port picking on, live reload on and
			// empty custom arguments.
			portText.setText(configuration.getAttribute("ng-port", "4200"));
			pickFreePort.setSelection(configuration.getAttribute("pick-free-port", true));
			liveReloadCB.setSelection(configuration.getAttribute("ng-lr-enabled", true));
			customArgsText.setText(configuration.getAttribute("custom-args", ""));
		} catch (CoreException e) {
			AngularUI.getDefault().log(e);
		} finally {
			refreshing = false;
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {

		// With no project selected, the mapped resources are cleared.
		IAngularProject project = getProject();
		if (project != null)
			configuration.setMappedResources(new IResource[] { project.getProject() });
		else
			configuration.setMappedResources(null);
		
		// Stores the combo's visible text rather than the viewer selection, so an empty combo
		// stores an empty name.
		configuration.setAttribute("ng-serve-application", applicationSel.getCombo().getText());
		
		ServerType serverType = getServerType();
		// A null type removes the attribute, so the NODEJS default applies the next time it is
		// read.
		if (serverType != null)
			configuration.setAttribute("server-type", serverType.name());
		else
			configuration.removeAttribute("server-type");

		configuration.setAttribute("ng-port", portText.getText());
		configuration.setAttribute("pick-free-port", pickFreePort.getSelection());
		configuration.setAttribute("ng-lr-enabled", liveReloadCB.getSelection());
		String args = customArgsText.getText();
		// Custom arguments are stored trimmed, and whitespace-only text removes the attribute; for
		// example, "  --ssl  " is saved as "--ssl".
		if (!args.trim().isEmpty())
			configuration.setAttribute("custom-args", args.trim());
		else 
			configuration.removeAttribute("custom-args");
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Earlier messages are cleared first so that a configuration which now passes shows none;
		// validation checks the configuration it is given, not the widgets.
		setErrorMessage(null);
		setMessage(null);
		try {
			AngularCLILaunchingUtils.validate(launchConfig, getMode());
			return true;
		} catch (CoreException ce) {
			setErrorMessage(ce.getMessage());
			return false;
		}
	}

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public Image getImage() {
		return AngularUI.getDefault().getImage("images/angular16.png");
	}
	
	/**
	 * Asks the dialog to refresh its buttons and messages, which calls isValid again; this is
	 * skipped while initializeFrom is filling the widgets.
	 */
	public void contentChanged() {
		if (!refreshing)
			updateLaunchConfigurationDialog();
	}

	
	private IAngularProject getProject() {
		// An empty selection gives null from getFirstElement, so callers must handle a null
		// project.
		if (projectSel.getSelection() == null)
			return null;
		return (IAngularProject) ((IStructuredSelection) projectSel.getSelection()).getFirstElement();
	}

	/**
	 * JavaEE is checked first, and null comes back when neither radio is selected, as after an
	 * unknown stored type.
	 */
	private ServerType getServerType() {
		if (serverTypeJEE.getSelection())
			return ServerType.JEE;
		if (serverTypeNodejs.getSelection())
			return ServerType.NODEJS;
		return null;
	}

	/**
	 * Routes each text, button and viewer event to contentChanged, so any edit triggers
	 * revalidation.
	 */
	private class Listener implements ModifyListener,
			SelectionListener, ISelectionChangedListener {

		@Override
		public void modifyText(ModifyEvent e) {
			contentChanged();
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			contentChanged();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			contentChanged();
		}
		
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			contentChanged();
		}
	}

	/**
	 * Shows each project by name with no icon; every element must be an IAngularProject.
	 */
	private static class ProjectsLabelProvider extends BaseLabelProvider implements ILabelProvider {
		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			return ((IAngularProject) element).getName();
		}
	}
}
