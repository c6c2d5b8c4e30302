/*
 * Builds the Main tab of a launch configuration that debugs a JavaEE web or EAR project in a
 * browser. The tab turns the chosen project and server into host, port and context root fields,
 * and joins them into an initial URL. Choosing a project refills the server list and the context
 * roots. Choosing a server refills the host and ports. Any edit to those fields rebuilds the URL
 * through updateInitialURL, which keeps any path the user added after the generated prefix.
 * internalInitializeFrom loads stored attributes into the widgets and internalPerformApply writes
 * them back, with a disabled port stored as "off". validate then checks the stored attributes.
 */
package com.privavik.eclipse.javascript.jee.ui.debug;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;
import com.privavik.eclipse.javascript.debug.ui.launching.AbstractJSAppMainTabContributor;
import com.privavik.eclipse.javascript.debug.ui.launching.TabUtils;
import com.privavik.eclipse.javascript.jee.core.debug.JSJEEDebugUtils;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerPort;

/**
 * Main launch configuration tab contributor for JavaEE web applications.
 */
@SuppressWarnings("restriction")
public class JSJEEWebAppMainTabContributor extends AbstractJSAppMainTabContributor {

	/** project selection combo */
	private ComboViewer projectCombo;

	/** server selection combo */
	private ComboViewer serverCombo;

	/** host name used in the initial URL */
	private Text hostText;

	/** HTTP port */
	private Text httpPortText;

	/** HTTPS port */
	private Text httpsPortText;

	/** context root of current deployment */
	private Text contextRootText;

	/** context root mapping for the EAR project */
	private TableViewer contextRootViewer;

	/** initial URL */
	private Text initialURL;

	/** denotes whether Debug Java should be enabled */
	private Button debugJavaButton;

	/** last selection of Debug Java button */
	private boolean lastSelected;

	/** old URL */
	private String oldURL = "";

	/** old contents */
	private String oldContents = "";

	/** previously selected server */
	private IServer oldServer;

	/** URL prefix controls modification listener */
	private ModifyListener modifyListener = new ModifyListener() {
		// Any edit to the host, either port or the WAR context root rebuilds the initial URL.
		public void modifyText(ModifyEvent e) {
			updateInitialURL();
		}
	};

	/**
	 * Constructor.
	 */
	public JSJEEWebAppMainTabContributor() {
	}

	/**
	 * The project combo's listener reads contextRootText and contextRootViewer, which the URL
	 * section creates, so both sections must exist before a project is selected.
	 */
	@Override
	public void internalCreateContents(Composite parent) {
		createGeneralSection(parent);
		createURLPrefixSettingsSection(parent);
	}

