/*
 * Builds a wizard page that lists, inside one titled two-column group, the terminal commands
 * stored in the wizard's data model, each as a read-only label, an editable text field, or both.
 * The controls are not built at creation time: every time the page becomes visible, all the
 * group's children are disposed and regenerated from the current command list. Edits in a text
 * field are written straight back into the matching Command object. An optional checkbox is bound
 * to a data model property, and a link at the bottom right opens the CLI page.
 */
package com.privavik.eclipse.code.angular.ui.wizard.terminal;

import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;

/**
 * The group created in createTopLevelComposite is the page's only container; it stays empty until
 * the first setVisible(true).
 */
public class TerminalCommandsPage extends DataModelWizardPage {

    private static final String CLI_URL = "https://cli.angular.io/";

    private Group commandsGroup;

    /**
     * Set only through the two-argument constructor; while false, no checkbox is created and
     * modifyInTerminalCheck stays null.
     */
    private boolean showModifyInTerminal = false;

    private Button modifyInTerminalCheck;

    public TerminalCommandsPage(IDataModel model) {
        super(model, "TerminalCommands");
    }

    public TerminalCommandsPage(IDataModel model, boolean showModifyInTerminal) {
        super(model, "TerminalCommands");
        this.showModifyInTerminal = showModifyInTerminal;
    }

    @Override
    protected Composite createTopLevelComposite(Composite parent) {
        commandsGroup = new Group(parent, SWT.NONE);
        commandsGroup.setText(getGroupTitle());
        // Two columns let a constant label and its editable text share a row, while single-control
        // rows span both columns.
        commandsGroup.setLayout(new GridLayout(2, false));
        return commandsGroup;
    }

    protected String getGroupTitle() {
        return "Commands to be executed in terminal:";
    }

    protected void generateCommandControls(Group commandsGroup) {
        // Reads from the wizard's data model rather than the model passed to the constructor, and
        // casts the property to a list of Command without a check.
        List<Command> commands = (List<Command>) ((DataModelWizard) getWizard()).getDataModel().getProperty(
                "AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
        for (Command command : commands) {
            // Disabled commands get no row at all.
            if (!command.isEnabled()) {
                continue;
            }
            if (command.getEditablePart() == null) {
                Label label = createLbl(commandsGroup, command);
                GridDataFactory.fillDefaults().span(2, 1).applyTo(label);
            } else {
                Label lbl = createLbl(commandsGroup, command);
                final Text txt = new Text(commandsGroup, SWT.BORDER);
                txt.setText(command.getEditablePart());
                // When a command has no constant part, createLbl returns null, so the text field
                // widens to span both columns.
                GridDataFactory.fillDefaults().grab(true, false).span(lbl == null ? 2 : 1, 1).applyTo(txt);
                txt.addModifyListener(new ModifyListener() {
                    @Override
                    public void modifyText(ModifyEvent event) {
                        command.setEditablePart(txt.getText());
                    }
                });
            }
        }

        if (showModifyInTerminal) {

            modifyInTerminalCheck = new Button(commandsGroup, SWT.CHECK);
            modifyInTerminalCheck.setText("Place command in Terminal+ shell without running");
            // synchHelper keeps the checkbox and the named data model property in step.
            synchHelper.synchCheckbox(modifyInTerminalCheck, "AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL", null);

            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            // The 10-pixel indent separates the checkbox from the command rows above it.
            gd.verticalIndent = 10;
            modifyInTerminalCheck.setLayoutData(gd);
        }

        Link link = new Link(commandsGroup, SWT.NONE);

        link.setText("<a>Learn more about Angular CLI</a>");

        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUIUtil.openLink(CLI_URL);
            }
        });
        // Grabbing vertical space with bottom-right alignment pushes the link into the group's
        // lower-right corner.
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).align(SWT.RIGHT, SWT.BOTTOM).applyTo(link);

        // The controls are added after the group already exists, so the layout has to be
        // recomputed for them to be sized and shown.
        commandsGroup.layout(true, true);

    }

    // rebuild the command controls each time the page is shown
    @Override
    public void setVisible(boolean visible) {
        // Disposing every old child first stops rows from piling up on repeated visits; hiding the
        // page leaves the controls untouched.
        if (visible) {
            for (Control control : commandsGroup.getChildren()) {
                control.dispose();
            }
            generateCommandControls(commandsGroup);

        }
        // The superclass is called after the rebuild, so the page appears with fresh controls.
        super.setVisible(visible);
    }

    protected Label createLbl(Group commandsGroup, Command command) {
        // Null means there is no label, and the caller then widens the text field's span to fill
        // the row.
        if (command.getConstantPart() == null) {
            return null;
        }
        Label label = new Label(commandsGroup, SWT.NONE);
        label.setText(command.getConstantPartUserLabel());
        return label;
    }

    @Override
    protected String[] getValidationPropertyNames() {
        // With no property names to validate, this page adds no validation of its own.
        return new String[0];
    }
}
