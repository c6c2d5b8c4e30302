package com.privavik.eclipse.jsf.modeler.model.command;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.XMLNavigationRule;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;
import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Command to reconnect one endpoint of a Navigation Case.
 * Since the Navigation Case is physically located in its from view's navigation rule,
 * this action can move the physical XML location between referenced views in the Flow.
 *   
 */
public class JSFNavigationCaseReconnectionCommand extends Command implements IGEFSourceUndoCommand {
    //since only one endpoint at a time can be moved, only one is non-null.
    JSFFlowResource fromView;
    JSFFlowResource toView;
	
	private JSFFlowNavigationCase navCase;
    /**
     * These fields record what execute changed so that undoOld can reverse it; they are only valid
     * after execute has run.
     */
    private Node oldNavCaseXMLParentElement;
    private ElementImpl newNavCaseXMLParentElement;
    private Element navRuleXMLElement;
    private String oldToViewId;
    
	public JSFNavigationCaseReconnectionCommand(JSFFlowNavigationCase navCase) {
		this.navCase = navCase;
	}
	   
    public void setFromView(JSFFlowResource fromView) {
        this.fromView = fromView;
    }
    
    public void setToView(JSFFlowResource toView) {
        this.toView = toView;
    }

    /**
     * Runs as one recorded model change. When both endpoints are set, only fromView is handled.
     */
    public void execute() {
        JSFConfigEditor configEditor = navCase.getSource().getDiagram().getConfigEditor();
        configEditor.beginRecordingModelChange(
        		Messages.JSFNavigationCaseReconnectionCommand_description_reconnect_navigation_case);
        if (fromView != null) {
            //local behavior - move physical XML location from old parent 
            //back into new parent view. Changes will be written to file on save.
            XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
            //remove the navigation case from the DOM of its current parent
            oldNavCaseXMLParentElement = xmlNavCase.getXmlRoot().getParentNode();
            oldNavCaseXMLParentElement.removeChild(xmlNavCase.getXmlRoot());
            
            //find the xml navigation rule of the new parent view
            XMLNavigationRule xmlNavRule = fromView.getLastNavigationRule();
            if (xmlNavRule == null) {
                //if it doesn't exist, create it and append it to the root element
                Document document = fromView.getDiagram().getConfigEditor().getXMLDocument();
                // On a repeated execute the rule element created earlier is reused instead of
                // building a second one. Once set, it stays non-null, which tells undoOld that a
                // rule was created here.
                if (navRuleXMLElement == null) {
                    NavigationRule navRule = new NavigationRule();
                    navRule.setFromViewId(fromView.getPath());
                    navRuleXMLElement = ModelXMLTransformerUtil.navigationRule2XML(navRule, document);
                }
                xmlNavRule = new XMLNavigationRule((ElementImpl)navRuleXMLElement);
                // The new rule goes at the end of the document element and is formatted only after
                // it is in the tree.
                document.getDocumentElement().appendChild(navRuleXMLElement);
                JSFWizardUtil.format(navRuleXMLElement);
            }
            
            //add navigation case to new parent's navigation rule
            newNavCaseXMLParentElement = xmlNavRule.getXmlRoot();
            newNavCaseXMLParentElement.appendChild(xmlNavCase.getXmlRoot());
            JSFWizardUtil.format(xmlNavCase.getXmlRoot());
            fromView.getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
        }
        else if (toView != null) {
            //simply change the <to-view-id> of the navigation case XML
            XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
            xmlNavCase.setToViewId(toView.getPath());
            // The old id is read from the model target, not from the XML that was just rewritten.
            oldToViewId = navCase.getTarget().getPath();
            toView.getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
        }
        configEditor.endRecordingModelChange();
    }
    
    /**
     * Reverses execute using the state it recorded, so it must not run before execute.
     */
    public void undoOld() {
        if (fromView != null) {
            //local behavior - move physical XML location back from new parent view into old 
            //parent, nullifying changes to be written to file on save.
            XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
            //remove this navigation case from the new parent view's navigation rule
            newNavCaseXMLParentElement.removeChild(xmlNavCase.getXmlRoot());
            // Non-null only when execute had to create a rule for this case, so only such a rule
            // is removed.
            if (navRuleXMLElement != null) {
                //if a new navigation rule was created to house this navigation case, tear it down
                Element documentElement = navCase.getSource().getDiagram().getConfigEditor().getXMLDocument().getDocumentElement();
                documentElement.removeChild(navRuleXMLElement);
            }
            //add the navigation case back to the old endpoint's navigation rule
            oldNavCaseXMLParentElement.appendChild(xmlNavCase.getXmlRoot());
            JSFWizardUtil.format(xmlNavCase.getXmlRoot());
            fromView.getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
        }
        else if (toView != null) {
            XMLNavigationCase xmlNavCase = navCase.getXMLNavigationCase();
            xmlNavCase.setToViewId(oldToViewId);
            toView.getDiagram().getFlowEditor().modelChanged(xmlNavCase.getXmlRoot(), 0);
        }
    }
}