	/**
	 * Creates a general JavaEE related section.
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createGeneralSection(Composite parent) {
		final Group group = new Group(parent, SWT.NONE);
		group.setText("Deployment settings");
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		group.setLayout(new GridLayout(2, false));

		// JavaEE source
		Combo combo = TabUtils.createLabeledCombo(group, "Project:");
		projectCombo = new ComboViewer(combo);
		projectCombo.setContentProvider(ArrayContentProvider.getInstance());
		projectCombo.setLabelProvider(new ProjectComboLabelProvider());
		projectCombo.setComparator(new ViewerComparator());
		// The input holds only WEB and EAR projects; the default ViewerComparator sorts them by
		// their label text, the project name.
		projectCombo.setInput(getProjectsList());
		projectCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// For an EAR the per-module table replaces the single context root field. After
				// the relayout, the server list is refilled for the new project, and then the
				// context roots are reloaded, which ends by rebuilding the URL.
				boolean earSelected = isEARSelected();
				TabUtils.setVisible(contextRootText, !earSelected);
				TabUtils.setVisible(contextRootViewer.getTable(),
						earSelected);
				tabLayout();
				updateServerList();
				updateContextRootSetup();
			}

		});

		// Server selection
		combo = TabUtils.createLabeledCombo(group, "Server:");
		serverCombo = new ComboViewer(combo);
		serverCombo.setContentProvider(ArrayContentProvider.getInstance());
		serverCombo.setLabelProvider(new ServerComboLabelProvider());
		serverCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// A new server refills host and ports first, so the Java debug checkbox is then
				// evaluated against the current selection.
				updateServerURLSetup();
				refreshDplBtns();
			}
		});

		// Run in debug mode where a server type is specified.
		debugJavaButton = new Button(group, SWT.CHECK);
		debugJavaButton.setText(
				"Start server in debug mode (enables Java debugging)");
		debugJavaButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,
				true, false, 2, 1));
		debugJavaButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Remembers the user's own choice so refreshDplBtns can restore it when the
				// checkbox is re-enabled after no server was selected.
				lastSelected = debugJavaButton.getSelection();
			}
		});
		debugJavaButton.addSelectionListener(updateDialogListener);
		// Starts as true so the box comes up checked once a server is chosen; the refresh just
		// below disables and unchecks it, because no server is selected yet.
		lastSelected = true;
		refreshDplBtns();
	}

	/**
	 * Returns all JavaEE projects list.
	 * 
	 * @return web and EAR projects
	 */
	private Object[] getProjectsList() {
		return JEEProjectManager.getJEEProjects(new JEEProjectType[] { JEEProjectType.WEB, JEEProjectType.EAR }).toArray();
	}

	/**
	 * Updates servers list.
	 */
	private void updateServerList() {
		// The old selection is kept because setInput replaces the items. If that server is not in
		// the new list the selection ends up empty, and the fallback picks the server matching the
		// project runtime, else the NOT_SPECIFIED entry.
		ISelection sel = serverCombo.getSelection();
		Object[] servers = JSJEELaunchUtils.getServersList(getSelectedProject(),
						true);
		serverCombo.setInput(servers);
		serverCombo.setSelection(sel);
		if (((IStructuredSelection) serverCombo.getSelection())
				.isEmpty()) {
			// attempt to resolve based on the project runtime
			IServer matchedServer = null;
			if (getSelectedProject() != null) {
				matchedServer = JSJEELaunchUtils.getServerForProjectRuntime(
						getSelectedProject(), servers);
			}
			serverCombo.setSelection(new StructuredSelection(
					matchedServer != null ? matchedServer : JSJEELaunchUtils.NOT_SPECIFIED));
		}
	}

	/**
	 * Returns selected project.
	 * 
	 * @return selected project or <code>null</code>
	 */
	private IJEEProject getSelectedProject() {
		// Returns null when nothing is selected; the cast relies on the combo input holding only
		// IJEEProject items.
		return (IJEEProject) ((IStructuredSelection) projectCombo.getSelection())
				.getFirstElement();
	}

	/**
	 * Returns selected server.
	 * 
	 * @return <code>null</code> if <code>NOT_SPECIFIED</code> entry is selected
	 */
	private IServer getSelectedServer() {
		Object element = ((IStructuredSelection) serverCombo.getSelection())
				.getFirstElement();
		// The NOT_SPECIFIED entry is not an IServer, so it maps to null just like an empty
		// selection.
		return element instanceof IServer ? (IServer) element : null;
	}

	/**
	 * @return <code>true</code> if EAR project is selected
	 */
	private boolean isEARSelected() {
		return getSelectedProject() instanceof IEARProject;
	}

