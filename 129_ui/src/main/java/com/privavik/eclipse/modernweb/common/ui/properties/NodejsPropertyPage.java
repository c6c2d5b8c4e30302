/*
 * Project property page for picking which Node.js and NPM versions are enabled automatically, and
 * whether local or global NPM commands win. createContents adapts the page element to an
 * INodejsProject, builds the two version controllers and the preference selector, and fills each
 * from the project. The controllers call validate back whenever their value or checkbox changes.
 * performOk writes all three settings back to the project.
 */
package com.privavik.eclipse.modernweb.common.ui.properties;

import com.privavik.eclipse.code.common.core.internal.PlatformSWTUtil;
import com.privavik.eclipse.code.common.core.util.StatusUtil;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.modernweb.startup.node.NodejsVersionProvider;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.dialogs.PropertyPage;

public class NodejsPropertyPage extends PropertyPage {

    /**
     * The %s is filled with "Node.js" or "NPM" by validateLoadStatus.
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

        PlatformSWTUtil
                .createWrapLabel(topComposite,
                        "Choose which software should be automatically enabled in the Terminal+ shells when working with this project.", 1, 300);

        Group verSelectorsGroup = new Group(topComposite, SWT.NONE);
        verSelectorsGroup.setText("Installed automatically:");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(verSelectorsGroup);
        verSelectorsGroup.setLayout(new GridLayout(2, false));
        IProject project = getElement().getAdapter(IProject.class);
        nodejsProject = NodejsProjectManager.adapt(project);

        // Both controllers must exist and be initialized before validate runs, because validate
        // reads their values.
        nodeController = new PropNodejsVerSelectionController(verSelectorsGroup, this);
        nodeController.init(nodejsProject);

        npmController = new PropNPMVerSelectionController(verSelectorsGroup, this);
        npmController.init(nodejsProject);
        
        preferGlobalSelector = new PreferGlobalSelector(topComposite);
        preferGlobalSelector.init(nodejsProject);

        // First validation, so the message line and page validity match the loaded project state.
        validate();

        return topComposite;
    }

    @Override
    public boolean performOk() {
        // The superclass result is ignored and the page always reports success.
        super.performOk();
        nodeController.apply(nodejsProject);
        npmController.apply(nodejsProject);
        preferGlobalSelector.apply(nodejsProject);
        return true;
    }

    /**
     * Merges four statuses by taking the more severe each time: Node.js version, NPM version, load
     * failure and Node/NPM concordance. Only an ERROR makes the page invalid. For example, with
     * Node.js checked and NPM unchecked the concordance warning is shown, but OK stays enabled.
     */
    public void validate() {
        IStatus valStatus = NodejsVersionProvider.validateVersion(nodeController.getValue());
        IStatus npmStatus = NPMVersionProvider.validateVersion(npmController.getValue());
        valStatus = StatusUtil.getMoreSevere(valStatus, npmStatus);

        valStatus = StatusUtil.getMoreSevere(valStatus, validateLoadStatus());
        valStatus = StatusUtil.getMoreSevere(valStatus,
                validateConcordance(nodeController.getValue(), npmController.getValue()));

        if (valStatus.getSeverity() > IStatus.OK) {
            StatusUtil.applyToStatusLine(this, valStatus);
        } else {
            // Nothing to report, so any earlier message is cleared and the page title is shown
            // instead.
            setErrorMessage(null);
            setMessage(getTitle(), DialogPage.NONE);
        }
        setValid(valStatus.getSeverity() < IStatus.ERROR);
    }

    private IStatus validateConcordance(String nodeVer, String npmVer) {
        // getValue returns null for an unchecked selector, so this warns only when Node.js is
        // enabled and NPM is not.
        if (npmVer == null && nodeVer != null) {
            return new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.common.ui",
                    "NPM bundled with chosen Node.js version will be used instead of system one.");
        }
        return Status.OK_STATUS;
    }

    /**
     * @return warning status if version list could be not loaded
     */
    private IStatus validateLoadStatus() {
        // Only one message is reported. If both lists fell back to cached data, the Node.js
        // message wins.
        String message = null;
        if (nodeController.isCachedUsed()) {
            message = String.format(OBTAIN_FAILED_MSG, "Node.js");
        }
        if (message == null && npmController.isCachedUsed()) {
            message = String.format(OBTAIN_FAILED_MSG, "NPM");
        }
        return message == null ? Status.OK_STATUS
                : new Status(IStatus.WARNING, "com.privavik.eclipse.modernweb.common.ui", message);
    }

}
