/*
 * Builds a labelled combo for picking a Node.js installation for a launch configuration, plus a
 * link or button that opens the installations preference page. The combo always lists the DEFAULT
 * sentinel first, then the installs reported by NodejsInstallManager. initializeFrom turns the
 * "nodeinstall_id" attribute into a selection, and performApply writes the selection back. The
 * label provider reads the project field, so the DEFAULT entry's text follows the most recent
 * setProject call.
 */
package com.privavik.eclipse.modernweb.common.ui.nodejs;

import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Controller allowing user to choose one of installed Node.js versions.
 */
public class NodejsLaunchConfigSelectionController {

    /**
     * Sentinel for "no explicit installation". It is compared by identity in getText and
     * performApply, so it must stay this single shared instance.
     */
    private static final Object DEFAULT = new Object();

    private ComboViewer nodejsSel;
    private INodejsProject project;

    /**
     * The listener is attached to the combo and is also called with a null event after the
     * configure action, so it must accept null. The closing setProject(null) fills the combo for
     * the first time.
     */
    public NodejsLaunchConfigSelectionController(Composite comp,
            boolean useLink, ISelectionChangedListener listener) {
        Label l = new Label(comp, SWT.NONE);
        l.setText("Node.js installation:");
        nodejsSel = createComboViewer(comp, new NodejsInstallLabelProvider(),
                null, 1, listener);
        SelectionListener sel = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The preference page opened depends on whether the install manager is JSDT based.
                // The same id is passed as the only page shown in the dialog.
                String pageId = NodejsInstallManager.getInstance()
                        .isJSDTBased() ? "org.eclipse.wst.jsdt.ui.preferences.JSRuntimesPreferencePage"
                        : "com.privavik.eclipse.javascript.wip.nodejs.installpreference";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(
                                Display.getDefault().getActiveShell(), pageId,
                                new String[] { pageId }, null);
                dialog.open();
                // Rebuilds the list for the current project so the combo reflects the installs as
                // they are after the dialog, then tells the listener something may have changed.
                setProject(project);
                listener.selectionChanged(null);
            }
        };

        // A link spans two grid columns and a button spans one, so the caller's layout must fit
        // the chosen variant.
        if (useLink) {
            Link link = new Link(comp, SWT.NONE);
            link.setText("<a>Configure Node.js installations</a>");
            link.setLayoutData(new GridData(SWT.END, SWT.FILL,
                    false, false, 2, 1));
            link.addSelectionListener(sel);
        } else {
            Button b = new Button(comp, SWT.NONE);
            b.setText("Configure installations");
            b.setLayoutData(new GridData(SWT.END, SWT.FILL, false,
                    false, 1, 1));
            b.addSelectionListener(sel);
        }
        setProject(null);
    }

    /**
     * Keeps the first selected element, replaces the input with DEFAULT followed by every current
     * install, and reselects the kept element. DEFAULT always survives because it is the same
     * instance.
     */
    public void setProject(INodejsProject project) {
        this.project = project;
        // Captured before the input is replaced so it can be restored afterwards.
        Object sel = ((IStructuredSelection) nodejsSel.getSelection())
                .getFirstElement();
        List<Object> installs = new ArrayList<Object>();
        installs.add(DEFAULT);
        installs.addAll(Arrays.asList(NodejsInstallManager.getInstance()
                .getNodejsInstalls()));
        nodejsSel.setInput(installs);
        if (sel != null)
            nodejsSel.setSelection(new StructuredSelection(sel));
    }

    public void initializeFrom(ILaunchConfiguration configuration)
            throws CoreException {
        // A missing attribute reads as null and selects DEFAULT.
        String id = configuration.getAttribute("nodeinstall_id", (String) null);
        if (id == null)
            nodejsSel.setSelection(new StructuredSelection(DEFAULT));
        else {
            INodejsInstall install = NodejsInstallManager.getInstance()
                    .findNodejsInstall(id);
            // An id that no longer matches any install leaves the selection empty, and
            // performApply then stores the marker id.
            if (install != null)
                nodejsSel.setSelection(new StructuredSelection(install));
            else
                nodejsSel.setSelection(new StructuredSelection());
        }
    }

    /**
     * Maps the selection to the attribute. An install stores its id, DEFAULT removes the attribute
     * so initializeFrom later selects DEFAULT again, and an empty selection stores a marker id.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        Object sel = ((IStructuredSelection) nodejsSel.getSelection())
                .getFirstElement();
        if (sel instanceof INodejsInstall) {
            INodejsInstall install = (INodejsInstall) sel;
            configuration.setAttribute("nodeinstall_id", install.getId());
        } else if (sel == DEFAULT) {
            configuration.removeAttribute("nodeinstall_id");
        } else {
            // no valid installation selected, store a marker id
            configuration.setAttribute("nodeinstall_id",
                    "internal_invalid_nodejs_id");
        }
    }

    /**
     * The combo spans cols grid columns with a 150-pixel width hint. Label provider and input are
     * set only when they are not null, while the listener is always added.
     */
    private ComboViewer createComboViewer(Composite parent,
            ILabelProvider labelProvider, Object input, int cols,
            ISelectionChangedListener listener) {
        ComboViewer result = new ComboViewer(parent);
        GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false,
                cols, 1);
        gd.widthHint = 150;
        result.getCombo().setLayoutData(gd);
        result.setContentProvider(ArrayContentProvider.getInstance());
        if (labelProvider != null) {
            result.setLabelProvider(labelProvider);
        }
        if (input != null) {
            result.setInput(input);
        }
        result.addSelectionChangedListener(listener);
        return result;
    }

    /**
     * Text-only labels; getImage always returns null.
     */
    private class NodejsInstallLabelProvider extends BaseLabelProvider
            implements ILabelProvider {

        public Image getImage(Object element) {
            return null;
        }

        public String getText(Object element) {
            if (element == DEFAULT) {
                // The project's Node.js version, when present, is shown as "Default Project
                // Installation (version)".
                String nodeVersion = project != null ? project
                        .getNodejsVersion() : null;
                if (nodeVersion != null) {
                    return MessageFormat.format(
                            "Default Project Installation ({0})", nodeVersion);
                } else {
                    // Without a project version it falls back to the workspace default install's
                    // name. With no default install the text ends in empty parentheses.
                    INodejsInstall install = NodejsInstallManager.getInstance()
                            .getDefaultNodeJSInstall();
                    nodeVersion = install != null ? install.getName() : null;
                    return MessageFormat.format(
                            "Default Workspace Installation ({0})",
                            nodeVersion != null ? nodeVersion : "");
                }
            } else {
                // Any other element is cast to INodejsInstall, which holds because setProject only
                // adds DEFAULT and installs to the input.
                INodejsInstall nodejs = (INodejsInstall) element;
                return nodejs.getName();
            }
        }

    }

}