	/**
	 * Creates the URL prefix settings section.
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createURLPrefixSettingsSection(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		group.setLayout(new GridLayout(2, false));
		group.setText("URL settings");

		// host
		hostText = TabUtils.createLabeledText(group, "Host:");
		hostText.addModifyListener(modifyListener);

		// HTTP port (checked)
		httpPortText = TabUtils.createCheckedText(group, "HTTP port:", true,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						updateInitialURL();
					}
				});
		httpPortText.addModifyListener(modifyListener);

		// HTTPS port (off by default)
		httpsPortText = TabUtils.createCheckedText(group, "HTTPS port:", false,
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						updateInitialURL();
					}
				});
		httpsPortText.addModifyListener(modifyListener);

		// context root (WAR)
		contextRootText = TabUtils.createLabeledText(group,
				"Web Application context root:");
		contextRootText.addModifyListener(modifyListener);

		// context root (EAR)
		createContextRootViewer(group);
		// Hidden until an EAR project is selected in the project combo.
		TabUtils.setVisible(contextRootViewer.getControl(), false);

		// URL
		initialURL = TabUtils.createLabeledText(group, "Initial URL:");
		// Typing in the URL field itself only reports a change; it does not rebuild the URL, so
		// the typed text survives until a source field changes.
		initialURL.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				contentChanged();
			}
		});
		// Seeds oldURL with the first generated prefix so later rebuilds can tell that prefix
		// apart from a user-added path.
		updateInitialURL();

		Link link = new Link(group, SWT.NONE);
		link.setText("Support for multiple initial URLs (entry points) coming soon! <a>Vote</a> for it.");
		link.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 2, 1));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Failures to open the external browser are logged and not shown to the user.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("http://feedback.vendor.example/forums/suggestions"));
				} catch (Exception e1) {
					JSDebugUI.getDefault().log(e1);
				}
			}
		});
	}

	/**
	 * Updates the initial URL from the host, port and context root settings.
	 */
	private void updateInitialURL() {
		// HTTPS wins whenever its field is enabled, even if HTTP is enabled too, and the port is
		// taken from that same field.
		boolean https = httpsPortText.getEnabled();
		String port = https ? httpsPortText.getText() : httpPortText.getText();
		String contextRoot;
		// For an EAR the root comes from the selected module row, else from the first row, else
		// from a visible placeholder when the table is empty.
		if (isEARSelected()) {
			IStructuredSelection selection = (IStructuredSelection) contextRootViewer
					.getSelection();
			ProjectContextMapping selMapping = (ProjectContextMapping) selection
					.getFirstElement();
			if (selMapping == null) {
				Object[] input = (Object[]) contextRootViewer.getInput();
				if (input != null && input.length > 0)
					selMapping = (ProjectContextMapping) input[0];
			}

			if (selMapping != null) {
				contextRoot = selMapping.context;
			} else {
				contextRoot = "<unspecified>";
			}
		} else {
			contextRoot = contextRootText.getText();
		}
		// Slashes are trimmed and exactly one trailing slash is added, so "/shop/" becomes "shop/"
		// while an empty root stays empty.
		contextRoot = JSJEEDebugUtils.trimSlashes(contextRoot);
		if (!contextRoot.isEmpty())
			contextRoot += "/";

		String newUrl = MessageFormat.format("http{0}://{1}{2}{3}/{4}",
				https ? "s" : "", hostText.getText(),
				port.isEmpty() ? "" : ":", port, contextRoot);
		String userURL = initialURL.getText();
		if (userURL.startsWith(oldURL)) {
			// keep the path the user appended to the generated prefix
			String userPath = userURL.substring(oldURL.length(),
					userURL.length());
			oldContents = newUrl + userPath;
		} else {
			oldContents = newUrl;
		}
		initialURL.setText(oldContents);
		// Stored so the next rebuild compares against this prefix; if the user edits inside the
		// prefix, the whole text is replaced next time.
		oldURL = newUrl;

		contentChanged();
	}

