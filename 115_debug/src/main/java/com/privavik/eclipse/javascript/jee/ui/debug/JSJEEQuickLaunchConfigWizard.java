/*
 * Builds and saves a JavaScript debug launch configuration for a Java EE Web or EAR project on a
 * server. The constructor fills a working copy from the project and server. When a server is given
 * and reports an HTTP or HTTPS port, the configuration is saved at once; otherwise one wizard page
 * is added. getLaunchConfiguration then either returns the saved configuration, or loads the
 * compatible servers and opens the wizard. The page asks for a server when none was given and for
 * ports when the server has none, writes them into the same working copy, and performFinish saves
 * it. missingAttrs records which server details are still absent and drives the early save and the
 * page's validation.
 */
package com.privavik.eclipse.javascript.jee.ui.debug;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.javascript.debug.ui.launching.LaunchingDelegateType;
import com.privavik.eclipse.javascript.debug.ui.launching.TabUtils;
import com.privavik.eclipse.javascript.jee.core.debug.JSJEEDebugUtils;
import com.privavik.eclipse.javascript.jee.ui.JSJEEUI;

import java.text.MessageFormat;
import java.util.EnumSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.ui.ServerUIUtil;

public class JSJEEQuickLaunchConfigWizard extends Wizard {

	private Shell shell;

	/**
	 * Working copy that every step writes into; finalizeConfigurationSetup may replace it with a
	 * renamed copy.
	 */
	private ILaunchConfigurationWorkingCopy lcwc;
	/**
	 * Saved configuration; non-null means setup is complete, and it stays null if the dialog is
	 * cancelled or saving fails.
	 */
	private ILaunchConfiguration lc;
	private IProject project;
	private IServer server;
	private IProject earModule;

	/**
	 * Server details not yet known; rebuilt by updateServerConfiguration each time the server
	 * changes.
	 */
	private EnumSet<LCAttr> missingAttrs;
	private IJEEProject jp;

	/**
	 * Compatible servers shown in the combo; they must be loaded before the page's controls are
	 * created.
	 */
	private Object[] servers;

	private enum LCAttr {
		SERVER, SERVER_PORT
	}

	public JSJEEQuickLaunchConfigWizard(Shell shell, IProject project,
			IServer server, IProject earModule, ILaunchConfigurationType lcType)
			throws CoreException {
		this.shell = shell;
		this.project = project;
		this.server = server;
		this.earModule = earModule;
		initializeConfig(lcType);

		// lc is already set when the server provided everything, so no page is needed.
		if (lc == null) {
			addPage(new JSJEEQuickLaunchConfigWizardPage());
		}
	}

	@Override
	public boolean performFinish() {
		try {
			finalizeConfigurationSetup();
		} catch (CoreException e) {
			JSJEEUI.getDefault().log(e);
		}
		// A failure is only logged and finish still returns true, so the dialog closes with lc
		// left null.
		return true;
	}

	public ILaunchConfiguration getLaunchConfiguration() {
		if (lc != null) {
			return lc;
		} else {
			// The page reads servers while it builds its controls, so this must run before the
			// dialog opens.
			servers = JSJEELaunchUtils.getServersList(jp, false);

			WizardDialog dialog = new WizardDialog(shell, this);

			dialog.open();
			// Null when the user cancelled or the save failed.
			return lc;
		}
	}

