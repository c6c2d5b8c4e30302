/*
 * Two radio buttons in a group choose whether project-local or system-global NPM commands run when
 * both exist. init reads the project's flag into the buttons and apply writes it back.
 */
package com.privavik.eclipse.modernweb.common.ui.properties;

import com.privavik.eclipse.code.common.core.internal.PlatformSWTUtil;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PreferGlobalSelector {

    private Button globalButton;
    private Button localButton;

    public PreferGlobalSelector(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Preferred NPM Commands:");
        // Spans two parent columns, with a 300-pixel width hint so the wrapped explanation has a
        // fixed width.
        group.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).hint(300, -1).create());
        group.setLayout(new GridLayout(1, false));
        PlatformSWTUtil
                .createWrapLabel(group,
                        "Terminal+ allows you to execute NPM commands installed locally to your project's node_modules. If the same command is installed on your system and locally in your project, which version do you prefer to be executed?",
                        1);
        localButton = new Button(group, SWT.RADIO);
        localButton.setText("Project local");
        globalButton = new Button(group, SWT.RADIO);
        globalButton.setText("System global");
    }

    public void init(INodejsProject project) {
        boolean preferGlobal = project.preferGlobalNodejsApps();
        globalButton.setSelection(preferGlobal);
        // The buttons are set as complements, so after init exactly one is selected.
        localButton.setSelection(!preferGlobal);
    }

    public void apply(INodejsProject project) {
        // Only the global button is read. The local choice is its complement because SWT radio
        // buttons in one group exclude each other.
        project.setPreferGlobalNodejsApps(globalButton.getSelection());
    }
}