	/**
	 * Host and ports are overwritten only when the selected server changes (a reference
	 * comparison) or the host is blank, so manual edits survive reselecting the same server. The
	 * URL is rebuilt in every case.
	 */
	private void updateServerURLSetup() {
		IServer server = getSelectedServer();
		if (server != oldServer || hostText.getText().isEmpty()) {
			if (server != null) {
				hostText.setText(server.getHost());

				// retrieve port
				ServerPort[] ports = server.getServerPorts(null);
				// -1 marks "no port of this protocol found". setPortValue then unchecks the field
				// but still shows the default, 8080 or 8443.
				int httpPort = -1;
				int httpsPort = -1;
				if (ports != null) {
					for (ServerPort port: ports) {
						// The negative check keeps the first port of each protocol when a server
						// lists several.
						if (httpPort < 0 && "http".equalsIgnoreCase(port.getProtocol()))
							httpPort = port.getPort();
						if (httpsPort < 0 && "https".equalsIgnoreCase(port.getProtocol()))
							httpsPort = port.getPort();
					}
				}

				setPortValue(httpPortText, httpPort, 8080);
				setPortValue(httpsPortText, httpsPort, 8443);
			} else {
				// With no server the tab falls back to localhost, HTTP 8080 enabled and HTTPS
				// disabled, showing 8443.
				hostText.setText("localhost");
				setPortValue(httpPortText, 8080, 8080);
				setPortValue(httpsPortText, -1, 8443);
			}
		}
		// Always recorded, so the next call compares against the current server even when nothing
		// was overwritten.
		oldServer = server;
		updateInitialURL();
	}

	private void updateContextRootSetup() {
		IJEEProject project = getSelectedProject();
		// A null project clears only the text field. An EAR fills only the table, leaving the
		// other control's old contents in place. Any other project class throws.
		if (project == null) {
			contextRootText.setText("");
		} else if (project instanceof IWebProject) {
			String root = ((IWebProject) project).getContextRoot();
			if (root == null)
				root = "";
			contextRootText.setText(JSJEEDebugUtils.trimSlashes(root));
		} else if (project instanceof IEARProject) {
			contextRootViewer.setInput(getEARWebProjects((IEARProject) project));
		} else {
			throw new RuntimeException("Unsupported project class "
					+ project.getClass());
		}
		updateInitialURL();
	}

	/**
	 * Returns all web modules for given EAR project.
	 * 
	 * @param project
	 *            EAR project
	 * @return list of <code>ProjectContextMapping</code> objects
	 */
	private Object[] getEARWebProjects(IEARProject project) {
		// Each WEB module becomes a row whose root is the module's CONTEXT_ROOT property. When
		// that property is null, the ProjectContextMapping constructor falls back to the project's
		// own root.
		List<Object> result = new ArrayList<Object>();

		for (IJEEProjectModule module : project
				.getProjectModules(new JEEProjectType[] { JEEProjectType.WEB })) {
			result.add(new ProjectContextMapping((IWebProject) module
					.getModuleProject(), module
					.getProperty("CONTEXT_ROOT")));
		}
		return result.toArray();
	}

	/**
	 * The checkbox is the control just before the text field. A positive value checks and enables
	 * it; a zero or negative value unchecks and disables it but still shows the default, so
	 * setPortValue(httpsPortText, -1, 8443) leaves a disabled "8443".
	 */
	private void setPortValue(Text control, int value, int defaultValue) {
		((Button) TabUtils.getPrevControl(control)).setSelection(value > 0);
		control.setEnabled(value > 0);
		if (value <= 0)
			value = defaultValue;
		control.setText(Integer.toString(value));
	}