	private void initializeConfig(ILaunchConfigurationType lcType)
			throws CoreException {
		// A null container creates the configuration locally, named after the project;
		// finalization may rename it.
		lcwc = lcType.newInstance(null, project.getName());

		jp = JEEProjectManager.create(project);
		// Only Web and EAR projects can be launched; any other kind makes construction fail.
		if (jp instanceof IEARProject || jp instanceof IWebProject) {
			// This is fine
		} else {
			throw new PrivavikCoreException(
					"Project {0} is not a JavaEE Web or EAR project", //$NON-NLS-1$
					JSJEEUI.getDefault(), new String[] { project.getName() });
		}

		lcwc.setAttribute("jee.projectName", project.getName()); //$NON-NLS-1$

		lcwc.setMappedResources(new IResource[] { project });

		lcwc.setAttribute(LaunchingDelegateType.WEB_APP_TYPE.getLaunchConfigAttribute(),
				"com.privavik.eclipse.javascript.jee.webAppType"); //$NON-NLS-1$

		lcwc.setAttribute(LaunchingDelegateType.WEB_APP_BROWSER.getLaunchConfigAttribute(),
				"com.privavik.eclipse.javascript.debug.chrome.webAppBrowser"); //$NON-NLS-1$

		lcwc.setAttribute("jee.server.debug", true); //$NON-NLS-1$

		updateServerConfiguration();
		// With a server and a usable port nothing is left to ask, so the configuration is saved
		// here and lc is set before the constructor checks it.
		if (missingAttrs.isEmpty()) {
			finalizeConfigurationSetup();
		}
	}

	private void updateServerConfiguration() throws CoreException {
		// Reset on each call so a newly chosen server replaces the previous server's state; no
		// server means both server and ports are missing.
		missingAttrs = EnumSet.noneOf(LCAttr.class);
		if (server == null) {
			missingAttrs.add(LCAttr.SERVER);
			missingAttrs.add(LCAttr.SERVER_PORT);
		} else {
			lcwc.setAttribute("jee.server.id", server.getId()); //$NON-NLS-1$
			lcwc.setAttribute("jee.server.host", server.getHost()); //$NON-NLS-1$
			applyPortSetupFromServer();
		}
	}

	private void applyPortSetupFromServer() {
		ServerPort[] ports = server.getServerPorts(null);
		// Keeps the first HTTP and the first HTTPS port found, matching protocols
		// case-insensitively; -1 means none was found.
		int httpPort = -1;
		int httpsPort = -1;
		if (ports != null) {
			for (ServerPort port : ports) {
				if (httpPort < 0 && "http".equalsIgnoreCase(port.getProtocol())) //$NON-NLS-1$
					httpPort = port.getPort();
				if (httpsPort < 0
						&& "https".equalsIgnoreCase(port.getProtocol())) //$NON-NLS-1$
					httpsPort = port.getPort();
			}
		}
		// A port that was not found is stored as "off", the value that finalizeConfigurationSetup
		// and the page use for an unused protocol.
		if (httpPort > 0)
			lcwc.setAttribute("jee.server.port.http", //$NON-NLS-1$
					Integer.toString(httpPort));
		else
			lcwc.setAttribute("jee.server.port.http", //$NON-NLS-1$
					"off"); //$NON-NLS-1$
		if (httpsPort > 0)
			lcwc.setAttribute("jee.server.port.https", //$NON-NLS-1$
					Integer.toString(httpsPort));
		else
			lcwc.setAttribute("jee.server.port.https", //$NON-NLS-1$
					"off"); //$NON-NLS-1$
		// Ports count as missing only when neither protocol was found; a server offering just
		// HTTPS on 8443 needs no port input.
		if (httpPort < 0 && httpsPort < 0)
			missingAttrs.add(LCAttr.SERVER_PORT);
		else
			missingAttrs.remove(LCAttr.SERVER_PORT);
	}

