/*
 * Web project wizard page that adds a web service framework choice and the J2EE spec selector,
 * plus a target server combo in blue mode. Choosing a framework enables only the spec versions
 * that framework allows and moves the selection off any disabled version. It then refills the
 * server combo for the chosen spec. validatePage adds warnings about the selected server and an
 * info note for the oldest spec. The combo stores each server object as widget data keyed by its
 * display name, and getTargetServer reads it back from there.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.ui.wizard.NewWebProjectWizardPage;
import com.privavik.eclipse.ws.xfire.IWebServiceFramework;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class NewWSWebProjectWizardPage extends NewWebProjectWizardPage
		implements IDialogFieldListener {

	private MESelectionButtonDialogFieldGroup frameworkDF;
	// helper
	private WSFrameworkSelectionHelper frameworkHelper;

	private HashMap fwMap = new HashMap();
	private ComboDialogField serverCombo;
	/**
	 * Read once when the page is constructed; when false, serverCombo is never created, so
	 * dialogFieldChanged, fillServerCombo and validatePage check this flag before touching it.
	 */
	private boolean blueMode = XFireCore.isBlue();

	public NewWSWebProjectWizardPage(String pageName,
			boolean  includeJSTLOptions) {
		super(pageName, includeJSTLOptions);
	}

	public void createLocalControl(Composite parent) {
		// disable default spec details
		setShouldShowSpecDetails(false);
		super.createLocalControl(parent);

		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.NewWSWebProjectWizardPage_group_ws_framework);
		group.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);

		// framework helper
		frameworkHelper = new WSFrameworkSelectionHelper(this,
				Messages.NewBlueWSScenarioWizardPage_label_framework, 0);
		frameworkHelper.showJAXWSVersion(false); 
		// framework
		this.frameworkDF = frameworkHelper.doFillIntoGrid(group, 3);

		// spec versions
		createJ2EEProjectTypeControl(group);

		if (blueMode) {
			serverCombo = new ComboDialogField(SWT.READ_ONLY);
			serverCombo.setLabelText(Messages.NewWSWebProjectWizardPage_label_target_server);
			serverCombo.doFillIntoGrid(group, 3);
			serverCombo.setDialogFieldListener(this);
		}
		// Applies the initial framework's spec and server rules before the user changes anything.
		dialogFieldChanged(frameworkDF);
	}

	protected void createJ2EEProjectTypeControl(Composite parent) {
		j2eeSpecDF.setLabelText(Messages.NewWSWebProjectWizardPage_label_j2ee_spec);
		j2eeSpecDF.doFillIntoGrid(parent, 3);
	}

	public void dialogFieldChanged(DialogField field) {
		if (field == frameworkDF) {
			String id = frameworkHelper.getWSFrameworkId();
			
			// The JAX-WS and JAX-RS ids limit specs to indexes 0 and 1, and only the blue JAX-WS
			// id enables the server combo. Blue JAX-RPC allows every spec and the combo; any other
			// framework allows every spec but disables the combo.
			if (id.equals("com.privavik.eclipse.ws.blue.jaxws")
				|| id.equals("com.privavik.eclipse.ws.jaxws") 
					|| id.equals("com.privavik.eclipse.ws.jaxrs")) {
				this.enableSpecButtons(true);
				if (blueMode)
					serverCombo.setEnabled(id.equals("com.privavik.eclipse.ws.blue.jaxws"));
			}
			else if (id.equals("com.privavik.eclipse.ws.blue.jaxrpc")) {
				this.enableSpecButtons(false);
				if (blueMode)
					serverCombo.setEnabled(true);
			}
			else {
				this.enableSpecButtons(false);
				if (blueMode)
					serverCombo.setEnabled(false);
			}
		}
		updateNextPageStatus();
	}

	private void enableSpecButtons(boolean isJAXWS) {
		if (isJAXWS) {
			enableSpecButtons(true, true, false, false);
		} else {
			// JAXRPC - all allowed
			enableSpecButtons(true, true, true, true);
		}
		// If the current spec was just disabled, the next indexes are tried cyclically. For
		// example, with 3 selected and only 0 and 1 enabled, (3+1)%4 = 0 is enabled, so 0 is
		// selected.
		int sIdx = j2eeSpecDF.getSelectedIndex();
		if (!j2eeSpecDF.getSelectionButton(sIdx).isEnabled()) {
			j2eeSpecDF.setSelection(sIdx, false);
			for (int i = 1; i <= 3; i++) {
				int nIdx = (sIdx + i) % 4;
				if (j2eeSpecDF.getSelectionButton(nIdx).isEnabled()) {
					j2eeSpecDF.setSelection(nIdx, true);
					break;
				}
			}
		}
		// Called even when the selection did not move, so the server combo is refilled for the
		// current spec.
		j2eeSpecChanged(j2eeSpecDF);
	}

	private void enableSpecButtons(boolean j2ee6, boolean j2ee5, boolean j2ee4, boolean j2ee3) {
		// Index 0 is the newest spec and index 3 the oldest, matching the argument order.
		j2eeSpecDF.getSelectionButton(0).setEnabled(j2ee6);
		j2eeSpecDF.getSelectionButton(1).setEnabled(j2ee5);
		j2eeSpecDF.getSelectionButton(2).setEnabled(j2ee4);
		j2eeSpecDF.getSelectionButton(3).setEnabled(j2ee3);
	}

	public void j2eeSpecChanged(DialogField field) {
		super.j2eeSpecChanged(field);
		fillServerCombo(j2eeSpecDF.getSelectedIndex());
	}

	private void fillServerCombo(int spec) {
		// When nothing is selected (-1), or the combo does not exist, the combo is left untouched.
		if (spec < 0 || !blueMode)
			return;
		EASIECore core = EASIECore.getDefault();
		List<IAppServer> servers = new ArrayList<IAppServer>();
		IAppServer s;
		ArrayList<IAppServer> serversList;
		switch (spec) {
		// The cases fall through. Spec 2 collects websphere6, 61, 7, 8 and 85 servers; spec 1
		// starts at 61; spec 0 takes only 8 and 85; spec 3 takes the single websphere5 server.
		case 2:
			// 6
			serversList = core.getServersByType("websphere6Server");
			servers.addAll(serversList);
		case 1:
			// 6.1 and 7
			serversList = core.getServersByType("websphere61Server");
			servers.addAll(serversList);
			serversList = core.getServersByType("websphere7Server");
			servers.addAll(serversList);
		case 0:
			serversList = core.getServersByType("websphere8Server");
			servers.addAll(serversList);
			// 8.5
			serversList = core.getServersByType("websphere85Server");
			servers.addAll(serversList);
			break;
		case 3:
			// 5
			s = core.getServer("websphere5Server");
			servers.add(s);
			break;
		}
		// Remembered so that a server still offered under the new spec stays selected; otherwise
		// the first entry, Unspecified, is chosen.
		String currentText = serverCombo.getText();
		List names = new ArrayList();
		// "Unspecified"
		names.add(Messages.NewWSWebProjectWizardPage_text_unspecified); 
		Iterator iterator = servers.iterator();
		while (iterator.hasNext()) {
			IAppServer server = (IAppServer) iterator.next();
			String name = server.getName();
			names.add(name);
			// Each display name is mapped to its server as widget data; a later server with the
			// same name overwrites the earlier one. Unspecified has no data, so getTargetServer
			// returns null for it.
			serverCombo.getComboControl(null).setData(name, server);
		}
		serverCombo.setItems((String[])names.toArray(new String[names.size()]));
		if (names.contains(currentText))
			serverCombo.setText(currentText);
		else
			serverCombo.selectItem(0);
	}

	protected IStatus validatePage() {
		IStatus status = super.validatePage();
		// Errors from the base page win outright; any status built below replaces a non-error base
		// status.
		if (status.getSeverity() == IStatus.ERROR)
			return status;
		// With no combo, or a disabled one, both the server checks and the J2EE 1.3 info note are
		// skipped.
		if (!blueMode || !serverCombo.isEnabled())
			return status;
		IAppServer server = getTargetServer();
		if (server != null) {
			if (!server.isConfigured() || !server.isEnabled()) {
				return new StatusInfo(IStatus.WARNING,
						Messages.NewWSWebProjectWizardPage_warning_server_not_configured);
			}
			else if (frameworkHelper.isJAXWS() && isWebSphere61(server)
					&& !NewBlueWSScenarioWizardPage.isWSFPInstalled())
				return new StatusInfo(
						IStatus.WARNING,
						Messages.NewWSWebProjectWizardPage_warning_wsfp_not_installed);
		}
		// Index 3, the oldest spec, yields INFO only when no server warning was returned above.
		if (j2eeSpecDF.getSelectedIndex() == 3) {
			// 1.3, INFO
			return new StatusInfo(
					IStatus.INFO,
					Messages.NewWSWebProjectWizardPage_info_j2ee_1_3_projects);
		}
		return status;
	}

	public void updateNextPageStatus() {
		super.updateNextPageStatus();
	}

	public void refreshServerList() {
		Iterator iter = fwMap.values().iterator();
		while (iter.hasNext()) {
			IWebServiceFramework.ProjectCapsHelper helper = (IWebServiceFramework.ProjectCapsHelper) iter.next();
			helper.refreshServerList();
		}
	}

	public String getFrameworkId() {
		return frameworkHelper.getWSFrameworkId();
	}

	public String getTargetServerId() {
		IAppServer server = getTargetServer();
		return server != null ? server.getId() : null;
	}

	public IAppServer getTargetServer() {
		// Returns null for Unspecified or for any name that has no stored server.
		String serverName = serverCombo.getText();
		return (IAppServer) serverCombo.getComboControl(null).getData(
				serverName);
	}

	public static boolean isWebSphere61(IAppServer server) {
		// Prefix match, so any id beginning with websphere61Server counts.
		return server.getId().startsWith("websphere61Server"); //$NON-NLS-1$
	}

}
