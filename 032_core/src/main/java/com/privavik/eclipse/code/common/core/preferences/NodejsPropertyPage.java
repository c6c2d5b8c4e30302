/*
 * Project property page where the user enables and picks Node.js and NPM versions and chooses
 * between local and global NPM commands. createContents builds the two version controllers and the
 * selector, loads each from the project's Node.js adapter, then validates. The controllers call
 * validate back whenever their value or checkbox changes. performOk writes all three back to the
 * same adapted project.
 */
package com.privavik.eclipse.code.common.core.preferences;

import com.privavik.eclipse.code.common.core.internal.PlatformSWTUtil;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.node.versions.NodejsVersionProvider;
import com.privavik.eclipse.code.common.core.npm.versions.NPMVersionProvider;
import com.privavik.eclipse.code.common.core.util.StatusUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.PropertyPage;

public class NodejsPropertyPage extends PropertyPage {

	/**
	 * The %s takes "Node.js" or "NPM".
	 */
	private static final String OBTAIN_FAILED_MSG = "Could not update %s version list. Please check your network connection.";
	private Composite topComposite;
	private INodejsProject nodejsProject;
	private PropVerSelectionController nodeController;
	private PropNPMVerSelectionController npmController;
	private PreferGlobalSelector preferGlobalSelector;

	@Override
	protected Control createContents(Composite parent) {
		topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		topComposite.setLayout(new GridLayout(1, false));
		Dialog.applyDialogFont(parent);

		PlatformSWTUtil.createWrapLabel(topComposite,
				"Choose which software should be automatically enabled in the Terminal+ shells when working with this project.", 1, 300);

		Group verSelectorsGroup = new Group(topComposite, SWT.NONE);
		verSelectorsGroup.setText("Installed automatically:");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(verSelectorsGroup);
		verSelectorsGroup.setLayout(new GridLayout(2, false));

		IProject project = getElement().getAdapter(IProject.class);
		// Stored in a field so that performOk applies to the same adapted project the controllers
		// were loaded from.
		nodejsProject = NodejsProjectManager.adapt(project);

		nodeController = new PropNodejsVerSelectionController(verSelectorsGroup, this);
		nodeController.init(nodejsProject);

		npmController = new PropNPMVerSelectionController(verSelectorsGroup, this);
		npmController.init(nodejsProject);

		preferGlobalSelector = new PreferGlobalSelector(topComposite);
		preferGlobalSelector.init(nodejsProject);

		// Runs only after both controllers exist, because validate reads from both.
		validate();

		return topComposite;
	}

	@Override
	public boolean performOk() {
		super.performOk();

		nodeController.apply(nodejsProject);
		npmController.apply(nodejsProject);
		preferGlobalSelector.apply(nodejsProject);

		// Always reports success; a controller whose checkbox is unchecked passes null to its
		// setter.
		return true;
	}

	/**
	 * Combines four checks, keeping the more severe status each time. Any result above OK
	 * (severity greater than 0) goes to the status line; otherwise the page title is shown. Only
	 * ERROR or worse blocks OK, so warnings such as an old NPM version or a cached list still let
	 * the user save.
	 */
	public void validate() {
		IStatus valStatus = NodejsVersionProvider.validateVersion(nodeController.getValue());
		IStatus npmStatus = NPMVersionProvider.validateVersion(npmController.getValue());
		valStatus = StatusUtil.getMoreSevere(valStatus, npmStatus);

		valStatus = StatusUtil.getMoreSevere(valStatus, validateLoadStatus());

		valStatus = StatusUtil.getMoreSevere(valStatus, validateConcordance(nodeController.getValue(), npmController.getValue()));

		if (valStatus.getSeverity() > 0) {
			StatusUtil.applyToStatusLine(this, valStatus);
		} else {
			setErrorMessage(null);
			setMessage(getTitle(), IMessageProvider.NONE);
		}
		setValid(valStatus.getSeverity() < IStatus.ERROR);
	}

	/**
	 * Warns when Node.js is enabled but NPM is not, since getValue returns null for an unchecked
	 * controller.
	 */
	private IStatus validateConcordance(String nodeVer, String npmVer) {
		if (npmVer == null && nodeVer != null) {
			return new Status(IStatus.WARNING, "com.privavik.eclipse.code.common.core",
					"NPM bundled with chosen Node.js version will be used instead of system one.");
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reports at most one cache warning. Node.js is checked first, and the NPM message is used
	 * only when the Node.js list loaded fresh.
	 */
	private IStatus validateLoadStatus() {
		String message = nodeController.isCachedUsed() ? String.format(OBTAIN_FAILED_MSG, "Node.js")
				: null;
		if (message == null) {
			message = npmController.isCachedUsed() ? String.format(OBTAIN_FAILED_MSG, "NPM") : null;
		}
		return message == null ? Status.OK_STATUS
				: new Status(IStatus.WARNING, "com.privavik.eclipse.code.common.core", message);
	}

}