	/**
	 * Creates context root mapping viewer.
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createContextRootViewer(Composite parent) {
		// The two columns get equal weights of 50 and split the table width evenly.
		TableLayout layout = new TableLayout(true);

		contextRootViewer = new TableViewer(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		Table table = contextRootViewer.getTable();
		table.setLayout(layout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.widthHint = 250;
		gd.heightHint = 100;
		table.setLayoutData(gd);

		// columns
		TableColumn column = new TableColumn(table, 16);
		column.setText("Web module");
		layout.addColumnData(new ColumnWeightData(50));

		// The second column goes through TableViewerColumn so it can carry editing support; the
		// first, module-name column is read-only.
		TableViewerColumn viewerColumn = new TableViewerColumn(contextRootViewer, 16);
		column = viewerColumn.getColumn();
		column.setText("Context root");
		layout.addColumnData(new ColumnWeightData(50));
		viewerColumn.setEditingSupport(new ContextRootEditingSupport(contextRootViewer));

		contextRootViewer.setContentProvider(ArrayContentProvider.getInstance());
		contextRootViewer.setLabelProvider(new TableLabelProvider());
		// Choosing a module row makes its context root the URL path.
		contextRootViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateInitialURL();
			}
		});
	}

	/**
	 * Reloads Debug Java button availability based on the server selection.
	 */
	private void refreshDplBtns() {
		// Java debugging needs a real server. The selection changes only when the enabled state
		// flips: it is restored from lastSelected on enabling and cleared on disabling.
		boolean serverSelected = getSelectedServer() != null;
		boolean debugJavaEnabled = serverSelected;
		if (debugJavaButton.getEnabled() != debugJavaEnabled) {
			debugJavaButton.setEnabled(debugJavaEnabled);
			debugJavaButton.setSelection(debugJavaEnabled && lastSelected);
		}
	}

	/**
	 * The project is set first so updateContextRootSetup fills the EAR table before
	 * deserializeEARViewerContents reads it. The server then fills host and ports, which the
	 * stored attributes override when present. The stored URL is applied last, replacing the URL
	 * rebuilt by the earlier field updates.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void internalInitializeFrom(ILaunchConfiguration configuration) throws CoreException {
		// initialize project
		IJEEProject project = JEEProjectManager.create(configuration
				.getAttribute("jee.projectName", (String) null));
		if (project == null) {
			projectCombo.setSelection(new StructuredSelection());
		} else {
			projectCombo.setSelection(new StructuredSelection(project));
		}
		updateContextRootSetup();

		// select server
		String serverId = configuration.getAttribute(
				"jee.server.id", (String) null);
		// No stored id means external deployment. An id whose server no longer exists leaves the
		// combo empty, so getSelectedServer returns null.
		if (serverId == null) {
			serverCombo.setSelection(new StructuredSelection(
					JSJEELaunchUtils.NOT_SPECIFIED));
		} else {
			IServer server = ServerCore.findServer(serverId);
			if (server == null)
				serverCombo.setSelection(new StructuredSelection());
			else
				serverCombo.setSelection(new StructuredSelection(server));
		}
		updateServerURLSetup();

		// Debug mode
		debugJavaButton.setSelection(configuration.getAttribute(
				"jee.server.debug", true));

		// URL setting
		hostText.setText(configuration.getAttribute(
				"jee.server.host", hostText.getText()));
		// Ports are overridden only when an attribute is stored; otherwise the server-derived
		// values set just above remain.
		initPort(configuration, httpPortText,
				"jee.server.port.http");
		initPort(configuration, httpsPortText,
				"jee.server.port.https");

		// URL mapping
		contextRootText.setText(configuration.getAttribute(
				"jee.contextRoot.web", contextRootText.getText()));
		// Stored roots replace module roots by project name, and the stored module becomes the
		// selected row.
		deserializeEARViewerContents(
				configuration.getAttribute("jee.contextRoot.ear",
						Collections.<String, String> emptyMap()),
				configuration.getAttribute("jee.ear.module", (String)null));

		initialURL.setText(configuration.getAttribute(
				"jee.initialUrl", initialURL.getText()));
	}

	/**
	 * Initializes port field with value from given attribute.
	 * 
	 * @param configuration
	 *            launch configuration
	 * @param control
	 *            input field
	 * @param attribute
	 *            attribute name to store the port value
	 * @throws CoreException
	 *             in case of failure
	 */
	private void initPort(ILaunchConfiguration configuration, Text control,
			String attribute) throws CoreException {
		// "off" disables and unchecks the field but keeps its text. Any other stored value enables
		// it and replaces the text. A missing attribute changes nothing.
		if (configuration.hasAttribute(attribute)) {
			String portNr = configuration.getAttribute(attribute, (String) null);
			if ("off".equals(portNr)) {
				control.setEnabled(false);
				((Button) TabUtils.getPrevControl(control)).setSelection(false);
			} else {
				control.setEnabled(true);
				((Button) TabUtils.getPrevControl(control)).setSelection(true);
				control.setText(portNr);
			}
		}
	}

