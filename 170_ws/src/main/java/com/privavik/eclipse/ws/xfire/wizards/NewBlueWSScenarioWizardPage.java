/*
 * Wizard page where the user picks a workspace project, a web service framework and, in blue mode,
 * a target server, either to create a web service or, in mode 2, a client. createControl builds
 * the widgets, and init reads a WSDL file or URL from the selection or the active editor. Every
 * field change goes through dialogFieldChanged, which refreshes the project info, target server
 * controls, JAX-WS warning and strategy radios and then re-runs validate. projectMap, filled by
 * getEligibleProjects, links each combo entry to a project model that updateProjectInfo inspects.
 * The wizard reads the choices back through the getters and calls doFinish to save the framework
 * id into the project settings.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.ProjectUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.internal.EJBProject;
import com.privavik.eclipse.j2eedt.core.internal.JEEProject;
import com.privavik.eclipse.ws.xfire.BlueProject;
import com.privavik.eclipse.ws.xfire.GenericWSProject;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NewBlueWSScenarioWizardPage extends XFireWizardPage implements
		IWSScenarioWizardPage {
	private static final int JAXWS = 0;
	private static final int JAXRPC = 1;
	private static final int XFIRE = 2;
	private ComboDialogField projectsDF;
	/**
	 * Maps each eligible project name shown in projectsDF to its model object. It is rebuilt on
	 * every getEligibleProjects call, so it matches the combo items loaded by that call.
	 */
	private HashMap projectMap;
	private Label infoText;
	private SelectionButtonDialogField bottomUpDF;
	private SelectionButtonDialogField newBeanDF;
	private SelectionButtonDialogField topDownDF;
	private Label targetServerLabel;
	private Link configureTarget;
	private MESelectionButtonDialogFieldGroup frameworkDF;
	private IAppServer targetServer;
	/**
	 * Scenario mode. 0 offers the WSDL/bean strategy radios and 2 is client mode. init may replace
	 * it with 1 or 2 when the selection holds a WSDL location string.
	 */
	private int mode;
	private Label wsdlLabel;
	private IStructuredSelection selection;
	/**
	 * WSDL file system path or URL found by init, or null; selectedWSDLIsURL tells which of the
	 * two it holds.
	 */
	private String selectedWSDL;
	private Composite serverComposite;
	/**
	 * In client mode this shows either webComposite (Java EE projects) or javaComposite (plain
	 * Java projects, with a server combo); updateProjectInfo switches topControl.
	 */
	private StackLayout serverLayout;
	private Composite webComposite;
	private Composite javaComposite;
	private ComboDialogField serverComboDF;
	private boolean clientMode;
	/**
	 * Set by updateProjectInfo for plain Java projects only: true when the compiler level's minor
	 * number is at least 5.
	 */
	private boolean java5;
	private boolean xfireProject;
	private Label strategyLabel;
	private WebSphereServerHelper serverHelper;
	/**
	 * Created only for Java EE projects in blue mode and cleared for plain Java client projects;
	 * doFinish saves the framework id into it when it is set.
	 */
	private BlueProject blueProject;
	private boolean blueMode;
	private Label targetLabel;
	private WSFrameworkSelectionHelper frameworkHelper;
	/**
	 * Rebuilt for every selected Java EE or Java project. It supplies the stored framework id and
	 * receives the final one in doFinish.
	 */
	private GenericWSProject genericProject;
	private Link projectCreationLink;
	private boolean selectedWSDLIsURL;
	private Composite jaxws21WarningComposite;
	private Label infoLabel;

	/**
	 * Mode 2 picks the client title and description and sets clientMode. Both are fixed here, so a
	 * later mode change in init does not alter them.
	 */
	protected NewBlueWSScenarioWizardPage(int mode,
			IStructuredSelection structuredSelection) {
		super(
				"NewBlueWSScenarioWizardPage", //$NON-NLS-1$
				mode != 2 ? Messages.NewWebServiceScenarioWizardPage_title_new_webservice_scenario
						: Messages.NewBlueWSScenarioWizardPage_title_new_ws_client,
				mode != 2 ? Messages.NewWebServiceScenarioWizardPage_description_choose_creation_scenario
						: Messages.NewBlueWSScenarioWizardPage_message_select_ws_framework);
		this.mode = mode;
		this.clientMode = mode == 2;
		this.blueMode = XFireCore.isBlue();
		this.selection = structuredSelection;
		this.frameworkHelper = new WSFrameworkSelectionHelper(getAdapter(),
				Messages.NewBlueWSScenarioWizardPage_label_framework, mode);
	}

	/**
	 * Creation order matters. getEligibleProjects fills projectMap before init looks projects up
	 * in it, and init runs before the strategy or WSDL section is chosen because init can change
	 * mode.
	 */
	public void createControl(Composite theParent) {
		super.createControl(theParent);
		Composite composite = new Composite(theParent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		String[] projectNames = getEligibleProjects();
		projectsDF = DialogFieldUtil.createCombo(composite, getAdapter(),
				Messages.NewBlueWSScenarioWizardPage_combo_project, projectNames, 0, true);
		Combo projectControl = projectsDF.getComboControl(null);

		GridData gd = (GridData) projectControl.getLayoutData();
		gd.horizontalSpan = 2;
		gd.grabExcessHorizontalSpace = true;
		DialogField.createEmptySpace(composite);

		projectCreationLink = new Link(composite, SWT.NONE);
		projectCreationLink
				.setText(Messages.NewBlueWSScenarioWizardPage_link_new_webservice_project);
		gd = new GridData();
		gd.horizontalSpan = 2;
		projectCreationLink.setLayoutData(gd);
		// Reloads the combo from the workspace and selects its last entry, then re-enables the
		// controls that createControl disabled when no project was eligible.
		projectCreationLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent theE) {
				NewXFireWebProjectWizard webServiceProjectWizard = new NewXFireWebProjectWizard();
				webServiceProjectWizard.init(PlatformUtil.getWorkbench(),
						StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(composite.getShell(),
						webServiceProjectWizard);
				if (dialog.open() == Dialog.OK) {
					String[] eligibleProjects = getEligibleProjects();
					projectsDF.setItems(eligibleProjects);
					projectsDF.selectItem(eligibleProjects.length - 1);
					projectsDF.setEnabled(true);
					projectsDF.refresh();
					if (eligibleProjects.length != 0) {
						frameworkDF.setEnabled(true);
						infoLabel.setEnabled(true);
						if (strategyLabel != null)
							strategyLabel.setEnabled(true);
						if (bottomUpDF != null)
							bottomUpDF.setEnabled(true);
						if (newBeanDF != null)
							newBeanDF.setEnabled(true);
					}
				}
			}
		});

		infoLabel = new Label(composite, SWT.NONE);
		infoLabel.setText(Messages.NewBlueWSScenarioWizardPage_label_info);
		infoText = new Label(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		infoText.setLayoutData(gd);

		// init may preselect the project in projectsDF and change mode; it returns the WSDL that
		// createWSDLComposite displays.
		selectedWSDL = init();

		frameworkDF = frameworkHelper.doFillIntoGrid(composite, 3);
		if (bottomUpDF != null)
			bottomUpDF.setDialogFieldListener(getAdapter());
		Label label = frameworkDF.getLabelControl(composite);
		gd = new GridData();
		gd.verticalAlignment = 16;
		label.setLayoutData(gd);
		createTargetServerComposite(composite);
		Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.doFillIntoGrid(composite, 3);

		// Mode 0 shows the top-down/bottom-up radios. Other modes show the WSDL line only when
		// init found a WSDL.
		if (mode == 0)
			createStrategySection(composite);
		else if (selectedWSDL != null)
			createWSDLComposite(composite);

		createJAXWSWarningComposite(composite);

		// With no eligible project, every input is disabled and the page starts with an error.
		// bottomUpDF is non-null only in mode 0, where the other strategy fields exist too.
		if (projectNames.length == 0) {
			projectsDF.setEnabled(false);
			infoLabel.setEnabled(false);
			if (blueMode) {
				targetLabel.setEnabled(false);
				configureTarget.setEnabled(false);
			}
			frameworkDF.setEnabled(false);
			if (bottomUpDF != null) {
				strategyLabel.setEnabled(false);
				bottomUpDF.setEnabled(false);
				newBeanDF.setEnabled(false);
				topDownDF.setEnabled(false);
			}
			updateStatus(
					new StatusInfo(
							IStatus.ERROR,
							Messages.NewBlueWSScenarioWizardPage_error_no_valid_projects),
					true);
		}
		// These calls need every widget in place: dialogFieldChanged(projectsDF) fills the info
		// text and the target server, then validates.
		updateTargetServerComposite();
		dialogFieldChanged(projectsDF);
		if (mode == 0) {
			updateNewBeanDF();
			disableTopDown();
		}
		completeControl(composite);
	}

	/**
	 * Exists only in blue mode, which matches the guard in updateJAXWSWarningComposite that shows
	 * or hides it.
	 */
	private void createJAXWSWarningComposite(Composite parent) {
		if (blueMode) {
			jaxws21WarningComposite = PlatformSWTUtil
					.getIconComposite(
							parent,
							3,
							450,
							30,
							"IMG_OBJS_WARN_TSK", //$NON-NLS-1$
							Messages.NewBlueWSScenarioWizardPage_warning_message);
		}
	}

	/**
	 * Spans all three grid columns. The WSDL label wraps at a 350-pixel width hint, so long paths
	 * or URLs do not widen the page.
	 */
	private void createWSDLComposite(Composite composite) {
		Composite tempComposite = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tempComposite.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		tempComposite.setLayoutData(gd);

		Label label = new Label(tempComposite, SWT.NONE);
		label.setText(!clientMode ? Messages.NewBlueWSScenarioWizardPage_label_generate_ws
				: Messages.NewBlueWSScenarioWizardPage_label_generate_client);
		gd = new GridData();
		gd.verticalAlignment = 16;
		label.setLayoutData(gd);

		wsdlLabel = new Label(tempComposite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.widthHint = 350;
		wsdlLabel.setLayoutData(gd);

		wsdlLabel.setText(selectedWSDL);
	}

	/**
	 * Outside client mode, the server row sits directly in the three-column grid. In client mode,
	 * a StackLayout cell holds both the web row (read-only target plus configure link) and the
	 * Java row (server combo), and it starts on the web row.
	 */
	private void createTargetServerComposite(Composite composite) {
		if (!blueMode)
			return;
		targetLabel = new Label(composite, SWT.NONE);
		targetLabel.setText(Messages.NewBlueWSScenarioWizardPage_label_target_server);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		targetLabel.setLayoutData(gd);

		if (clientMode) {
			serverComposite = new Composite(composite, SWT.NONE);
			serverLayout = new StackLayout();
			serverComposite.setLayout(serverLayout);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			serverComposite.setLayoutData(gd);
		} else
			serverComposite = composite;

		webComposite = new Composite(serverComposite, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		webComposite.setLayout(gl);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		webComposite.setLayoutData(gd);

		targetServerLabel = new Label(webComposite, SWT.NONE);
		configureTarget = new Link(webComposite, SWT.NONE);
		configureTarget
				.setText(Messages.NewBlueWSScenarioWizardPage_link_target_server);
		// Opens the project's properties at the server page. Afterwards it re-runs the project
		// change so the new target is read, and in client mode it refreshes the server combo.
		configureTarget.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String projectName = projectsDF.getText();
				IProject project = PlatformUtil.getWorkspaceRoot().getProject(
						projectName);
				PreferenceDialog dialog = PreferencesUtil
						.createPropertyDialogOn(
								getShell(),
								project,
								"com.privavik.eclipse.ws.blue.websphereproperties", //$NON-NLS-1$
								null, null);
				dialog.open();
				dialogFieldChanged(projectsDF);
				if (serverComboDF != null)
					serverHelper.fillServerCombo(javaComposite);
			}
		});

		if (clientMode) {
			javaComposite = new Composite(serverComposite, SWT.NONE);
			gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			javaComposite.setLayout(gl);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			javaComposite.setLayoutData(gd);

			serverHelper = new WebSphereServerHelper(getAdapter());
			serverComboDF = serverHelper.doFillIntoGrid(javaComposite);
			serverLayout.topControl = webComposite;
		}
	}

	/**
	 * The radios start with top-down selected. The new-bean check box is indented under the
	 * bottom-up radio, and updateNewBeanDF controls whether it is visible.
	 */
	private void createStrategySection(Composite composite) {
		strategyLabel = new Label(composite, SWT.NONE);
		strategyLabel.setText(Messages.NewBlueWSScenarioWizardPage_label_strategy);
		GridData gd = new GridData();
		gd.verticalAlignment = 16;
		strategyLabel.setLayoutData(gd);

		Composite tempComposite = new Composite(composite, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		tempComposite.setLayout(gl);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		tempComposite.setLayoutData(gd);

		topDownDF = new SelectionButtonDialogField(SWT.RADIO);
		topDownDF
				.setLabelText(Messages.NewWebServiceScenarioWizardPage_label_service_from_wsdl);
		topDownDF.doFillIntoGrid(tempComposite, 2);
		topDownDF.setSelection(true);
		topDownDF.setDialogFieldListener(getAdapter());

		bottomUpDF = new SelectionButtonDialogField(SWT.RADIO);
		bottomUpDF
				.setLabelText(Messages.NewWebServiceScenarioWizardPage_label_service_from_bean);
		bottomUpDF.doFillIntoGrid(tempComposite, 2);
		bottomUpDF.setDialogFieldListener(getAdapter());

		newBeanDF = new SelectionButtonDialogField(SWT.CHECK);
		newBeanDF.setLabelText(Messages.NewWebServiceScenarioWizardPage_label_new_bean);
		newBeanDF.doFillIntoGrid(tempComposite, 3);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 30;
		newBeanDF.getSelectionButton(null).setLayoutData(gd);
	}

	/**
	 * Returns the WSDL location or URL taken from the selection or the active
	 * editor, or null if there is none.
	 */
	private String init() {
		IProject sProject = null;
		IFile sFile = null;
		if (selection != null) {
			Object first = selection.getFirstElement();
			// A workspace resource fixes the project. Otherwise a String element is treated as a
			// WSDL location and switches the page to client (2) or service (1) mode, depending on
			// the wizard.
			IResource resource = PlatformUtil.extractSelection(selection);
			if (resource != null) {
				sProject = resource.getProject();
			} else if (first instanceof String) {
				String url = (String) first;
				mode = getWizard() instanceof NewWebServiceClientWizard ? 2 : 1;
				((NewWebServiceWizard) getWizard()).setMode(mode);

				// Any location outside the workspace scheme is returned at once as a URL, skipping
				// the project and editor lookup.
				if (!url.startsWith("platform:/resource/")) //$NON-NLS-1$
				{
					selectedWSDLIsURL = true;
					return url;
				}

				// Strips the 19-character "platform:/resource/" prefix; for example,
				// "platform:/resource/proj/svc.wsdl" becomes "proj/svc.wsdl". If that file does
				// not exist, project and file stay unset.
				String workspacePath = url.substring(19);
				IFile selectedFile = PlatformUtil.getWorkspaceRoot().getFile(
						new Path(workspacePath));
				if (selectedFile.exists()) {
					first = selectedFile;
					sProject = selectedFile.getProject();
				}
			}

			if (first instanceof IFile)
				sFile = (IFile) first;
		}
		// When no file was selected, the active editor's file is used, and that file's project is
		// used only when the selection gave none.
		if (sFile == null) {
			IEditorPart part = EditorUtil.getActiveEditor();
			sFile = part != null ? part.getEditorInput().getAdapter(
					IFile.class) : null;
			if (sProject == null && sFile != null)
				sProject = sFile.getProject();
		}

		// The project is preselected only if it is eligible, and this does not fire the change
		// listener; createControl triggers the update later.
		if (sProject != null && projectMap.containsKey(sProject.getName()))
			projectsDF.setTextWithoutUpdate(sProject.getName());
		// The file's file system location is returned only outside mode 0 and only for WSDL
		// content.
		if (sFile != null
				&& mode != 0
				&& Util.isContentType(sFile,
						"org.eclipse.wst.wsdl.wsdlsource")) //$NON-NLS-1$
			return sFile.getLocation().toOSString();

		return null;
	}

	/**
	 * @return Returns the names of the eligible projects.
	 */
	private String[] getEligibleProjects() {
		// Web projects are checked before EJB projects. Plain Java projects qualify only in client
		// mode or when they are XFire projects, and they are mapped to their IJavaProject.
		List projectNameList = new ArrayList();
		projectMap = new HashMap();
		IJavaProject[] jProjects = JavaMetaUtils.getJavaProjects();
		for (int i = 0; i < jProjects.length; i++) {
			IJavaProject jProject = jProjects[i];
			IProject iProject = jProject.getProject();
			String name = iProject.getName();
			if (JEEProjectManager.isWebProject(iProject)) {
				projectMap.put(name, JEEProjectManager
						.createWebProject(iProject));
				projectNameList.add(name);
			} else if (JEEProjectManager.isEJBProject(iProject)) {
				projectMap.put(name, JEEProjectManager
						.createEJBProject(name));
				projectNameList.add(name);
			} else if (clientMode || XFireCore.isXFireProject(iProject)) {
				projectMap.put(name, jProject);
				projectNameList.add(name);
			}
		}
		return (String[]) projectNameList.toArray(new String[projectNameList
				.size()]);
	}

	/**
	 * The else-if branches exclude each other, but a framework change also runs the block below,
	 * and every change ends with validate.
	 */
	public void dialogFieldChanged(DialogField field) {
		if (field == projectsDF) {
			updateProjectInfo(projectsDF.getText());
			updateJAXWSWarningComposite();
			disableTopDown();
		} else if (field == serverComboDF
				&& serverLayout.topControl == javaComposite) {
			targetServer = serverHelper.getSelectedServer();
			((NewWebServiceWizard) getWizard()).targetServerChanged();
		} else if ((field == frameworkDF || field == bottomUpDF)
				&& newBeanDF != null) {
			updateNewBeanDF();
		} else if (blueMode && field == frameworkHelper.getJAXWSVersionDF()) {
			updateJAXWSWarningComposite();
			((NewWebServiceWizard) this.getWizard()).targetServerChanged();
		}
		if (field == frameworkDF) {
			updateTargetServerComposite();
			updateJAXWSWarningComposite();
			disableTopDown();
		}
		updateStatus(validate(), true);
	}

	/**
	 * Target controls are enabled only for JAX-WS or JAX-RPC. The server label and configure link
	 * also need a Java EE project, because plain Java projects use the combo instead.
	 */
	private void updateTargetServerComposite() {
		if (blueMode) {
			Object project = projectMap.get(projectsDF.getText());
			boolean webProject = project instanceof JEEProject;
			boolean enable = frameworkHelper.isJAXWS()
					|| frameworkHelper.isJAXRPC();
			targetLabel.setEnabled(enable);
			targetServerLabel.setEnabled(enable && webProject);
			configureTarget.setEnabled(enable && webProject);
			if (clientMode)
				serverHelper.setEnabled(enable);
		}
	}

	/**
	 * Shown only for XFire or JAX-RS with bottom-up selected. A heightHint of 0 collapses the
	 * check box while keeping it in the layout, and -1 restores its natural height; laying out the
	 * grandparent makes the page reflow.
	 */
	private void updateNewBeanDF() {
		boolean show = (frameworkHelper.isXFire() || frameworkHelper.isJAXRS())
				&& bottomUpDF.isSelected();
		Button button = newBeanDF.getSelectionButton(null);
		GridData gd = (GridData) button.getLayoutData();
		gd.heightHint = show ? -1 : 0;
		button.setLayoutData(gd);
		button.getParent().getParent().layout();
	}

	/**
	 * JAX-RS forces bottom-up and disables the WSDL radio. Other frameworks re-enable that radio
	 * without changing the selection. Does nothing outside mode 0.
	 */
	private void disableTopDown() {
		if (bottomUpDF != null) {
			if (frameworkHelper.isJAXRS()) {
				bottomUpDF.setSelection(true);
				topDownDF.setSelection(false);
				topDownDF.setEnabled(false);
			} else
				topDownDF.setEnabled(true);
		}
	}

	private void updateJAXWSWarningComposite() {
		if (blueMode) {
			jaxws21WarningComposite.setVisible(frameworkHelper.isJAXWS()
					&& useJAXWS21());
		}
	}

	/**
	 * JAX-WS 2.1 is offered only when the target server id has one of the three WebSphere
	 * prefixes. The chosen framework's validate decides the status; a null result or no framework
	 * gives OK.
	 */
	protected IStatus validate() {
		// update JAXWS 2.1 flag
		frameworkHelper.setJAXWS21Enabled(isTargetWAS7() || isTargetWAS8() || isTargetWAS85());

		IWebServiceFramework framework = frameworkHelper.getWSFramework();
		if (framework != null) {
			IStatus errors = framework.validate(this);
			if (errors != null)
				return errors;
		}

		return StatusInfo.OK_STATUS;
	}

	/**
	 * Java EE projects get spec, type and version in the info text and switch to the web server
	 * row. Java projects get the compiler level and the server combo. A name missing from
	 * projectMap leaves the text empty.
	 */
	private void updateProjectInfo(String name) {
		Object project = projectMap.get(name);
		String info = null;
		if (project instanceof JEEProject) {
			JEEProject jProject = (JEEProject) project;
			IProject iProject = jProject.getProject();
			String spec = jProject.getJ2EESpec();
			String type;
			if (project instanceof EJBProject)
				type = Messages.NewBlueWSScenarioWizardPage_text_ejb;
			else {
				type = Messages.NewBlueWSScenarioWizardPage_text_web;
				if (XFireCore.isXFireProject(iProject))
					type = type + Messages.NewBlueWSScenarioWizardPage_text_xfire;
			}
			if (jProject.isJEE5PlusSpec())
				info = Messages.NewBlueWSScenarioWizardPage_text_java_ee_project;
			else
				info = Messages.NewBlueWSScenarioWizardPage_text_j2ee_project;
			// The third argument is "5" when isJavaEE5Spec is true and "6" otherwise.
			info = MessageFormat.format(info, spec, type, jProject.isJavaEE5Spec()
					? "5" : "6"); //$NON-NLS-1$ //$NON-NLS-2$
			if (clientMode && blueMode) {
				serverLayout.topControl = webComposite;
				serverComposite.layout();
			}
			updateTargetServerControls(iProject, true);
		} else if (project != null) {
			IProject iProject = ((IJavaProject) project).getProject();
			String compilerLevel = JavaMetaUtils.getCompilerLevel(iProject);
			// A missing level counts as "1.4". "1.6" gives a minor of 6, so java5 becomes true; a
			// level without a dot, such as "17", is compared whole.
			if (compilerLevel == null)
				compilerLevel = "1.4"; //$NON-NLS-1$
			String[] levelParts = compilerLevel.split("\\."); //$NON-NLS-1$
			int minor = Integer.parseInt(levelParts[levelParts.length > 1 ? 1 : 0]);
			java5 = minor >= 5;
			xfireProject = XFireCore.isXFireProject(iProject);
			if (xfireProject)
				info = MessageFormat.format(
						Messages.NewBlueWSScenarioWizardPage_label_xfire_project,
						compilerLevel);
			else
				info = MessageFormat.format(
						Messages.NewBlueWSScenarioWizardPage_label_java_project,
						compilerLevel);
			if (clientMode && blueMode) {
				serverLayout.topControl = javaComposite;
				serverComposite.layout();
			}
			updateTargetServerControls(iProject, false);
		}
		infoText.setText(info != null ? info : ""); //$NON-NLS-1$
	}

	/**
	 * A framework id saved on the project preselects the framework. In blue mode, the target comes
	 * from the server combo (Java projects in client mode) or from the BlueProject settings (Java
	 * EE projects), and otherwise shows as not applicable. The wizard is notified only when the
	 * target becomes a different non-null server.
	 */
	private void updateTargetServerControls(IProject project, boolean webProject) {
		genericProject = new GenericWSProject(project);
		String framework = genericProject.getFrameworkId();
		if (!Util.isNullOrEmpty(framework))
			frameworkHelper.setWSFrameworkId(framework);
		if (!blueMode)
			return;
		if (clientMode && serverLayout.topControl == javaComposite) {
			IAppServer currentTarget = targetServer;
			targetServer = serverHelper.getSelectedServer();
			blueProject = null;
			selectEnabledButton(frameworkDF.getSelectedIndex());
			if (targetServer != null && !targetServer.equals(currentTarget))
				((NewWebServiceWizard) getWizard()).targetServerChanged();
		} else if (webProject) {
			blueProject = new BlueProject(project);
			IAppServer currentTarget = targetServer;
			targetServer = blueProject.getTargetServer();
			if (targetServer == null)
				targetServerLabel
						.setText(Messages.NewBlueWSScenarioWizardPage_label_not_set);
			else {
				targetServerLabel.setText(targetServer.getName());
				if (!targetServer.equals(currentTarget))
					((NewWebServiceWizard) getWizard()).targetServerChanged();
			}
			targetServerLabel.getParent().layout();
		} else {
			targetServerLabel
					.setText(Messages.NewBlueWSScenarioWizardPage_label_na);
			targetServerLabel.getParent().layout();
		}
		updateTargetServerComposite();
	}

	/**
	 * Steps forward through the three framework buttons, wrapping around, until it finds an
	 * enabled one; for example, if preferred 2 is disabled and 0 is enabled, it selects 0.
	 */
	private void selectEnabledButton(int preferred) {
		while (!frameworkDF.getSelectionButton(preferred).isEnabled())
			preferred = (preferred + 1) % 3;
		select(preferred);
	}

	/**
	 * Enforces single selection by hand. For example, idx 1 selects button 1 and clears buttons 2
	 * and 0, then runs the framework change handling.
	 */
	private void select(int idx) {
		frameworkDF.setSelection(idx, true);
		frameworkDF.setSelection((idx + 1) % 3, false);
		frameworkDF.setSelection((idx + 2) % 3, false);
		dialogFieldChanged(frameworkDF);
	}

	/**
	 * newBeanDF exists only in mode 0.
	 */
	public boolean createNewBean() {
		return newBeanDF.isSelected();
	}

	public String getFrameworkId() {
		return frameworkHelper.getWSFrameworkId();
	}

	/**
	 * Looks for the thin JAX-WS client jar under WEBSPHERE_HOME/runtimes, reading the home from
	 * that plugin id's instance-scope preferences.
	 */
	public static boolean isWSFPInstalled() {
		ScopedPreferenceStore store = new ScopedPreferenceStore(
				new InstanceScope(), "com.privavik.eclipse.blue.websphere61"); //$NON-NLS-1$
		String ws61Home = store.getString("WEBSPHERE_HOME"); //$NON-NLS-1$
		String jarPath = ws61Home
				+ File.separator
				+ "runtimes" + File.separator + "com.ibm.jaxws.thinclient_6.1.0.jar"; //$NON-NLS-1$ //$NON-NLS-2$
		File jaxWSClient = new File(jarPath);
		if (jaxWSClient != null && jaxWSClient.exists())
			return true;
		return false;
	}

	public IProject getProject() {
		return ProjectUtil.getProject(projectsDF.getText());
	}

	/**
	 * mode is tested first because bottomUpDF exists only in mode 0.
	 */
	public boolean isBottomUpScenario() {
		if (mode == 0
				&& bottomUpDF.isSelected())
			return true;
		return false;
	}

	/**
	 * Element 0 is the WSDL path or URL, or null. Element 1 is a Boolean that is true only for a
	 * URL.
	 */
	public Object[] getWSDLLocationAndType() {
		return new Object[] { selectedWSDL, selectedWSDLIsURL };
	}

	public IAppServer getTargetServer() {
		return targetServer;
	}

	/**
	 * True only in blue mode with "2.1" chosen in the JAX-WS version field.
	 */
	public boolean useJAXWS21(){
		if (blueMode && "2.1".equals(frameworkHelper.getJAXWSVersionDF().getText())){ //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public boolean isTargetWAS7() {
		if (targetServer != null
				&& targetServer.getId().startsWith("websphere7Server")) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Ids starting "websphere85Server" do not start with "websphere8Server", so this check and
	 * isTargetWAS85 never both match the same id.
	 */
	public boolean isTargetWAS8() {
		if (targetServer != null && targetServer.getId().startsWith("websphere8Server"))//$NON-NLS-1$
			return true;
		return false;
	}
	public boolean isTargetWAS85() {
		if (targetServer != null && targetServer.getId().startsWith("websphere85Server"))//$NON-NLS-1$
			return true;
		return false;
	}

	public boolean isClientMode() {
		return clientMode;
	}
	
	/**
	 * Saves the final framework id into whichever project settings the last
	 * updateTargetServerControls created; blueProject is set only for Java EE projects in blue
	 * mode.
	 */
	public void doFinish() {
		if (genericProject != null) {
			genericProject.setFrameworkId(getFrameworkId());
			genericProject.save();
		}
		if (blueProject != null) {
			blueProject.setFrameworkId(getFrameworkId());
			blueProject.save();
		}
	}
}