	/**
	 * Turns the working copy's ports and the project's context root into the initial URL and a
	 * configuration name, then saves.
	 */
	private void finalizeConfigurationSetup() throws CoreException {
		String httpPortText = lcwc.getAttribute("jee.server.port.http", //$NON-NLS-1$
				"off"); //$NON-NLS-1$
		String httpsPortText = lcwc.getAttribute("jee.server.port.https", //$NON-NLS-1$
				"off"); //$NON-NLS-1$

		String protocol, port;
		// HTTPS wins whenever it is not "off": with HTTP 8080 and HTTPS 8443 the URL uses https
		// and 8443.
		boolean https = !"off".equals(httpsPortText); //$NON-NLS-1$
		if (!https && "off".equals(httpPortText)) { //$NON-NLS-1$
			throw new PrivavikCoreException(
					"At least one port must be provided.", //$NON-NLS-1$
					JSJEEUI.getDefault(), new String[0]);
		}

		protocol = https ? "s" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		port = https ? lcwc
				.getAttribute("jee.server.port.https", //$NON-NLS-1$
						"") : lcwc.getAttribute( //$NON-NLS-1$
				"jee.server.port.http", ""); //$NON-NLS-1$ //$NON-NLS-2$


		// For an EAR with a chosen module, the root comes from the Web module of the same name,
		// and that module is recorded only when it has a root.
		String contextRoot = null;
		if (jp.getType() == JEEProjectType.EAR) {
			if (earModule != null) {
				String eName = earModule.getName();
				for (IJEEProjectModule jm : jp
						.getProjectModules(new JEEProjectType[] { JEEProjectType.WEB })) {
					if (eName.equals(jm.getModuleProject().getName())) {
						contextRoot = jm.getProperty("CONTEXT_ROOT"); //$NON-NLS-1$
						if (contextRoot != null) {
							lcwc.setAttribute("jee.ear.module", //$NON-NLS-1$
									eName);
						}
						break;
					}
				}
			}
			// Fallback when no module was chosen: the first Web module of the EAR that has a
			// context root, which becomes the recorded module.
			if (contextRoot == null && earModule == null) {
				for (IJEEProjectModule jm : jp
						.getProjectModules(new JEEProjectType[] { JEEProjectType.WEB })) {
					contextRoot = jm.getProperty("CONTEXT_ROOT"); //$NON-NLS-1$
					if (contextRoot != null) {
						lcwc.setAttribute("jee.ear.module", //$NON-NLS-1$
								jm.getModuleProject().getName());
						break;                          
					}
				}
			}
		} else {
			contextRoot = ((IWebProject) jp).getContextRoot();
		}
		// A null root becomes empty, so the URL then ends right after the host and port.
		if (contextRoot == null) {
			contextRoot = ""; //$NON-NLS-1$
		}
		contextRoot = JSJEEDebugUtils.trimSlashes(contextRoot);
		if (!contextRoot.isEmpty()) {
			contextRoot = contextRoot + "/"; //$NON-NLS-1$
		}
		String initialUrl = MessageFormat.format(
				"http{0}://{1}{2}{3}/{4}", //$NON-NLS-1$
                protocol, 
                lcwc.getAttribute("jee.server.host", "localhost"), //$NON-NLS-1$ //$NON-NLS-2$
                port.isEmpty() ? "" : ":", //$NON-NLS-1$ //$NON-NLS-2$
				port, contextRoot);		
		lcwc.setAttribute("jee.initialUrl", //$NON-NLS-1$
				initialUrl);
		String format;
		// The module appears in the name only when an EAR module was chosen, e.g. "shopEar
		// (shopWeb) on Server1".
		if (jp.getType() != JEEProjectType.EAR || earModule == null) {
			format = "{0} on {1}"; //$NON-NLS-1$
		} else {
			format = "{0} ({2}) on {1}"; //$NON-NLS-1$
		}
		// Uses the server's name, so a server must be set before this runs.
		String name = MessageFormat.format(format, jp.getName(),
				server.getName(),
				earModule != null ? earModule.getName() : ""); //$NON-NLS-1$
		// The working copy still carries the project name from initializeConfig, so a different
		// name needs a renamed copy before saving.
		if (!name.equals(lcwc.getName())) {
			lcwc = lcwc.copy(name);
		}
		// doSave persists the configuration and returns it; setting lc marks setup as done.
		lc = lcwc.doSave();
	}

	/**
	 * Single page that asks for the server when none was given and for ports when the server
	 * reports none; it shares the wizard's working copy, server and missingAttrs.
	 */
	private class JSJEEQuickLaunchConfigWizardPage extends WizardPage {