	/**
	 * Sets the context root contents from given map.
	 * 
	 * @param contexts
	 *            map of [projectName -> contextRoot]
	 * @param earModule
	 *            name of the web module to select
	 */
	private void deserializeEARViewerContents(Map<String, String> contexts, String earModule) {
		// With no EAR table input there is nothing to restore. Modules missing from the map keep
		// their current root, and the row is selected only if its name equals earModule.
		Object[] input = (Object[]) contextRootViewer.getInput();
		if (input == null)
			return;
		ProjectContextMapping selection = null;
		for (Object o : input) {
			ProjectContextMapping mapping = (ProjectContextMapping) o;
			String context = contexts.get(mapping.project.getName());
			if (context != null)
				mapping.context = context;
			if (mapping.project.getName().equals(earModule))
				selection = mapping;
		}
		// The refresh redraws the rows whose context text was replaced in place.
		contextRootViewer.refresh();
		if (selection != null)
			contextRootViewer.setSelection(new StructuredSelection(selection));
	}

	@Override
	protected void internalPerformApply(
			ILaunchConfigurationWorkingCopy configuration) {
		// JavaEE
		IJEEProject project = getSelectedProject();
		// The project's underlying resource becomes the mapped resource, or an empty array when no
		// project is chosen.
		if (project != null) {
			configuration.setAttribute("jee.projectName",
					project.getName());
			configuration.setMappedResources(new IResource[] { project
					.getProject() });
		} else {
			configuration.setAttribute("jee.projectName",
					(String) null);
			configuration.setMappedResources(new IResource[0]);
		}

		// server
		IServer server = getSelectedServer();
		// Both the NOT_SPECIFIED entry and an empty selection store a null id, which
		// internalInitializeFrom reads back as NOT_SPECIFIED.
		configuration.setAttribute("jee.server.id",
				server != null ? server.getId() : null);
		configuration.setAttribute("jee.server.debug",
				debugJavaButton.getSelection());

		// URL setting
		configuration.setAttribute("jee.server.host",
				hostText.getText());
		applyPort(configuration, httpPortText,
				"jee.server.port.http");
		applyPort(configuration, httpsPortText,
				"jee.server.port.https");

		// URL and mapping
		configuration.setAttribute("jee.contextRoot.web",
				contextRootText.getText());
		// The web and EAR context roots are both saved whatever the project type, so switching
		// type later can restore either set.
		configuration.setAttribute("jee.contextRoot.ear",
				serializeEARContextRoots());
		configuration.setAttribute("jee.initialUrl",
				initialURL.getText());

		// A module name is stored only for an EAR with a row selected; the first-row fallback used
		// in updateInitialURL is not saved.
		if (isEARSelected()) {
			IStructuredSelection selection = (IStructuredSelection) contextRootViewer
					.getSelection();
			ProjectContextMapping selMapping = (ProjectContextMapping) selection
					.getFirstElement();
			if (selMapping != null) {
				configuration.setAttribute("jee.ear.module", selMapping.project.getName());
			} else {
				configuration.setAttribute("jee.ear.module", (String) null);
			}
		} else {
			configuration.setAttribute("jee.ear.module", (String) null);
		}
	}

