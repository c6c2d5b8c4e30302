/*
 * Removes one navigation case element from its parent in the config XML as a recorded model
 * change, and restores it on undo. The parent is saved in a field during execute, so undoOld must
 * follow an execute. Both methods tell the flow editor that the model changed, passing a null
 * element.
 */
package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationCase;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Node;

public class JSFNavigationCaseDeletionCommand extends Command implements IGEFSourceUndoCommand {
    private JSFFlowNavigationCase navCase;

    public JSFNavigationCaseDeletionCommand(JSFFlowNavigationCase navCase) {
        super();
        this.navCase = navCase;
    }

    /**
     * Set by execute and read by undoOld. It is taken before removeChild runs, because the
     * detached element no longer has a parent.
     */
    private Node navCaseXMLParentElement;

    public void execute() {
        // begin recording
        JSFConfigEditor configEditor = navCase.getSource().getDiagram().getConfigEditor();
        configEditor.beginRecordingModelChange(Messages.JSFNavigationCaseDeletionCommand_description_delete_navigation_case);

        // remove the XML model representation
        XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
        ElementImpl navCaseXMLElement = xmlNavCase.getXmlRoot();
        navCaseXMLParentElement = navCaseXMLElement.getParentNode();
        navCaseXMLParentElement.removeChild(navCaseXMLElement);

        // notify the register parts that model has been updated
        navCase.getSource().getDiagram().getFlowEditor().modelChanged(null, 0);

        // notify the model that the diagram has changed
        configEditor.endRecordingModelChange();
    }

    public void undoOld() {
        // The case goes back as the last child of its old parent, not at its old index.
        navCaseXMLParentElement.appendChild(navCase.getXMLNavigationCase().getXmlRoot());

        // notify the register parts that model has been updated
        navCase.getSource().getDiagram().getFlowEditor().modelChanged(null, 0);
    }

}
