/*
 * Edits an existing navigation case through a wizard that changes its XML in place. It keeps
 * snapshots of the case from before and after the wizard, so undo and redo can write either one
 * back. execute takes the old snapshot, runs the wizard, takes the new snapshot and notifies the
 * flow editor. undoOld and redoOld rebuild the element from a snapshot, reformat it and notify the
 * editor. Both require execute to have run first, since xmlNavCase is set there.
 */
package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationCase;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;
import com.privavik.eclipse.jsf.wizards.NewFlowDesignerNavigationCaseWizard;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import org.eclipse.gef.commands.Command;

public class JSFNavigationCaseEditingCommand extends Command implements IGEFSourceUndoCommand {
    private JSFFlowNavigationCase navCase;
    private XMLNavigationCase xmlNavCase;
    /**
     * Snapshot taken before the wizard runs, which undoOld writes back.
     */
    private NavigationCase oldNavigationCase;
    /**
     * Snapshot taken after the wizard, which redoOld writes back.
     */
    private NavigationCase newNavigationCase;

    public JSFNavigationCaseEditingCommand(JSFFlowNavigationCase navCase) {
        super();
        this.navCase = navCase;
    }

    public void execute() {
        // begin recording
        JSFConfigEditor configEditor = navCase.getSource().getDiagram().getConfigEditor();
        configEditor.beginRecordingModelChange(Messages.JSFNavigationCaseEditingCommand_description_edit_navigation_case);

        // record the XML model representation, and edit it
        xmlNavCase = navCase.getXMLNavigationCase();
        oldNavigationCase = xmlNavCase.toNavigationCase();

        NewFlowDesignerNavigationCaseWizard wizard = new NewFlowDesignerNavigationCaseWizard(null, xmlNavCase, true,
                JSFConfigUtil.getJavaProjectFormActiveEditor(), configEditor.getConfig());
        // The dialog result is not checked, and the new snapshot is read from whatever state the
        // element holds afterwards.
        JSFWizardUtil.launchWizard(wizard);
        // record the edited state
        newNavigationCase = xmlNavCase.toNavigationCase();

        // notify the register parts that model has been updated
        navCase.getSource().getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);

        // notify the model that the diagram has changed
        configEditor.endRecordingModelChange();
    }

    public void undoOld() {
        xmlNavCase.fromNavigationCase(oldNavigationCase);
        // The element is reformatted after it has been rewritten from the snapshot.
        JSFWizardUtil.format(xmlNavCase.getXmlRoot());

        // notify the register parts that model has been updated
        navCase.getSource().getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
    }

    public void redoOld() {
        xmlNavCase.fromNavigationCase(newNavigationCase);
        // Mirrors undoOld, but writes back the post-wizard snapshot.
        JSFWizardUtil.format(xmlNavCase.getXmlRoot());

        // notify the register parts that model has been updated
        navCase.getSource().getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
    }

}
