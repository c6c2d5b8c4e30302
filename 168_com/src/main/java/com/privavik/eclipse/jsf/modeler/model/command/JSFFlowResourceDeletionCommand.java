/*
 * Deletes a page node from the flow. It removes from the config XML every navigation case that
 * leads into the page and every navigation rule listed for it, and puts them back on undo. execute
 * records the removed cases, together with their former parent elements, in two parallel lists,
 * and records the removed rules in a third list. undoOld walks these lists, so it requires a
 * preceding execute. All removals form one recorded model change, after which the flow editor is
 * notified with a null element.
 */
package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Element;

/**
 * Node deletion command
 */
public class JSFFlowResourceDeletionCommand extends Command implements IGEFSourceUndoCommand {
    private JSFFlowResource flowResource;

    private ArrayList navigationRules;
    private ArrayList navigationCases;
    /**
     * Parallel to navigationCases: index i holds the element that case i was removed from.
     */
    private ArrayList navigationCaseParents;

    public JSFFlowResourceDeletionCommand(JSFFlowResource flowResource) {
        super();
        this.flowResource = flowResource;
    }

    public void execute() {
        // begin recording
        JSFConfigEditor configEditor = flowResource.getDiagram().getConfigEditor();

        configEditor.beginRecordingModelChange(Messages.JSFFlowResourceDeletionCommand_description_delete_resource);

        // remove the XML model representation
        Element documentElement = configEditor.getXMLDocument().getDocumentElement();

        navigationCases = new ArrayList();
        navigationCaseParents = new ArrayList();
        Iterator iter = flowResource.getIncomingTransitions().iterator();
        while (iter.hasNext()) {
            JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) iter.next();
            // record old state
            XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
            navigationCases.add(xmlNavCase);
            ElementImpl navCaseXMLElement = xmlNavCase.getXmlRoot();
            // The parent is captured before removal, because a DOM node removed with removeChild
            // no longer has a parent node.
            navigationCaseParents.add(navCaseXMLElement.getParentNode());

            navCaseXMLElement.getParentNode().removeChild(navCaseXMLElement);
        }

        // get all Navigation Rules with from-view-id corresponding to this page
        navigationRules = new ArrayList(flowResource.getXMLNavigationRules());
        iter = navigationRules.iterator();
        while (iter.hasNext()) {
            XMLNavigationRule navRule = (XMLNavigationRule) iter.next();
            // delete each of them
            documentElement.removeChild(navRule.getXmlRoot());
        }

        // notify the model that the diagram has changed
        configEditor.endRecordingModelChange();

        // notify the register parts that model has been updated
        flowResource.getDiagram().getFlowEditor().modelChanged(null, 0);
    }

    /**
     * Rules are appended at the end of the root, not at their old places. They go back before the
     * cases, so a case whose parent was one of these rules is reattached to a rule that is already
     * in the document.
     */
    public void undoOld() {
        Element documentElement = flowResource.getDiagram().getConfigEditor().getXMLDocument()
                .getDocumentElement();
        // undo deletion
        Iterator iter = navigationRules.iterator();
        while (iter.hasNext()) {
            XMLNavigationRule navRule = (XMLNavigationRule) iter.next();
            // re-insert each of them
            documentElement.appendChild(navRule.getXmlRoot());
        }

        for (int i = 0; i < navigationCases.size(); i++) {
            XMLNavigationCase xmlNavCase = (XMLNavigationCase) navigationCases.get(i);
            ElementImpl navCaseXMLParentElement = (ElementImpl) navigationCaseParents.get(i);
            ElementImpl navCaseXMLElement = xmlNavCase.getXmlRoot();

            // Each case is appended as the last child of its recorded parent, so its position
            // among its siblings may differ from before the deletion.
            navCaseXMLParentElement.appendChild(navCaseXMLElement);
        }

        // notify the model that something has changed
        flowResource.getDiagram().getFlowEditor().modelChanged(null, 0);
    }

}