	/**
	 * Except for the project list check, validate reads the saved attributes rather than the
	 * widgets. It returns the first failing message, or null when the configuration is valid.
	 */
	@Override
	public String validate(ILaunchConfiguration launchConfig)
			throws CoreException {
		// ensure a JavaEE project is selected
		if (Util.isNullOrEmpty((Object[])projectCombo.getInput())) {
			return "Your workspace does not contain JavaEE EAR or Web projects";
		}
		if (launchConfig.getAttribute("jee.projectName",
				(String) null) == null) {
			return "Select JavaEE project";
		}
		if (launchConfig.getAttribute("jee.server.host", "")
				.trim().isEmpty()) {
			return "Host name cannot be empty";
		}
		// A missing port attribute counts as "off", so a configuration with neither port stored
		// fails here.
		if (launchConfig.getAttribute("jee.server.port.http",
				"off").equals("off")
				&& launchConfig.getAttribute(
						"jee.server.port.https", "off").equals(
						"off"))
			return "You must specify at least one server port";

		return null;
	}

	private void applyPort(ILaunchConfigurationWorkingCopy configuration,
			Text control, String attribute) {
		// A disabled field is stored as "off", the value initPort and validate treat as switched
		// off.
		configuration.setAttribute(attribute,
				control.isEnabled() ? control.getText() : "off");
	}

	/**
	 * Returns project name to context root map.
	 * 
	 * @return map of project name to context root
	 */
	private Map<String, String> serializeEARContextRoots() {
		// Maps each module name to its context root, or is empty when no EAR table was ever
		// loaded.
		Object[] input = (Object[]) contextRootViewer.getInput();
		Map<String, String> result = new HashMap<String, String>();
		if (input != null) {
			for (Object o : input) {
				ProjectContextMapping mapping = (ProjectContextMapping) o;
				result.put(mapping.project.getName(), mapping.context);
			}
			return result;
		} else {
			return result;
		}
	}

	// internal subclasses

	/**
	 * Mapping of web project to its context root.
	 */
	private static class ProjectContextMapping {
		public IWebProject project;
		public String context;

		/**
		 * The root falls back from the given value, to the project's own root, to "", so it is
		 * never null when updateInitialURL trims it.
		 */
		public ProjectContextMapping(IWebProject project, String context) {
			this.project = project;
			this.context = context;
			if (this.context == null)
				this.context = project.getContextRoot();
			if (this.context == null)
				this.context = "";
		}
	}

	/**
	 * Simple table label provider.
	 */
	private static class TableLabelProvider extends BaseLabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ProjectContextMapping mapping = (ProjectContextMapping) element;
			// Column 0 shows the module name; any other index shows the context root.
			return columnIndex == 0 ? mapping.project.getName() : mapping.context;
		}
	}

	/**
	 * Simple server label provider.
	 */
	private static class ServerComboLabelProvider extends BaseLabelProvider implements ILabelProvider {
		public Image getImage(Object element) {
			return null;
		}
		public String getText(Object element) {
			// Compared by reference to the shared sentinel; every other element is cast to
			// IServer.
			if (element == JSJEELaunchUtils.NOT_SPECIFIED)
				return "<project is externally deployed>";
			else
				return ((IServer) element).getName();
		}
	}

	/**
	 * Simple project label provider.
	 */
	private static class ProjectComboLabelProvider extends BaseLabelProvider implements ILabelProvider {
		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			return ((IJEEProject) element).getName();
		}
	}

	/**
	 * Context root editing support implementation.
	 */
	private class ContextRootEditingSupport extends EditingSupport {
		/**
		 * A single text cell editor is shared by every row of the table.
		 */
		private TextCellEditor editor;
		private TableViewer viewer;

		public ContextRootEditingSupport(TableViewer viewer) {
			super(viewer);
			editor = new TextCellEditor(viewer.getTable());
			this.viewer = viewer;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			// Every row's context root may be edited.
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			return ((ProjectContextMapping) element).context;
		}

		@Override
		protected void setValue(Object element, Object value) {
			((ProjectContextMapping) element).context = (String) value;
			// The row is redrawn and the URL rebuilt, so an edited root shows up in the URL when
			// its row is the selected or first one.
			viewer.refresh(element);
			updateInitialURL();
		}
	}
}