		private Text httpPort;
		private Text httpsPort;

		protected JSJEEQuickLaunchConfigWizardPage() {
			super("JavaScript Debugging"); //$NON-NLS-1$
			setWindowTitle("JavaScript debugging"); //$NON-NLS-1$
			setTitle("Debug JavaScript in JavaEE Web Application"); //$NON-NLS-1$
			if (server == null) {
				setDescription("Choose the server you want to deploy your project to."); //$NON-NLS-1$
			}else setDescription("Provide server ports.")	;	 //$NON-NLS-1$

			setImageDescriptor(JSJEEUI.getDefault().getImageDescriptor(
					"icons/wizban/jsJeeDebugLaunchWiz.png")); //$NON-NLS-1$
		}

		public void createControl(Composite parent) {
			Composite contents = new Composite(parent, SWT.NONE);
			// Three columns: caption, value or combo, and the New Server button; rows with a
			// single value span two columns.
			contents.setLayout(new GridLayout(3, false));
			((GridLayout) contents.getLayout()).verticalSpacing = 10;

			Label label = new Label(contents, SWT.NONE);
			label.setText("Project: "); //$NON-NLS-1$

			label = new Label(contents, SWT.NONE);
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
					.applyTo(label);
			label.setText(jp.getName());

			if (jp.getType() == JEEProjectType.EAR && earModule != null) {
				label = new Label(contents, SWT.NONE);
				label.setText("Module: "); //$NON-NLS-1$

				label = new Label(contents, SWT.NONE);
				GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
						.applyTo(label);
				label.setText(earModule.getName());
			}

			label = new Label(contents, SWT.NONE);
			label.setText("Server: "); //$NON-NLS-1$
			if (server != null) {
				label = new Label(contents, SWT.NONE);
				label.setText(server.getName());
			} else {
				final ComboViewer viewer = new ComboViewer(contents);
				viewer.setContentProvider(ArrayContentProvider.getInstance());
				viewer.setInput(servers);

				viewer.addSelectionChangedListener(new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						// Each combo change makes the choice the wizard's server and recomputes
						// what is missing; an empty selection gives a null server, which marks
						// server and ports missing.
						server = (IServer) ((IStructuredSelection) viewer
								.getSelection()).getFirstElement();
						try {
							updateServerConfiguration();
						} catch (CoreException e) {
							throw new RuntimeException(e);
						}
						// The initial selection is set before the port fields exist, so the
						// refresh is skipped until they do.
						if (httpPort != null) {
							refreshPortsComposite();
						}
					}

				});

				setServerComboInitialSelection(viewer);

				viewer.getControl().setLayoutData(
						new GridData(SWT.FILL, SWT.CENTER, true, false));

				Button addServerBtn = new Button(contents, SWT.PUSH);
				addServerBtn.setText("New Server..."); //$NON-NLS-1$
				GridDataFactory.fillDefaults().grab(false, false)
						.align(SWT.END, SWT.CENTER)
						.applyTo(addServerBtn);
				addServerBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if (jp != null) {
							String moduleTypeId = jp.getType().getFacet()
									.getId();
							String moduleVersionId = null;
							// Opens the new-server wizard filtered to the project's module type.
							// After a server is created the list is reloaded, and the earlier
							// selection is kept if there was one, else the first server is chosen.
							boolean serverCreated = ServerUIUtil
									.showNewServerWizard(
											Display.getDefault()
													.getActiveShell(),
											moduleTypeId, moduleVersionId, null);
							if (serverCreated) {
								ISelection sel = viewer.getSelection();
								servers = JSJEELaunchUtils.getServersList(jp,
										false);
								viewer.setInput(servers);
								if (sel != null && !sel.isEmpty()) {
									viewer.setSelection(sel);
								} else {
									if (servers.length > 0) {
										viewer.setSelection(new StructuredSelection(
												servers[0]));
									} else {
										viewer.setSelection(new StructuredSelection());
									}
								}
								validate();
							}
						}
					}
				});
			}

			httpPort = TabUtils.createCheckedText(contents,
					"HTTP port: ", true, new SelectionAdapter() { //$NON-NLS-1$

						@Override
						public void widgetSelected(SelectionEvent e) {
							applyPortsFromControls();
						}

					});
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
					.applyTo(httpPort);

			// The default text is set before the listener is added, so it reaches the working copy
			// only through refreshPortsComposite at the end.
			httpPort.setText("8080"); //$NON-NLS-1$
			httpPort.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					applyPortsFromControls();
				}
			});

			httpsPort = TabUtils.createCheckedText(contents,
					"HTTPS port: ", false, new SelectionAdapter() { //$NON-NLS-1$

						@Override
						public void widgetSelected(SelectionEvent e) {
							applyPortsFromControls();
						}
					});
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
					.applyTo(httpsPort);

			httpsPort.setText("8443"); //$NON-NLS-1$
			httpsPort.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					applyPortsFromControls();
				}
			});

			setControl(contents);
			// Sets the port rows' visibility for the initial server; when ports are needed it
			// writes the defaults, and it validates either way.
			refreshPortsComposite();

		}

		/**
		 * Prefers the server on the project's primary runtime, then the first listed one; with no
		 * servers the selection is empty.
		 */
		private void setServerComboInitialSelection(final ComboViewer viewer) {
			if (servers.length > 0) {
				IServer matchingServer = JSJEELaunchUtils.getServerForProjectRuntime(jp, servers);
				viewer.setSelection(new StructuredSelection(matchingServer != null ? matchingServer : servers[0]));
			} else {
				viewer.setSelection(new StructuredSelection());
			}
		}

		protected void refreshPortsComposite() {
			boolean portsMissing = missingAttrs
					.contains(LCAttr.SERVER_PORT);
			// Each port field and the control before it are shown only while the server lacks
			// ports, and the parent is laid out again after the change.
			TabUtils.getPrevControl(httpPort).setVisible(portsMissing);
			httpPort.setVisible(portsMissing);
			TabUtils.getPrevControl(httpsPort).setVisible(portsMissing);
			httpsPort.setVisible(portsMissing);
			getControl().getParent().layout(true, true);
			// Visible fields overwrite the port attributes with what the user entered; otherwise
			// the ports found on the server stay as written.
			if (portsMissing) {
				applyPortsFromControls();
			} else {
				validate();
			}
		}

		private void applyPortsFromControls() {
			// A field counts as used when its text control is enabled, and its text is stored as
			// typed; an unused field is stored as "off".
			if (httpPort.isEnabled()) {
				lcwc.setAttribute("jee.server.port.http", //$NON-NLS-1$
						httpPort.getText());
			} else {
				lcwc.setAttribute("jee.server.port.http", //$NON-NLS-1$
						"off"); //$NON-NLS-1$
			}
			if (httpsPort.isEnabled()) {
				lcwc.setAttribute("jee.server.port.https", //$NON-NLS-1$
						httpsPort.getText());
			} else {
				lcwc.setAttribute("jee.server.port.https", //$NON-NLS-1$
						"off"); //$NON-NLS-1$
			}
			validate();
		}

		private void validate() {
			// A workspace with no compatible server blocks the page first. Next, when the server
			// lacks ports, at least one port field must be enabled.
			if (servers.length == 0) {
				setErrorMessage("There are no servers in the workspace compatible with the project.");
			} else if (missingAttrs.contains(LCAttr.SERVER_PORT)
					&& !(httpPort.isEnabled() || httpsPort.isEnabled())) {
				setErrorMessage("You must provide at least one server port"); //$NON-NLS-1$
			} else {
				setErrorMessage(null);
			}
			setPageComplete(getErrorMessage() == null);			
		}
	}
}
